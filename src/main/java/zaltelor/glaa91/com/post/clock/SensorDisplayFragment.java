/*
 * Displays three readings of Main2Activity.selectedDevice. The strings from getModel, getSerial
 * and getVersion are each parsed to a float for a circular bar's progress and also shown as text.
 * The views sit in static fields so the static updateSensorViews can redraw them from outside any
 * instance, repeating the steps of onCreateView. A version containing "OFF" is shown as 0 instead
 * of being parsed.
 */
package zaltelor.glaa91.com.post.clock;

import zaltelor.glaa91.com.post.Main2Activity;
import zaltelor.glaa91.com.post.R;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Shows humidity, temperature and soil humidity of Main2Activity.selectedDevice on circular bars
 * and text labels.
 */
public class SensorDisplayFragment extends Fragment {
    private final static String TAG = SensorDisplayFragment.class.getSimpleName().toUpperCase();
    /**
     * Static and overwritten on each onCreateView, so updates always go to the views of the most
     * recently built layout.
     */
    private static CircularSeekBar humiditySeekBar, tempSeekBar, soilHumiditySeekBar;
    private static TextView humidityText, tempText, soilHumidityText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_item3, container, false);
        humidityText = (TextView)rootView.findViewById(R.id.txt_title_hume_actual);
        tempText = (TextView)rootView.findViewById(R.id.txt_title_temp_actual);
        soilHumidityText = (TextView)rootView.findViewById(R.id.txt_title_hume_actual_tierra);

        humiditySeekBar = (CircularSeekBar)rootView.findViewById(R.id.circularBar_hume);
        tempSeekBar = (CircularSeekBar)rootView.findViewById(R.id.circularBar_temp);
        soilHumiditySeekBar = (CircularSeekBar)rootView.findViewById(R.id.circularBar_hume_tierra);

        // Float.parseFloat throws NumberFormatException for text that is not a number, so these
        // strings must be numeric.
        humiditySeekBar.setProgress(Float.parseFloat(Main2Activity.selectedDevice.getModel()));
        tempSeekBar.setProgress(Float.parseFloat(Main2Activity.selectedDevice.getSerial()));
        humidityText.setText(Main2Activity.selectedDevice.getModel());
        tempText.setText(Main2Activity.selectedDevice.getSerial());

        // Always replaced by one of the two branches below.
        soilHumidityText.setText("HOLA");

        Log.d(TAG, "HUME ITEM3: "+Main2Activity.selectedDevice.getVersion());
        // Matches "OFF" anywhere in the string. For example "42.5" sets progress 42.5 and the
        // label "42.5", while "OFF" sets progress 0 and the label "0".
        if (!Main2Activity.selectedDevice.getVersion().contains("OFF")){
            soilHumiditySeekBar.setProgress(Float.parseFloat(Main2Activity.selectedDevice.getVersion()));
            soilHumidityText.setText(Main2Activity.selectedDevice.getVersion());
        }else{
            soilHumiditySeekBar.setProgress(0);
            soilHumidityText.setText("0");
        }

        return rootView;
    }

    /**
     * onCreateView must have run at least once, or the static views are still null. Applies the same parsing
     * and "OFF" rule as onCreateView.
     */
    public static void updateSensorViews(){
        humiditySeekBar.setProgress(Float.parseFloat(Main2Activity.selectedDevice.getModel()));
        tempSeekBar.setProgress(Float.parseFloat(Main2Activity.selectedDevice.getSerial()));
        humidityText.setText(Main2Activity.selectedDevice.getModel());
        tempText.setText(Main2Activity.selectedDevice.getSerial());

        soilHumidityText.setText("HOLA");

        // Same rule as in onCreateView, with a log line telling which branch ran.
        if (!Main2Activity.selectedDevice.getVersion().contains("OFF")){
            soilHumiditySeekBar.setProgress(Float.parseFloat(Main2Activity.selectedDevice.getVersion()));
            soilHumidityText.setText(Main2Activity.selectedDevice.getVersion());
            Log.d(TAG, "HUME ITEM3: DISTINTO");
        }else{
            soilHumiditySeekBar.setProgress(0);
            soilHumidityText.setText("0");
            Log.d(TAG, "HUME ITEM3: IGUAL");
        }
    }
}
