/*
 * Runs one POST against a single URL off the main thread and passes its HTTP status code, as a
 * decimal string, to a listener on the main thread, with "0" standing for any failure.
 */
package zaltelor.glaa91.com.post.c1;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports the HTTP status code of a body-less POST to the URL it is given (every caller passes
 * the device's own access point), without reading the response.
 */
public class ServerPingTask extends AsyncTask<String, Void, String> {
    private StatusListener asyncListener = null;
    private String url;

    public interface StatusListener{
        void onStatus(String status);
    }

    public ServerPingTask(String url, StatusListener listener){
        this.url = url;
        asyncListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... connectionParam) {
        int status;
        try {
            URL u = new URL(url);
            HttpURLConnection huc =  (HttpURLConnection) u.openConnection();
            huc.setRequestMethod("POST");
            huc.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            huc.setRequestProperty("Accept", "application/json; charset=utf-8");
            // Each limit is ten seconds, so a dead host reports "0" after about ten seconds
            // instead of hanging.
            huc.setConnectTimeout(10000);
            huc.setReadTimeout(10000);
            huc.connect();
            // getResponseCode sends the request and blocks until the status line arrives, for
            // example "200".
            status = huc.getResponseCode();
            return String.valueOf(status);
        } catch (Exception  e){
            // Bad URLs, timeouts and I/O errors all end here, and "0" is never a real HTTP status.
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // The listener given to the constructor must not be null, or this throws on the main
        // thread.
        asyncListener.onStatus(s);
        super.onPostExecute(s);

    }
}
