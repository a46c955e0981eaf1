/*
 * Keeps the context of one device's status request so that, when the reply string arrives, it goes
 * unchanged to Main2Activity.updateDeviceStatus along with the device id, the refresh flag, the
 * position and the whole requested array.
 */
package zaltelor.glaa91.com.post;

import zaltelor.glaa91.com.post.c1.ServerRequestTask;

import org.json.JSONArray;

/**
 * Hands the status reply of one device to Main2Activity.updateDeviceStatus, together with the
 * device's position in the requested list, so the activity can tell when the last one is done.
 */
class DeviceStatusListener implements ServerRequestTask.ResultListener {
    /**
     * All five fields are final and set once, so each instance answers for exactly one request;
     * devices is kept by reference, not copied.
     */
    private final Main2Activity activity;
    private final String deviceId;
    private final boolean ifRefresh;
    private final int index;
    private final JSONArray devices;

    DeviceStatusListener(Main2Activity activity, String deviceId, boolean ifRefresh, int index, JSONArray devices) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.ifRefresh = ifRefresh;
        this.index = index;
        this.devices = devices;
    }

    @Override
    public void onResult(String response) {
        activity.updateDeviceStatus(deviceId, ifRefresh, index, devices, response);
    }
}
