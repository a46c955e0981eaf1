/*
 * Drives a camera barcode scan, looks up the scanned code on a server and, depending on the reply,
 * opens the next setup screen. The camera preview starts once the surface exists and camera
 * permission is granted, and the detector processor handles each batch of detections. The
 * scanEnabled flag lets only one detection through at a time: it is cleared on the first hit and
 * set again two seconds later by a timer, unless retryDisabled has been set. A result from the
 * next screen, under request code 1, is passed back to this activity's caller.
 */
package zaltelor.glaa91.com.post;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import zaltelor.glaa91.com.post.c1.ServerRequestTask;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class BarcodeReaderActivity extends AppCompatActivity {


    private SurfaceView surfaceView;
    private BarcodeDetector detector;
    private CameraSource cameraSource;
    private Vibrator vibrator;

    /**
     * Read and written from the detector callback and from the timer thread. It is false while a
     * scan is being handled.
     */
    private boolean scanEnabled;
    /**
     * Once true, scheduleScanReenable does nothing, so no further scans are accepted after the
     * server has recognised a device.
     */
    private boolean retryDisabled;
    private Context context;


    public BarcodeReaderActivity() {
        super();
        scanEnabled = true;
        retryDisabled = false;

    }

    /**
     * Creates a fresh Timer on each call. Its task sets scanEnabled after 2000 ms and then cancels
     * the timer so its thread ends.
     */
    private void scheduleScanReenable() {

        if (!retryDisabled) {


            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    BarcodeReaderActivity.this.scanEnabled = true;
                    timer.cancel();
                }

            };

            timer.schedule(timerTask, 2000);
        }
    }

    /**
     * Below 2 tries, only the active network's connected state counts. From 2 up, that answer is
     * replaced by whether one ping to Main2Activity.PING_HOST exits with status 0, and the calling
     * thread blocks until ping ends. Any exception from starting or waiting on the process counts
     * as offline.
     */
    private boolean checkNetwork(int connectTrys) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Boolean result = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
        if (connectTrys >= 2) {
            try {
                Process ipProcess = Runtime.getRuntime().exec("ping -c 1 " + Main2Activity.PING_HOST);
                result = (ipProcess.waitFor() == 0);

            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    private void vibrate() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(250);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Either result from the next screen closes this one with the same code, so the outcome
        // unwinds to whoever started the scan. Other result codes leave this screen open.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller sees a cancel. Leaving by the toolbar arrow also comes
        // here.
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_config_1);

        Toolbar toolbar = findViewById(R.id.toolbar);

        this.vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar

                .setNavigationOnClickListener(v -> onBackPressed());

        this.context = this;
        surfaceView = findViewById(R.id.surfaceView);

        BarcodeDetector.Builder detectorBuilder = new BarcodeDetector.Builder(this);
        detectorBuilder.setBarcodeFormats(4095);
        detector = detectorBuilder.build();

        CameraSource.Builder builder = new CameraSource.Builder(this, detector);
        builder.setFacing(CameraSource.CAMERA_FACING_BACK);
        builder.setRequestedFps(15.0f);
        builder.setAutoFocusEnabled(true);

        builder.setRequestedPreviewSize(1600, 1024);

        cameraSource = builder.build();


        // The camera can only start once the surface exists. If permission is still missing, the
        // request is made here and onRequestPermissionsResult starts the camera instead.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Verify if the user accepted the camera permission
                    if (ContextCompat.checkSelfPermission(BarcodeReaderActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(BarcodeReaderActivity.this, new String[]{Manifest.permission.CAMERA}, 50);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                cameraSource.stop();
            }
        });


        // Called by the detector for each processed frame, off the UI thread.
        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Validate that the device detects some barcode
                if (barcodes.size() > 0 && scanEnabled) {

                    BarcodeReaderActivity.this.vibrate();

                    // Cleared before any network work so that later frames, even with the same
                    // code, are dropped until the timer or an unrecognised reply re-enables
                    // scanning.
                    BarcodeReaderActivity.this.scanEnabled = false;

                    // Fields are separated by '°'. For example, displayValue = "X1" gives "20°X1° ° ° ° ".
                    String qrdata = "20°" + barcodes.valueAt(0).displayValue + "° ° ° ° ";
                    // Passing 2 means the ping result decides.
                    boolean connectedInet = BarcodeReaderActivity.this.checkNetwork(2);

                    if (connectedInet) {


                        // The reply text is matched case-insensitively. Either matched reply stops
                        // retries and opens Config1Activity with the scanned value as deviceId.
                        // Any other reply shows a message and re-enables scanning after 2 seconds.
                        new ServerRequestTask(qrdata, result -> {


                            Intent intent;
                            if (result.toLowerCase().contains("exists but not up")) {

                                Toast.makeText(BarcodeReaderActivity.this.context, "exists but not up.", Toast.LENGTH_SHORT).show();

                                BarcodeReaderActivity.this.retryDisabled = true;
                                intent = new Intent(getApplicationContext(), Config1Activity.class);


                            } else if (result.toLowerCase().contains("already up")) {

                                Toast.makeText(BarcodeReaderActivity.this.context, "El dispositivo ya está asociado a una cuenta.", Toast.LENGTH_SHORT).show();

                                    BarcodeReaderActivity.this.retryDisabled = true;
                                    intent = new Intent(getApplicationContext(), Config1Activity.class);
                                } else {

                                    BarcodeReaderActivity.this.scheduleScanReenable();
                                    Toast.makeText(BarcodeReaderActivity.this.context, "No reconocemos el código QR,\nintentá escanearlo nuevamente", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            intent.putExtra("deviceId", barcodes.valueAt(0).displayValue);
                            startActivityForResult(intent, 1);
                        }).execute();
                    } else {
                        // With no connection, scanning is simply re-enabled after the delay and no
                        // message is shown.
                        BarcodeReaderActivity.this.scheduleScanReenable();
                    }

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both objects are released only here; surfaceDestroyed only stops the camera source.
        cameraSource.release();
        detector.release();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Ignores the request code and the result arrays and checks the permission directly, so a
     * grant from any request starts the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
