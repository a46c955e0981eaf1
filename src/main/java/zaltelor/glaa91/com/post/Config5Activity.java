/*
 * Registers a newly provisioned device with the server and shows progress until it succeeds or
 * gives up. onCreate sends the first request at once, and each reply without "token", or a missing
 * network, arms pollRunnable to send the next attempt three seconds later. A reply containing
 * "token" adds the device to LoginFragment.deviceList, advances the session level and closes with
 * RESULT_OK. onStop pauses the loop and onRestart resumes it.
 */
package zaltelor.glaa91.com.post;

import zaltelor.glaa91.com.post.clock.LoginFragment;
import zaltelor.glaa91.com.post.model.DeviceInfo;
import zaltelor.glaa91.com.post.c1.ServerRequestTask;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class Config5Activity extends AppCompatActivity {

    private String TAG = Config5Activity.class.getSimpleName().toUpperCase();
    private Context context;

    private TextView percentText;
    private Handler handler;

    public static final Integer pollIntervalMs = 3000;
    /**
     * Static, so all instances share it; it gates pollRunnable so that only a run armed by a
     * failed attempt sends another request.
     */
    public static Boolean polling = false;

    String payload;
    private String deviceId = null;
    /**
     * Attempt counter, shown on screen as tens of percent.
     */
    private int progress = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_5);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        context = this;
        deviceId = getIntent().getExtras().getString("deviceId", "");
        // Layout definition
        percentText = findViewById(R.id.txt_porcentaje);

        handler = new Handler();
        polling = true;
        percentText.setText("...");

        if (!deviceId.isEmpty())
            startProvisioning(deviceId);

    }

    @Override
    public void onRestart() {
        handler = new Handler();
        polling = true;
        handler.postDelayed(pollRunnable, pollIntervalMs);
        super.onRestart();
    }

    @Override
    public void onStop() {

        polling = false;
        handler.removeCallbacks(pollRunnable);

        super.onStop();
    }

    /**
     * Each tick disarms polling first, so a duplicate post does nothing. Ticks 1 to 9 show 10% to
     * 90% and resend; once the counter has reached 9, it resets to 0, shows 5% and sends nothing,
     * so the loop stops until onRestart arms it again.
     */
    Runnable pollRunnable = () -> {

        if (polling) {
            polling = false;

            if (progress >= 9) {
                progress = 0;
                percentText.setText("5%");
            } else {
                progress++;
                percentText.setText(progress * 10 + "%");
                startProvisioning(deviceId);
            }
        }
    };


    private void startProvisioning(String mDeviceId) {

        // An entry with the same id means the device is already registered, so the screen closes
        // as done.
        if (countDeviceMatches(mDeviceId) == 0)
            registerDevice(mDeviceId, Main2Activity.getDeviceIconCode(mDeviceId), R.drawable.icono_favicon);
        else {
            percentText.setText("100%");
            finishWithResult();
        }

    }

    private void registerDevice(String mDeviceId, String iconCode, int iconId) {

        // Works on a copy, so the shared list changes only after the server confirms.
        List<DeviceInfo> devices = new ArrayList<>(LoginFragment.deviceList);
        devices.add(new DeviceInfo(mDeviceId, "Indoor " + LoginFragment.currentSession.getLevel(),
                LoginFragment.currentSession.getLevel(), iconId, iconCode));

        // Joins every id with commas, e.g. existing A and B plus new C give "A,B,C".
        String deviceIds = "";
        for (DeviceInfo devInfo : devices) {
            if (!deviceIds.isEmpty())
                deviceIds += "," + devInfo.getDeviceId();
            else deviceIds = devInfo.getDeviceId();
        }

        payload = "7°" + deviceIds + "° ° ° ° ";
        if (isNetworkConnected()) {
            new ServerRequestTask(payload, (String response) -> {
                if (isChangingConfigurations()) return; // the recreated screen sends its own request
                if (!response.contains("token")) {
                    polling = true;
                    handler.postDelayed(pollRunnable, pollIntervalMs);
                } else if (response.contains("token")) {
                    percentText.setText("100%");
                    // The adapter gets the level before it is incremented, so updateLevel sees the
                    // level the new device was added at.
                    LoginFragment.deviceList.add(new DeviceInfo(deviceId, "Mi Indoor", LoginFragment.currentSession.getLevel(), R.drawable.icono_favicon, Main2Activity.getDeviceIconCode(deviceId)));
                    Main2Activity.adapter.updateLevel(LoginFragment.currentSession.getLevel());
                    LoginFragment.currentSession.setLevel(LoginFragment.currentSession.getLevel() + 1);
                    finishWithResult();
                }
            }).execute();
        } else {
            polling = true;
            handler.postDelayed(pollRunnable, pollIntervalMs);
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected());
    }

    private void finishWithResult() {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Counts entries with this id; at session level 0 the list is skipped and 0 is returned, so
     * registration always goes ahead.
     */
    private static int countDeviceMatches(String deviceId) {
        int counter = 0;
        if (LoginFragment.currentSession.getLevel() != 0) {
            for (DeviceInfo device : LoginFragment.deviceList)
                if (device.getDeviceId().equals(deviceId)) counter++;
        }

        return counter;
    }
}
