/*
 * Shows a time picker preset from the "horaActual" and "minutosActual" arguments. On save it hands
 * the chosen hour and minute back to the target fragment as "horaNueva" and "minutosNueva" extras
 * through onActivityResult, then dismisses itself.
 */
package zaltelor.glaa91.com.post.ui;

import zaltelor.glaa91.com.post.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

public class TimePickerDialog extends DialogFragment {
    public static final String TAG = TimePickerDialog.class.getSimpleName();
    private Button saveButton;
    private TimePicker timePicker;

    /**
     * restoreTime always overwrites the 13 and 45 defaults; Bundle.getInt returns 0 for a missing
     * key, so absent arguments show 0:00.
     */
    private Integer hour = 13, minute = 45;

    private void restoreTime()
    {
        Bundle bundle = getArguments();
        hour = bundle.getInt("horaActual");
        minute = bundle.getInt("minutosActual");
        // setHour and setMinute exist only from API 23; older devices use the deprecated
        // setCurrentHour and setCurrentMinute, and the save handler reads the time the same way.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }
        else
        {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
    }
    private void bindViews(View view)
    {
        timePicker = view.findViewById(R.id.timePicker_calendar);
        saveButton = view.findViewById(R.id.btn_save);

        saveButton.setOnClickListener(view1 -> {
            int selectedHour, selectedMinute;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                selectedHour = timePicker.getHour();
                selectedMinute = timePicker.getMinute();
            }
            else {
                selectedHour = timePicker.getCurrentHour();
                selectedMinute = timePicker.getCurrentMinute();
            }
            // Closing the dialog without pressing save sends no result, so the target keeps its
            // previous time.
            Intent intent = new Intent();
            intent.putExtra("horaNueva", selectedHour);
            intent.putExtra("minutosNueva", selectedMinute);
            // The request code passed back comes from getTargetRequestCode(), so the receiver's check against its own
            // code still applies.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            dismiss();
        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_calendar_timepicker2, container, false);
        bindViews(view);
        if (getDialog()!=null && getDialog().getWindow()!=null)
        {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Runs after bindViews because it writes into timePicker, which bindViews assigns.
        restoreTime();
        return view;
    }
}
