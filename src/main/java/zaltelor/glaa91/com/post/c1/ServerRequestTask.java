/*
 * Sends one of many user, device and notification requests to a backend as a JSON POST and hands
 * back the raw response text. The constructor splits one "°"-joined string into fields, and
 * doInBackground passes them to sendRequest, which chooses an endpoint from the type code, builds
 * the body with buildJsonObject, writes it with writeBodyPOST and reads the reply. Every task
 * sends the static authToken as a header and replaces it when a reply carries a new token, so
 * later tasks use it. The listener gets the reply, or an exception message if the request failed.
 */
package zaltelor.glaa91.com.post.c1;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequestTask extends AsyncTask<String, Void, String>{
    /** The backend.url system property points the app at another backend. */
    private static final String baseServerURL = System.getProperty("backend.url", "https://backend.example/");
    private static final String loginPath = "user/login/";
    private static final String signupPath = "user/signup/";
    private static final String recoveryPath = "user/recovery/";
    private static final String updatePath = "user/update/";
    private static final String verifyPath = "user/verify/";
    private static final String googleVerifyPath = "user/googleVerify/";
    private static final String infoPath = "device/info/";
    private static final String updatePathDevice = "device/update/";
    private static final String checkPathDevice = "device/check/";
    private static final String subscribePath = "notifications/subscribe/";
    private static final String unsubscribePath = "notifications/unsubscribe/";
    private static final String changePasswordPath = "user/password/";

    //Headers
    private static final String HEADER_TYPE = "Content-Type";
    private static final String HEADER_TOKEN = "x-access-token";

    //Variables
    private static final String parameters_split = "°";
    /**
     * Shared by all tasks in the process and empty until a reply supplies a token; it is sent as
     * x-access-token on every request, even while empty.
     */
    public static String authToken = "";

    //Classes
    private ResultListener delegate;
    private String[] params;

    public interface ResultListener{
        void onResult(String response);
    }

    public ServerRequestTask(String parameters, ResultListener listener){
        // Fields are type, email, password, newPassword, nickname and query, joined by "°". At
        // least six fields are required, or doInBackground throws an uncaught
        // ArrayIndexOutOfBoundsException. The limit -1 keeps trailing empty fields, so "1°a°b°°°"
        // yields all six.
        params = parameters.split(parameters_split, -1);
        delegate = listener;
    }

    /**
     * Type codes 9, 10, 11, 12, 13, 16 and 17 all go to the device update endpoint, and 7 and 15
     * share the user update endpoint, so the body built for the type is what tells those requests
     * apart.
     */
    private String sendRequest(String type, String email, String password, String newPassword, String nickname, String query)throws IOException, JSONException {
        String result = "";
        String requestPath = baseServerURL;

        switch (type){
            case ("1"):
                requestPath += loginPath;
                break;
            case ("4"):
                requestPath += signupPath;
                break;
            case ("2"):
                requestPath += googleVerifyPath;
                break;
            case ("5"):
                requestPath += recoveryPath;
                break;
            case ("6"):
                requestPath += verifyPath;
                break;
            case ("7"):
                requestPath += updatePath;
                break;
            case ("8"):
                requestPath += infoPath;
                break;
            case ("9"):
                requestPath += updatePathDevice;
                break;
            case ("12"):
                requestPath += updatePathDevice;
                break;
            case ("11"):
                requestPath += updatePathDevice;
                break;
            case ("13"):
                requestPath += updatePathDevice;
                break;
            case ("10"):
                requestPath += updatePathDevice;
                break;
            case ("14"):
                requestPath += changePasswordPath;
                break;
            case ("15"):
                requestPath += updatePath;
                break;
            case ("16"):
                requestPath += updatePathDevice;
                break;
            case ("17"):
                requestPath += updatePathDevice;
                break;
            case ("18"):
                requestPath += subscribePath;
                break;
            case ("19"):
                requestPath += unsubscribePath;
                break;
            case ("20"):
                requestPath += checkPathDevice;
                break;
            default:
                // Unknown types fall back to the login endpoint
                requestPath += loginPath;
                break;
        }

        // For type "8" the URL is baseServerURL followed by "device/info/".
        URL url = new URL(requestPath );
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(7000);
        con.setRequestMethod("POST");
        // Android's connection sends a POST body without it; the JVM's needs it said.
        con.setDoOutput(true);
        con.setRequestProperty(HEADER_TYPE, "application/json; charset=utf-8");
        con.setRequestProperty(HEADER_TOKEN, authToken);

        // getOutputStream inside writeBodyPOST already opens the connection, so the body must be
        // written before anything is read, and the later connect() call changes nothing.
        writeBodyPOST(con,buildJsonObject( type, email, password, newPassword, nickname, query));

        con.connect();
        // For a status of 400 or above, getInputStream throws an IOException, so an error reply
        // reaches the listener as that exception's message and not as the reply body.
        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()) );
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null){
            sb.append(line);
            // Every line, including the last, is followed by '\r', so a non-empty result always
            // ends with it; doInBackground relies on that when it drops the final character.
            sb.append('\r');
        }
        con.getResponseCode();
        con.disconnect();
        result = sb.toString();
        return result;
    }

    /**
     * The parameter names only fit the login-style types. For device and notification types the
     * email slot carries the device id or token, and the password slot carries the value. For
     * types 4 and 15 the newPassword slot carries the nickname. The query argument is used only by
     * type 7, which overwrites it. Each key is added once per object, so accumulate behaves like
     * put here.
     */
    private static JSONObject buildJsonObject(
            String type,
            String email,
            String password,
            String newPassword,
            String nickname,
            String query
    ) throws JSONException {
        JSONObject data = new JSONObject();
        switch(type){
            case("1")://Login
                data.accumulate("email", email);
                data.accumulate("password", password);
                break;
            case("5")://Recover
                data.accumulate("email", email);
                break;
            case("6")://VerifyEmail
                data.accumulate("email", email);
                break;
            case("4")://Sing Up
                data.accumulate("email", email);
                data.accumulate("password", password);
                data.accumulate("nickname", newPassword);
                break;
            case("7")://Profile Update
                // The email slot holds comma-separated JSON values, for example "\"a\",\"b\""
                // becomes ["a","b"]. Text that does not parse throws a JSONException, which the
                // listener receives as a message.
                query = "["+email+"]";
                JSONArray devices = new JSONArray(query);
                data.accumulate("devices", devices);
                break;
            case("15")://Update Name
                data.accumulate("email", email);
                data.accumulate("password", password);
                data.accumulate("nickname", newPassword);
                break;
            case("14")://update psswd
                data.accumulate("email", email);
                data.accumulate("password", password);
                data.accumulate("newPassword", newPassword);
                break;
            case("2")://Google login
                data.accumulate("token", email);
                break;
            case("8")://Device data
                data.accumulate("deviceId", email);
                break;
            case("9")://Config data
                data.accumulate("deviceId", email);
                data.accumulate("showName", password);
                break;
            case("10")://Switch LuzNoche
                data.accumulate("deviceId", email);
                data.accumulate("a_luz", password);
                break;
            case("11")://Cooler
                data.accumulate("deviceId", email);
                data.accumulate("a_cooler1", password);
                break;
            case("13")://Electro
                data.accumulate("deviceId", email);
                data.accumulate("a_elec", password);
                break;
            case("16")://Cooler2
                data.accumulate("deviceId", email);
                data.accumulate("a_cooler2", password);
                break;
            case("17")://Cooler3
                data.accumulate("deviceId", email);
                data.accumulate("a_cooler3", password);
                break;
            case("18")://Subscribe notif
                data.accumulate("deviceId", email);
                data.accumulate("token", password);
                break;
            case("19")://Unsubscribe notif
                data.accumulate("deviceId", email);
                data.accumulate("token", password);
                break;
            case("20")://Check if devide is registered
                data.accumulate("deviceId", email);
                break;
            // Types with no case here, including "12" and the default login fallback, send an
            // empty object "{}".
            default:
                break;
        }
        return data;
    }

    /**
     * The body is encoded as UTF-8, matching the charset named in the Content-Type header. Closing
     * the stream completes the request body before the response is read.
     */
    private void writeBodyPOST(HttpURLConnection con, JSONObject data)throws IOException {
        OutputStream os = con.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(data.toString());
        writer.flush();
        writer.close();
        os.close();
    }

    @Override
    protected String doInBackground(String... strings) {
        String data = "";
        try {
            // Fields 0 to 5 go in constructor order: type, email, password, newPassword, nickname
            // and query.
            data = sendRequest(params[0], params[1], params[2], params[3], params[4], params[5]);
            String messageKey = "message";
            if(data.contains(messageKey)){
                // The JSON after the "message" key may carry a new auth token
                int beginIndex = data.indexOf(messageKey);
                // Excludes the trailing '\r' that sendRequest appends after the last line.
                int endIndex = data.length() -1;
                // The 7 skips the word "message" and the 2 skips its closing quote and colon. In
                // the reply {"message":{"token":"t"}}\r, "message" starts at 2, so the substring
                // starts at 11, on the inner '{'. A space before the colon would shift this start
                // and break the parse.
                int messageStart = beginIndex+7+2;
                String messageJson = data.substring(messageStart,endIndex);
                try{
                    JSONObject obj = new JSONObject(messageJson);
                    authToken = obj.getString("token");
                }catch (JSONException e){ }
            }
        } catch (IOException | JSONException e) {
            // The listener then receives the exception's text in place of a reply, and that text
            // may be null.
            data = e.getMessage();
        }
        return data;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        // The listener must not be null, and it runs on the main thread.
        delegate.onResult(result);
        super.onPostExecute(result);
    }
}
