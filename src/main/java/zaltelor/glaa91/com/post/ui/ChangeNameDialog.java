/*
 * Lets the user rename one device. The dialog reads the device id and current name from its
 * arguments and sends the new name to the server in a ServerRequestTask. On success it writes the
 * name into the shared LoginFragment.deviceList and refreshes Main2Activity.adapter. The input and
 * button are made unclickable while the request is pending, and they are re-enabled only if the
 * server answers with an error.
 */
package zaltelor.glaa91.com.post.ui;

import zaltelor.glaa91.com.post.Main2Activity;
import zaltelor.glaa91.com.post.R;
import zaltelor.glaa91.com.post.util.InputValidator;
import zaltelor.glaa91.com.post.c1.ServerRequestTask;
import zaltelor.glaa91.com.post.clock.LoginFragment;
import zaltelor.glaa91.com.post.model.DeviceInfo;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

public class ChangeNameDialog extends DialogFragment {

    private ProgressBar progressBar;
    private TextInputLayout nameLayout;
    private EditText nameInput;
    private Button saveButton;

    /**
     * deviceId and showName come from the arguments; newName holds the last text submitted and is
     * read again by the response callback.
     */
    private String deviceId, showName, newName;

    /**
     * The request is sent only when InputValidator.isNotEmpty accepts the text. Otherwise the
     * error appears on the input layout.
     */
    private void saveName(String deviceId) {

        boolean cancel = false;
        newName = nameInput.getText().toString();
        if (!InputValidator.isNotEmpty(newName)) {
            nameLayout.setError("El nombre no debe estar vacio!");
            cancel = true;
        }
        if (!cancel)
        {
            // Blocks a second submission while the request is in flight; the error branch of the
            // callback is the only place that unblocks them.
            nameInput.setClickable(false);
            saveButton.setClickable(false);
            progressBar.setVisibility(View.VISIBLE);

            // Fields are joined with ° separators; for deviceId "A1" and name "Sala" the command
            // is "9°A1°Sala° ° ° ".
            String orden = "9°"+deviceId+"°"+newName+"° ° ° ";
            ServerRequestTask task = new ServerRequestTask(orden, response -> {
                // Any response containing the lowercase substring "error" counts as failure; every
                // other response, whatever it says, is treated as success.
                if(response.contains("error"))
                {
                    Toast.makeText(Main2Activity.appContext, "Error al actualizar el nombre...", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    nameInput.setClickable(true);
                    saveButton.setClickable(true);
                }
                else
                {
                    // Every entry whose id matches is renamed, so duplicate ids all take the new
                    // name.
                    for (DeviceInfo item : LoginFragment.deviceList)
                    {
                        if(item.getDeviceId().equals(deviceId))
                            item.setDeviceName(newName);
                    }
                    onSaveSuccess();

                }
            });
            task.execute();
        }
    }
    /**
     * Must run after bindViews, since it writes into nameInput; without arguments getArguments
     * returns null and the first getString throws.
     */
    private void readArguments()
    {
        Bundle bundle = getArguments();
        showName = bundle.getString("showName");
        deviceId = bundle.getString("deviceId");
        nameInput.setText(showName);
    }
    /**
     * Called from the request callback. Main2Activity.adapter.notifyDataSetChanged() runs before the dialog is
     * dismissed.
     */
    private void onSaveSuccess(){
        progressBar.setVisibility(View.GONE);
        Main2Activity.adapter.notifyDataSetChanged();
        dismissAllowingStateLoss();
    }
    private void bindViews(View view) {

        nameInput = view.findViewById(R.id.change_name_edtText_name);
        nameLayout = view.findViewById(R.id.change_name_ti_name);
        saveButton = view.findViewById(R.id.change_name_button_change_name);
        progressBar = view.findViewById(R.id.change_name_progressBar);
        saveButton.setOnClickListener(view1 -> {
            saveName(deviceId);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_name, container, false);
        bindViews(view);

        // getDialog is null when the fragment is not shown as a dialog, so the transparent
        // background and title removal are applied only when a dialog window exists.
        if (getDialog()!=null && getDialog().getWindow()!=null)
        {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        readArguments();
        return view;
    }
}
