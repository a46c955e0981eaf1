/*
 * A dialog that deletes one device: it reads the device id and display name from its arguments,
 * copies the shared LoginFragment.deviceList, and on click sends the server a type 7 message
 * holding the comma-joined ids of the devices that remain. Only when the reply lacks "error" does
 * it remove the entry from LoginFragment.deviceList, notify Main2Activity.adapter and lower the
 * session level by one; it dismisses itself in either case. readArguments has to run before
 * initViews, because initViews reads showName.
 */
package zaltelor.glaa91.com.post.clock;

import zaltelor.glaa91.com.post.Main2Activity;
import zaltelor.glaa91.com.post.R;
import zaltelor.glaa91.com.post.model.DeviceInfo;
import zaltelor.glaa91.com.post.c1.ServerRequestTask;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class DeleteDeviceFragment extends DialogFragment {

    public static final String TAG = DeleteDeviceFragment.class.getSimpleName().toUpperCase();

    private String deviceId = "", showName = "";
    private TextView titleView;
    private Button deleteButton;
    private ProgressBar progressBar;
    public static List<DeviceInfo> devices;

    /**
     * The caller must supply arguments through setArguments, or the bundle is null here and the
     * next line throws.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        showName = bundle.getString("showName"); //alarm_1
        deviceId = bundle.getString("deviceId");
    }

    private void initViews(View view){
        deleteButton = (Button) view.findViewById(R.id.btn_deleteDev);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_deleteDialog);
        titleView = (TextView)view.findViewById(R.id.title_deviveShowName);

        if(!showName.isEmpty()) titleView.setText(showName);

        // A copy, so the id list sent to the server can leave out the device while
        // LoginFragment.deviceList stays unchanged until the server confirms the deletion.
        devices = new ArrayList<>(LoginFragment.deviceList);
        deleteButton.setOnClickListener( (View viewDev) -> deleteDevice() );
    }


    /**
     * Hides and disables the button before the request, so a second tap cannot send a second
     * deletion while the first is pending.
     */
    private void deleteDevice(){
        progressBar.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setEnabled(false);
        String deviceIds = "";

        // Only the copy is edited here; entries whose id equals deviceId are dropped from it.
        for(int i = 0; i < devices.size(); i++){
            if(devices.get(i).getDeviceId().equals(deviceId)){
                Log.d(TAG, "Removed ("+ i +"): " + devices.get(i).getDeviceId());
                devices.remove(i);
            }
        }

        // With remaining ids "11", "22" and "33" and deviceId "22", the loop yields "11,33". When
        // nothing remains, a single space fills the field instead.
        if(devices.size()>0) {
            //012633,1233333
            for(DeviceInfo dev : devices ){
                if(!deviceIds.isEmpty())
                    deviceIds = deviceIds + "," + dev.getDeviceId();
                else
                    deviceIds = dev.getDeviceId();
            }
        } else
            deviceIds=" ";

        //Protocolo de borrado: (no debe enviar los datos, simplemente los ids)
        String message = "7\u00B0"  + deviceIds + "\u00B0 " + "\u00B0 " + "\u00B0 " + "\u00B0 ";
        Log.d(TAG, "SERVER 2SEND (/update): " + message);

        // The callback receives the server's reply text and decides on the "error" substring
        // alone.
        new ServerRequestTask(message, (String result) -> {
            if (result.contains("error")){
                Toast.makeText(Main2Activity.appContext, "Error...", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "errror: " + result);
            } else {
                Log.d(TAG,"SERVER RESPONSE " + result);

                Toast.makeText(Main2Activity.appContext, "Dispositivo eliminado.", Toast.LENGTH_SHORT).show();
                // After the loop, index holds the position of the last matching entry, or 0 if
                // none matched; the adapter is notified at that position.
                int index = 0;

                for(int i = 0; i < LoginFragment.deviceList.size(); i++) {
                    if(LoginFragment.deviceList.get(i).getDeviceId().equals(deviceId)) {
                        LoginFragment.deviceList.remove(i);
                        index = i;
                    }
                }
                Main2Activity.adapter.notifyItemRemoved(index); //elimina de la lista
                //reduce el contador de dispositivos
                LoginFragment.currentSession.setLevel(LoginFragment.currentSession.getLevel()-1);
            }
            //finaliza los procesos...
            dismissAllowingStateLoss();
        }).execute();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_devices, container, false);

        //Captura los argumentos enviados con setArguments
        readArguments();

        //Iniciando vistas
        initViews(view);

        //Esto WRAP CONTENT el dialog, sino se expande a la pantalla
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }


        return view;
    }
}
