/*
 * Binds each DeviceInfo in a list to a card in a RecyclerView, picking a full card or a light-only
 * card from the device's address. getItemViewType picks a type code, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder fills texts and icon tints from the
 * device's string fields and wires click and long-click listeners. Clicks open a detail activity
 * on a given tab, and on full cards they first log an analytics event; long clicks open a delete
 * or rename dialog. Icon loading and every listener go through the static currentContext set by
 * the constructor.
 */
package zaltelor.glaa91.com.post.adapter;

import zaltelor.glaa91.com.post.Main3Activity;
import zaltelor.glaa91.com.post.Main3Activity_a;
import zaltelor.glaa91.com.post.MainActivity;
import zaltelor.glaa91.com.post.R;
import zaltelor.glaa91.com.post.clock.DeleteDeviceFragment;
import zaltelor.glaa91.com.post.model.DeviceInfo;
import zaltelor.glaa91.com.post.ui.ChangeNameDialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DeviceCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Kept by reference, not copied, so callers append to this same list and then call
     * updateLevel; getItemCount and both lookups by position read it directly.
     */
    private List<DeviceInfo> devices;
    /**
     * Static, so it is shared by every adapter instance, and each constructor call overwrites it.
     * Listeners read it at click time, so they use the context of the most recently built adapter.
     * It must be an Activity for the click handlers and an AppCompatActivity for the delete
     * dialogs.
     */
    public static Context currentContext;
    private String TAG = DeviceCardAdapter.class.getSimpleName().toUpperCase();

    /**
     * Caches the name, state icon, background and light button of a type 1 card, so binding does
     * not search the view tree again.
     */
    private static class SimpleDeviceViewHolder extends RecyclerView.ViewHolder {

        public TextView deviceName;
        ImageView connectionState, background;
        Button lightButton;
        SimpleDeviceViewHolder(View itemView) {
            super(itemView);
            this.deviceName = (TextView) itemView.findViewById(R.id.txt_deviceName);
            this.connectionState = (ImageView) itemView.findViewById(R.id.imageView_conectionState);
            this.background = (ImageView) itemView.findViewById(R.id.image_backgound);
            this.lightButton = (Button) itemView.findViewById(R.id.button_luz);
        }
    }
    /**
     * Used for type 0 cards with all four buttons, and also to wrap the loading layout created for
     * any other type code.
     */
    public class FullDeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceName;
        ImageView connectionState, background;
        Button lightButton;
        Button coolerButton;
        Button tempHumeButton;
        Button electroButton;
        FullDeviceViewHolder(View itemView) {
            super(itemView);
            this.deviceName = (TextView) itemView.findViewById(R.id.txt_deviceName);
            this.connectionState = (ImageView) itemView.findViewById(R.id.imageView_conectionState);
            this.background = (ImageView) itemView.findViewById(R.id.image_backgound);
            this.lightButton = (Button) itemView.findViewById(R.id.button_luz);
            this.coolerButton = (Button) itemView.findViewById(R.id.button_cooler);
            this.tempHumeButton = (Button) itemView.findViewById(R.id.button_tempHume);
            this.electroButton = (Button) itemView.findViewById(R.id.button_electroVal);
        }
    }


    /**
     * Sets the shared static context before any binding, because setIconTint and all listeners
     * depend on it.
     */
    public DeviceCardAdapter(Context pContext, List<DeviceInfo> deviceList) {
        currentContext = pContext;
        this.devices = deviceList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every listener below captures this device object, so a click acts on the device bound at
        // that moment; a rebind sets new listeners in place of the old ones.
        DeviceInfo device = devices.get(position);


        // Cases 0 and 1 match the codes getItemViewType returns. Any other code, including 99, leaves the row
        // unbound.
        switch (holder.getItemViewType()) {
            case 0://device full
                FullDeviceViewHolder dvh0 = (FullDeviceViewHolder) holder;
                dvh0.deviceName.setText(device.getDeviceName());
                //luzButton
                setIconTint(dvh0.lightButton, Color.RED, R.drawable.ic_app_light);
                // Red is set first and becomes yellow only when status is exactly "ON"; the
                // disconnected block at the end of this case may repaint it white, so that block
                // must stay last.
                if(device.getStatus().equals("ON")){
                    setIconTint(dvh0.lightButton, Color.YELLOW, R.drawable.ic_app_light);
                }
                // The schedule in owner is read only when it is non-empty and not "null" or "OFF";
                // a value of another length than 8 leaves the button text unset here.
                if(!device.getOwner().isEmpty() && !device.getOwner().equals("null") && !device.getOwner().equals("OFF")){
                    if(device.getOwner().length() == 8) {
                        String endHourChar = device.getOwner().substring(0, 1);
                        String startHourChar = device.getOwner().substring(4, 5);

                        // Only one character is read at index 0 and one at index 4, and
                        // subtracting the code of '0' turns each digit character into its value 0
                        // to 9.
                        int endHour = endHourChar.charAt(0)-48;
                        int startHour = startHourChar.charAt(0)-48;

                        // Hours on are start minus end, wrapped past midnight. Example: index 0 is
                        // '6' and index 4 is '2', so 2 - 6 = -4 becomes 20 and the button shows
                        // "20" over "4".
                        int onHours = startHour-endHour;
                        if (onHours<0) onHours = onHours + 24;

                        dvh0.lightButton.setText( onHours + "\n" + ( 24-onHours ) );
                    }
                }else{
                    // Reached only for an empty, "null" or "OFF" owner.
                    dvh0.lightButton.setText("--");
                }

                //coolerButton
                setIconTint(dvh0.coolerButton, Color.RED, R.drawable.ic_venti);
                // The cooler icon turns yellow if any of mode, unit or type is exactly "ON".
                if(device.getMode().equals("ON") || device.getUnit().equals("ON") || device.getType().equals("ON")){
                    setIconTint(dvh0.coolerButton, Color.YELLOW, R.drawable.ic_venti);
                }
                // Each of the three lines falls back to "--" when its field is empty, "null" or
                // "OFF".
                String coolerGroup="--", coolerFan="--", coolerUvc="--";
                if(!device.getGroup().isEmpty() && !device.getGroup().equals("null") && !device.getGroup().equals("OFF")){
                    // Every 'a' becomes '|' and every 'p' is dropped; for example "10a20p" shows
                    // as "10|20". Code and state below use the same rewrite.
                    coolerGroup = device.getGroup().replace("a","|").replace("p","");
                }
                if(!device.getCode().isEmpty() && !device.getCode().equals("null") && !device.getCode().equals("OFF")){
                    coolerFan = device.getCode().replace("a","|").replace("p","");
                }
                if(!device.getState().isEmpty() && !device.getState().equals("null") && !device.getState().equals("OFF")){
                    coolerUvc = device.getState().replace("a","|").replace("p","");
                }

                // Group, fan and UVC values appear as three stacked lines in this order.
                dvh0.coolerButton.setText(coolerGroup+"\n"+coolerFan+"\n"+coolerUvc);

                //tempHumeButton
                if(!device.getModel().isEmpty() && !device.getSerial().isEmpty() && !device.getModel().equals("OFF")){
                    // Version is not checked, so an empty one still prints a bare "%". Example:
                    // temperature "21.5", humidity "60" and soil "12" give "21.5ºC", "60%" and "12%".
                    String temp = device.getSerial()+"ºC";
                    // Model holds the humidity and version the soil humidity, matching the order
                    // of the three lines.
                    String hume = device.getModel()+"%";
                    String soilHumidity = device.getVersion()+"%";
                    dvh0.tempHumeButton.setText(temp+"\n"+hume+"\n"+soilHumidity);
                }else{
                    dvh0.tempHumeButton.setText("--ºC"+"\n"+"--%"+"\n"+"--%");
                }

                //Electroválvulas

                setIconTint(dvh0.electroButton, Color.RED, R.drawable.ic_cardview_regador);
                // The valve icon turns yellow only when location is exactly "ON".
                if(device.getLocation().equals("ON")){
                    setIconTint(dvh0.electroButton, Color.YELLOW, R.drawable.ic_cardview_regador);
                }

                // Note takes one of two forms: a comma list with percent signs, or digits read by
                // position.
                if(!device.getNote().isEmpty() && !device.getNote().equals("null") && !device.getNote().equals("OFF")){
                    if(device.getNote().contains("%")){
                        // Percent signs are dropped and each comma starts a new line; for example
                        // "30%,50%" shows "30" over "50".
                        dvh0.electroButton.setText(device.getNote().replace("%","").replace(",","\n"));
                    }else{
                        // Hour and minute are each a single digit, at index 0 and 1. Example: note
                        // "081530" gives hour 0, minute 8 and substring(4) "30", so the button
                        // shows "30''" over "0:8". A note shorter than 4 characters throws here.
                        int hour = device.getNote().substring(0,1).charAt(0)-48;
                        int minute = device.getNote().substring(1,2).charAt(0)-48;
                        dvh0.electroButton.setText(device.getNote().substring(4)+"''\n"+hour+":"+minute);
                    }
                }else{
                    dvh0.electroButton.setText("--");
                }
                // Background, light button and title open tab 1, cooler tab 2, temperature tab 3
                // and valves tab 4, all with request code 4 so the calling activity gets the
                // result. Each logs its own item id first.
                dvh0.background.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "C_BK");
                    MainActivity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    Intent i = new Intent(currentContext, Main3Activity.class);
                    i.putExtra("deviceId", device.getDeviceId());
                    i.putExtra("tab", 1);
                    ((Activity) currentContext).startActivityForResult(i, 4);
                });
                dvh0.lightButton.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "C_LU");
                    MainActivity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    Intent i = new Intent(currentContext, Main3Activity.class);
                    i.putExtra("deviceId", device.getDeviceId());
                    i.putExtra("tab", 1);
                    ((Activity) currentContext).startActivityForResult(i, 4);
                });
                dvh0.coolerButton.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "C_CO");
                    MainActivity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    Intent i = new Intent(currentContext, Main3Activity.class);
                    i.putExtra("deviceId", device.getDeviceId());
                    i.putExtra("tab", 2);
                    ((Activity) currentContext).startActivityForResult(i, 4);

                });
                dvh0.tempHumeButton.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "C_TH");
                    MainActivity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    Intent i = new Intent(currentContext, Main3Activity.class);
                    i.putExtra("deviceId", device.getDeviceId());
                    i.putExtra("tab", 3);
                    ((Activity) currentContext).startActivityForResult(i, 4);
                });
                dvh0.electroButton.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "C_EV");
                    MainActivity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    Intent i = new Intent(currentContext, Main3Activity.class);
                    i.putExtra("deviceId", device.getDeviceId());
                    i.putExtra("tab", 4);
                    ((Activity) currentContext).startActivityForResult(i, 4);
                });
                dvh0.deviceName.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "C_TI");
                    MainActivity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    Intent i = new Intent(currentContext, Main3Activity.class);
                    i.putExtra("deviceId", device.getDeviceId());
                    i.putExtra("tab", 1);
                    ((Activity) currentContext).startActivityForResult(i, 4);
                });
                dvh0.connectionState.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "C_CS");
                    MainActivity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    String loDate;
                    // Description holds seconds since the epoch, multiplied by 1000 for the
                    // millisecond Date. Parsing runs before the enabled check, so description must
                    // parse as a long even for a connected device; the date is formatted in the
                    // device's default time zone.
                    Date date = new Date(Long.parseLong(device.getDescription()) * 1000L);
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    loDate = format.format(date);
                    if(!device.isEnabled()){
                        Snackbar.make(view,"Dispositivo desconectado. \nUltima conexión: " + loDate, Snackbar.LENGTH_SHORT).show();
                    }
                });
                // Long clicks on background and on each button open the same delete dialog with
                // the device id and name; only the logged item id differs.
                dvh0.background.setOnLongClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "L_BK");
                    MainActivity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    DeleteDeviceFragment deleteDeviceDialog = new DeleteDeviceFragment();
                    Bundle args = new Bundle();
                    args.putString("deviceId", device.getDeviceId());
                    args.putString("showName",device.getDeviceName());
                    deleteDeviceDialog.setArguments(args);
                    // This requires currentContext to be an AppCompatActivity as well as an Activity.
                    deleteDeviceDialog.show(((AppCompatActivity)currentContext).getSupportFragmentManager(), DeleteDeviceFragment.TAG);
                    return true;
                });
                // Para luz
                dvh0.lightButton.setOnLongClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "L_LU");
                    MainActivity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    DeleteDeviceFragment deleteDeviceDialog = new DeleteDeviceFragment();
                    Bundle args = new Bundle();
                    args.putString("deviceId", device.getDeviceId());
                    args.putString("showName",device.getDeviceName());
                    deleteDeviceDialog.setArguments(args);
                    deleteDeviceDialog.show(((AppCompatActivity)currentContext).getSupportFragmentManager(), DeleteDeviceFragment.TAG);
                    return true;
                });
                // Para coolers
                dvh0.coolerButton.setOnLongClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "L_CO");
                    MainActivity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    DeleteDeviceFragment deleteDeviceDialog = new DeleteDeviceFragment();
                    Bundle args = new Bundle();
                    args.putString("deviceId", device.getDeviceId());
                    args.putString("showName",device.getDeviceName());
                    deleteDeviceDialog.setArguments(args);
                    deleteDeviceDialog.show(((AppCompatActivity)currentContext).getSupportFragmentManager(), DeleteDeviceFragment.TAG);
                    return true;
                });
                // 3 Temp Hume
                dvh0.tempHumeButton.setOnLongClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "L_TH");
                    MainActivity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    DeleteDeviceFragment deleteDeviceDialog = new DeleteDeviceFragment();
                    Bundle args = new Bundle();
                    args.putString("deviceId", device.getDeviceId());
                    args.putString("showName",device.getDeviceName());
                    deleteDeviceDialog.setArguments(args);
                    deleteDeviceDialog.show(((AppCompatActivity)currentContext).getSupportFragmentManager(), DeleteDeviceFragment.TAG);
                    return true;
                });
                // 4 ElectroValv
                dvh0.electroButton.setOnLongClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "L_EV");
                    MainActivity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    DeleteDeviceFragment deleteDeviceDialog = new DeleteDeviceFragment();
                    Bundle args = new Bundle();
                    args.putString("deviceId", device.getDeviceId());
                    args.putString("showName",device.getDeviceName());
                    deleteDeviceDialog.setArguments(args);
                    deleteDeviceDialog.show(((AppCompatActivity)currentContext).getSupportFragmentManager(), DeleteDeviceFragment.TAG);
                    return true;
                });
                // Unlike the delete dialog, this one goes through the framework fragment manager,
                // so only an Activity cast is needed.
                dvh0.deviceName.setOnLongClickListener(view -> {
                    // para cambiar el nombre del dispositivo
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "L_TI");
                    MainActivity.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    DialogFragment actNameFragment = new ChangeNameDialog();
                    Bundle args = new Bundle();
                    args.putString("deviceId", device.getDeviceId());
                    args.putString("showName",device.getDeviceName());
                    actNameFragment.setArguments(args);
                    actNameFragment.show(((Activity) currentContext).getFragmentManager(), ChangeNameDialog.class.toString());
                    return true;
                });


                // Runs after all icons and texts above are set, so a disconnected device ends with
                // white icons and blank readings whatever the fields hold, and shows the state
                // icon that explains the last connection.
                if(!device.isEnabled()){//desconectado
                    dvh0.connectionState.setVisibility(View.VISIBLE);
                    setIconTint(dvh0.lightButton, Color.WHITE, R.drawable.ic_app_light);
                    setIconTint(dvh0.coolerButton, Color.WHITE, R.drawable.ic_venti);
                    setIconTint(dvh0.electroButton, Color.WHITE, R.drawable.ic_cardview_regador);
                    // Replaces any readings set earlier, since they cannot be current for a
                    // disconnected device.
                    dvh0.tempHumeButton.setText("--ºC"+"\n"+"--%"+"\n"+"--%");
                }else{
                    dvh0.connectionState.setVisibility(View.GONE);
                }
                break;
            // Light-only card: same schedule rule as case 0, no analytics events, and clicks open
            // Main3Activity_a instead.
            case 1://device limit
                SimpleDeviceViewHolder dvh1 = (SimpleDeviceViewHolder) holder;
                dvh1.deviceName.setText(device.getDeviceName());
                //luzButton
                setIconTint(dvh1.lightButton, Color.RED, R.drawable.ic_app_light);
                if(device.getStatus().equals("ON")){
                    setIconTint(dvh1.lightButton, Color.YELLOW, R.drawable.ic_app_light);
                }
                if(!device.getOwner().isEmpty() && !device.getOwner().equals("null") && !device.getOwner().equals("OFF")){
                    if(device.getOwner().length() == 8) {
                        String endHourChar = device.getOwner().substring(0, 1);
                        String startHourChar = device.getOwner().substring(4, 5);

                        int endHour = endHourChar.charAt(0)-48;
                        int startHour = startHourChar.charAt(0)-48;

                        int onHours = startHour-endHour;
                        if (onHours<0) onHours = onHours + 24;

                        dvh1.lightButton.setText( onHours + "\n" + ( 24-onHours ) );
                    }
                }else{
                    // Without a schedule this card still shows "ON" when status is "ON", where the
                    // full card shows "--".
                    if(device.getStatus().equals("ON")){
                        dvh1.lightButton.setText("ON");
                    }else{
                        dvh1.lightButton.setText("--");
                    }
                }

                // Background, light button and title all open tab 1 with request code 4.
                dvh1.background.setOnClickListener(view -> {
                    Intent i = new Intent(currentContext, Main3Activity_a.class);
                    i.putExtra("deviceId", device.getDeviceId());
                    i.putExtra("tab", 1);
                    ((Activity) currentContext).startActivityForResult(i, 4);
                });
                dvh1.lightButton.setOnClickListener(view -> {
                    Intent i = new Intent(currentContext, Main3Activity_a.class);
                    i.putExtra("deviceId", device.getDeviceId());
                    i.putExtra("tab", 1);
                    ((Activity) currentContext).startActivityForResult(i, 4);
                });
                dvh1.deviceName.setOnClickListener(view -> {
                    Intent i = new Intent(currentContext, Main3Activity_a.class);
                    i.putExtra("deviceId", device.getDeviceId());
                    i.putExtra("tab", 1);
                    ((Activity) currentContext).startActivityForResult(i, 4);
                });
                // Same epoch-seconds parsing as in case 0, so description must be numeric here
                // too.
                dvh1.connectionState.setOnClickListener(view -> {
                    String loDate;
                    Date date = new Date(Long.parseLong(device.getDescription()) * 1000L);
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    loDate = format.format(date);
                    if(!device.isEnabled()){
                        Snackbar.make(view,"Dispositivo desconectado. \nUltima conexión: " + loDate, Snackbar.LENGTH_SHORT).show();
                    }
                });
                dvh1.background.setOnLongClickListener(view -> {
                    DeleteDeviceFragment deleteDeviceDialog = new DeleteDeviceFragment();
                    Bundle args = new Bundle();
                    args.putString("deviceId", device.getDeviceId());
                    args.putString("showName",device.getDeviceName());
                    deleteDeviceDialog.setArguments(args);
                    deleteDeviceDialog.show(((AppCompatActivity)currentContext).getSupportFragmentManager(), DeleteDeviceFragment.TAG);
                    return true;
                });
                // Para luz
                dvh1.lightButton.setOnLongClickListener(view -> {

                    DeleteDeviceFragment deleteDeviceDialog = new DeleteDeviceFragment();
                    Bundle args = new Bundle();
                    args.putString("deviceId", device.getDeviceId());
                    args.putString("showName",device.getDeviceName());
                    deleteDeviceDialog.setArguments(args);
                    deleteDeviceDialog.show(((AppCompatActivity)currentContext).getSupportFragmentManager(), DeleteDeviceFragment.TAG);
                    return true;
                });
                dvh1.deviceName.setOnLongClickListener(view -> {
                    // para cambiar el nombre del dispositivo

                    DialogFragment actNameFragment = new ChangeNameDialog();
                    Bundle args = new Bundle();
                    args.putString("deviceId", device.getDeviceId());
                    args.putString("showName",device.getDeviceName());
                    actNameFragment.setArguments(args);
                    actNameFragment.show(((Activity) currentContext).getFragmentManager(), ChangeNameDialog.class.toString());
                    return true;
                });


                // Placed last for the same reason as in case 0; only the light icon exists to
                // repaint.
                if(!device.isEnabled()){//desconectado
                    dvh1.connectionState.setVisibility(View.VISIBLE);
                    setIconTint(dvh1.lightButton, Color.WHITE, R.drawable.ic_app_light);
                }else{
                    dvh1.connectionState.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }
    /**
     * Loads the icon through currentContext as its own copy, so the tint stays on this button, and
     * sets it as the left drawable at its intrinsic size, replacing any previous one.
     */
    private void setIconTint(Button btn, int tintColor, int iconId){

        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(currentContext, iconId)).mutate();
        DrawableCompat.setTint(drawable, tintColor);
        // Each call replaces the left drawable, so for one button in onBindViewHolder the last
        // call decides its colour.
        btn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
    /**
     * Shows the card of a device just appended to the list at the given index.
     */
    public void updateLevel(int index) {
        notifyItemInserted(index);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Null or any other address gives 99, which onCreateViewHolder turns into a loading card
        // and onBindViewHolder leaves unbound.
        if ( devices.get(position).getAddress() != null) {
            if (devices.get(position).getAddress().equals("I")) {
                return 0;// para dispositivos con address I
            } else if(devices.get(position).getAddress().equals("A")){
                return 1;// para dispositivos con address A
            }
        }
        return 99;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                // Type 0 inflates the full card and type 1 the light-only card; passing false lets
                // the RecyclerView attach the view itself.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mainactivity2_cardview,parent,false);
                return new FullDeviceViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mainactivity2_cardview_a,parent,false);
                return new SimpleDeviceViewHolder(view);
            default:
                // Any other code, such as 99, gets the loading layout wrapped in a
                // FullDeviceViewHolder.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mainactivity2_cardview_cargando,parent,false);
                return new FullDeviceViewHolder(view);
        }
    }


}
