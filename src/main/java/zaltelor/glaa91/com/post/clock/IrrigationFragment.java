/*
 * Lets the user pick one of two watering modes for Main2Activity.selectedDevice, a humidity range
 * or a timed schedule (time of day, weekdays and seconds of watering), and passes each choice to
 * Main3Activity.sendCommand with "13", the device id and a "SetHum", "SetTim" or "OFF" text.
 * onCreateView first parses the device note into the fields, then lets each Main3Activity static
 * that is not -1 or null override them, fills the views and only then attaches listeners. Each
 * listener writes the changed value both to this fragment and to the matching Main3Activity
 * static, so a new instance of the screen starts from the last edits. The mode flag and the two
 * mode buttons are static so refreshButtonTints can recolour them without an instance, which needs
 * onCreateView to have run first.
 */
package zaltelor.glaa91.com.post.clock;

import zaltelor.glaa91.com.post.Main2Activity;
import zaltelor.glaa91.com.post.Main3Activity;
import zaltelor.glaa91.com.post.R;
import zaltelor.glaa91.com.post.ui.TimePickerDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

public class IrrigationFragment extends Fragment 
	{

		/**
		 * Static, so it is shared by every instance and read by refreshButtonTints; each click
		 * handler clears timeActive or this flag when it switches the other one on.
		 */
		private static Boolean humidityActive = false;
		/**
		 * Assigned in onCreateView; static so refreshButtonTints can reach it, and null until a
		 * view has been created.
		 */
		private static Button humidityButton; //Estado del boton de intervalo de humedad
		private static Button humidityTimeButton; //Estado del boton de intervalo de tiempo

		private CheckBox mondayCheck, tuesdayCheck, wednesdayCheck, thursdayCheck, fridayCheck, saturdayCheck, sundayCheck;

		/**
		 * Percent values taken from the note, from Main3Activity or from the seek bars; enabling
		 * humidity mode from the button requires min below max.
		 */
		private int maxHumidity;
		private int minHumidity;
		/**
		 * Sent as the decimal tail of the time code; the clamps in onCreateView and in the seek
		 * bar listener keep it at least 1.
		 */
		private int wateringSeconds;
		private EditText timeEdit;
		/**
		 * While true, changes to the time, the days or the duration are resent to the device at
		 * once.
		 */
		private Boolean timeActive = false;
		private int hour = 13;
		private int minute = 45;
		/**
		 * One flag per weekday in checkbox order, Monday at index 0 through Sunday at index 6;
		 * buildTimeCode reads index 0 as the highest of seven bits.
		 */
		private Boolean[] dayFlags = {false,false,false,false,false,false,false};

		private final String TAG = IrrigationFragment.class.getSimpleName().toUpperCase();

		public IrrigationFragment() //Constructor. El que se va a implementar la primera vez para llamar a la clase
		{

		}


	    /**
	     * Builds the text after "SetTim ": one char for the hour and one for the minute, each as
	     * the value plus 48, then two uppercase hex digits for the day mask, then the seconds in
	     * decimal with no fixed width. Example: 13:45, Monday only, 30 s gives '=' (61), ']' (93),
	     * mask "1000000" = 64 = "40", so "=]4030". onCreateView parses the same layout back out of
	     * the note.
	     */
	    private String buildTimeCode() {
            int numero = 0x0000;
            String cadena = "";
            // Index 0 (Monday) becomes the leftmost bit, so the mask ranges from 0 to 127 (0x7F)
            // and never needs more than two hex digits; all false gives "0000000", 0, and so "00".
            for ( Boolean dayFlag : dayFlags ) {
                if ( dayFlag ) { cadena += "1"; } else { cadena += "0"; }
            }
            numero = Integer.parseInt(cadena, 2);
	        // A "0" is prepended when the mask is below 16, so it is always two hex characters.
	        if (numero < 16) {
                return (Character.toString((char)(hour+48))) + (Character.toString((char)(minute+48))) + "0" + Integer.toString(numero,16).toUpperCase() + Integer.toString(wateringSeconds);
            } else {
                return (Character.toString((char)(hour+48))) + (Character.toString((char)(minute+48))) + Integer.toString(numero,16).toUpperCase() + Integer.toString(wateringSeconds);
            }
        }

		/**
		 * Loads the resource through Main2Activity.contextCopy, wraps it for tinting and calls
		 * mutate so the tint stays on this copy rather than on the drawable shared by other users
		 * of the same resource, then sets it as the left compound drawable.
		 */
		private static void setButtonTint(Button button, int tint, int resource) {
			Drawable icon = DrawableCompat.wrap(AppCompatResources.getDrawable(Main2Activity.contextCopy, resource)).mutate();
			DrawableCompat.setTint(icon, tint);
			button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}

		/**
		 * Recolours the icons of both static buttons: the active mode's button is yellow when the
		 * selected device's location is "ON" and red otherwise, and the other is white. It uses
		 * the static buttons, so a view must have been created first.
		 */
		public static void refreshButtonTints() {
			if (Main2Activity.selectedDevice.getLocation().equals("ON")) {
				if (humidityActive) {
					setButtonTint(humidityButton, Color.YELLOW, R.drawable.ic_cardview_regador);
					setButtonTint(humidityTimeButton, Color.WHITE, R.drawable.ic_cardview_regador);
				} else {
					setButtonTint(humidityButton, Color.WHITE, R.drawable.ic_cardview_regador);
					setButtonTint(humidityTimeButton, Color.YELLOW, R.drawable.ic_cardview_regador);
				}
			} else {
				if (humidityActive) {
					setButtonTint(humidityButton, Color.RED, R.drawable.ic_cardview_regador);
					setButtonTint(humidityTimeButton, Color.WHITE, R.drawable.ic_cardview_regador);
				} else {
					setButtonTint(humidityButton, Color.WHITE, R.drawable.ic_cardview_regador);
					setButtonTint(humidityTimeButton, Color.RED, R.drawable.ic_cardview_regador);
				}
			}
		}

		/**
		 * Paints button 1 (humidity) or 2 (time) green when estado is true and gray when false;
		 * any other number changes nothing. The comparison unboxes estado, so it must not be null.
		 */
		private void updateButtonBackground(int buttonNumber, Boolean estado) 
		{
		  // Añadido if para compatibilidad version Android Lollipop
			switch (buttonNumber)    
			{    
			case 1:	//Boton humedad
		        if (estado == false) {	// No activado
		        	// Context.getDrawable exists only from API 21; older versions go through
		        	// Resources.getDrawable.
		        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        		humidityButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_gray));
		        	} else {
		        		humidityButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_gray));
		        	}
		        } else {	// Activado
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						humidityButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_green));
					} else {
						humidityButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_green));
					}
		        }
		        break;
			case 2:	// Boton hora
		        if (estado == false) {	// No activado
		        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        		humidityTimeButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_gray));
		        	} else {
		        		humidityTimeButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_gray));
		        	}
		        } else {	// Activado
		        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						humidityTimeButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_green));
					} else {
						humidityTimeButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_green));
					}
		        }
		        break;
			}
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		    // Request code 6 matches the one passed to dialog.setTargetFragment when the picker opens. The
		    // fallbacks 13 and 45 equal the field defaults.
		    if (requestCode == 6 && resultCode == Activity.RESULT_OK) { //Para el dialog de seleccion de hora

		    		// Written to both Main3Activity and this fragment so the chosen time survives
		    		// a new instance of the fragment.
		    		Main3Activity.hour = hour = data.getIntExtra("horaNueva", 13);
		    		Main3Activity.minute = minute = data.getIntExtra("minutosNueva", 45);
				// Minutes are not zero-padded, so 9:05 shows as "9:5".
				timeEdit.setText(hour+":"+minute);
				// The new time only reaches the device while timed mode is on; otherwise it goes
				// out when the time button is next enabled.
				if (timeActive) {
					Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim "+buildTimeCode());	//Enviar comando
				}
		    }
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) 
		{
			// Inflate the layout for this fragment
			View v = inflater.inflate(R.layout.fragment_item4, container, false);

			humidityButton = (Button) v.findViewById(R.id.button_humedad);
			humidityTimeButton = (Button) v.findViewById(R.id.button_humedad_tiempo);
			mondayCheck = (CheckBox) v.findViewById(R.id.checkBox_lunes);
			tuesdayCheck = (CheckBox) v.findViewById(R.id.checkBox_martes);
			wednesdayCheck = (CheckBox) v.findViewById(R.id.checkBox_miercoles);
			thursdayCheck = (CheckBox) v.findViewById(R.id.checkBox_jueves);
			fridayCheck = (CheckBox) v.findViewById(R.id.checkBox_viernes);
			saturdayCheck = (CheckBox) v.findViewById(R.id.checkBox_sabado);
			sundayCheck = (CheckBox) v.findViewById(R.id.checkBox_domingo);
			timeEdit = (EditText) v.findViewById(R.id.editText);
			final SeekBar sbHumidityMax = (SeekBar) v.findViewById(R.id.seekBar_rangoMAX);
			final SeekBar sbHumidityMin = (SeekBar) v.findViewById(R.id.seekBar_rangoMin);
			final SeekBar sbWateringTime = (SeekBar) v.findViewById(R.id.seekBar_rangoMin_tiempo);

			// Note values "", "null" and "OFF" leave the defaults; a note with "%" is read as a
			// humidity range and one without as a timed code.
			if(!(Main2Activity.selectedDevice.getNote().isEmpty()) && !(Main2Activity.selectedDevice.getNote().equals("null")) && !(Main2Activity.selectedDevice.getNote().equals("OFF"))) {
				if ( Main2Activity.selectedDevice.getNote().contains("%") ) {
					// A "%" note without a comma changes nothing. Example: "%30,70" splits into
					// "%30" and "70", giving min 30 and max 70.
					if ( Main2Activity.selectedDevice.getNote().contains(",") ) {
						humidityActive = true;
						timeActive = false;
						String[] splitResponse  = Main2Activity.selectedDevice.getNote().split(",");
						String respuestaHumidityMin = splitResponse[0].replace("%", "");
						String respuestaHumidityMax = splitResponse[1];
						if (!(respuestaHumidityMin.isEmpty()) && !(respuestaHumidityMin.equals("null"))) { //Tambien se podria poner not equal null
							minHumidity = Integer.parseInt(respuestaHumidityMin);
						}
						if (!(respuestaHumidityMax.isEmpty()) && !(respuestaHumidityMax.equals("null"))) { //Tambien se podria poner not equal null
							maxHumidity = Integer.parseInt(respuestaHumidityMax);
						}
					}
				} else {
					humidityActive = false;
					timeActive = true;
					// Reverses buildTimeCode: char 0 is the hour, char 1 the minute, chars 2 and 3
					// the hex day mask, and the rest the seconds.
					String respuestaHora = Main2Activity.selectedDevice.getNote().substring(0,1);
					String respuestaMinutos = Main2Activity.selectedDevice.getNote().substring(1,2);
					String respuestaDias = Main2Activity.selectedDevice.getNote().substring(2,4);
					String respuestaWatering = Main2Activity.selectedDevice.getNote().substring(4);
					// toBinaryString drops leading zeros, so a mask of 0x01 gives "1" and the else
					// branch shifts it right by 7 minus the length, setting dayFlags[6] (Sunday).
					// Only true flags are set here; others keep their value. A mask of 0 gives "0"
					// and sets nothing.
					String cadena = Integer.toBinaryString(Integer.parseInt(respuestaDias, 16));
					if ( cadena.length() == 7 ) {
						for (int i = 0; i < cadena.length(); i++) {
							if (cadena.charAt(i) == '1') {
								dayFlags[i] = true;
							}
						}
					} else {
						int padding = 7-cadena.length();
						for (int i = 0; i < cadena.length(); i++) {
							if (cadena.charAt(i) == '1') {
								dayFlags[i+padding] = true;
							}
						}
					}
					// Subtracting 48 undoes the plus 48 from buildTimeCode, e.g. '=' (61) gives
					// 13.
					hour = respuestaHora.charAt(0) - 48;
					minute = respuestaMinutos.charAt(0) - 48;
					wateringSeconds = Integer.parseInt(respuestaWatering);
				}
			}

			//Sincronizar variables globales y locales
			if (Main3Activity.minHumidity != -1) 					{ minHumidity = Main3Activity.minHumidity; 	}
			// Here and for minHumidity just above, -1 and null mark a Main3Activity value as
			// unset; any set value wins over what the note gave.
			if (Main3Activity.maxHumidity != -1) 					{ maxHumidity = Main3Activity.maxHumidity; 		}
			if (Main3Activity.humidityActive != null)				{ humidityActive = Main3Activity.humidityActive; 		}
			if (Main3Activity.timeActive != null)				{ timeActive = Main3Activity.timeActive; 		}
			if (Main3Activity.hour != -1) 					{ hour = Main3Activity.hour; 		}
			if (Main3Activity.minute != -1) 					{ minute = Main3Activity.minute; 		}
			if (Main3Activity.wateringSeconds != -1) 					{ wateringSeconds = Main3Activity.wateringSeconds; 		}
			// Clamped after the copy from Main3Activity, so the shared value can still be 0 here.
			if (wateringSeconds == 0) 					{ wateringSeconds = 1; }
			// Each non-null day entry in Main3Activity replaces the local flag at the same index.
			if (!(Main3Activity.dayFlags[0] == null)) 			{ dayFlags[0] = Main3Activity.dayFlags[0]; 		}
			if (!(Main3Activity.dayFlags[1] == null)) 			{ dayFlags[1] = Main3Activity.dayFlags[1]; 		}
			if (!(Main3Activity.dayFlags[2] == null)) 			{ dayFlags[2] = Main3Activity.dayFlags[2]; 		}
			if (!(Main3Activity.dayFlags[3] == null)) 			{ dayFlags[3] = Main3Activity.dayFlags[3]; 		}
			if (!(Main3Activity.dayFlags[4] == null)) 			{ dayFlags[4] = Main3Activity.dayFlags[4]; 		}
			if (!(Main3Activity.dayFlags[5] == null)) 			{ dayFlags[5] = Main3Activity.dayFlags[5]; 		}
			if (!(Main3Activity.dayFlags[6] == null)) 			{ dayFlags[6] = Main3Activity.dayFlags[6]; 		}

			//Poner valores del cache en las vistas
			humidityButton.setText(minHumidity+" - "+maxHumidity);
			// The views are filled before any listener is attached below, so setting progress and
			// checks here sends no command and writes nothing back to Main3Activity.
			updateButtonBackground(1, humidityActive);
			sbHumidityMin.setProgress(minHumidity);
			sbHumidityMax.setProgress(maxHumidity);

			updateButtonBackground(2, timeActive);
			mondayCheck.setChecked(dayFlags[0]);
			tuesdayCheck.setChecked(dayFlags[1]);
			wednesdayCheck.setChecked(dayFlags[2]);
			thursdayCheck.setChecked(dayFlags[3]);
			fridayCheck.setChecked(dayFlags[4]);
			saturdayCheck.setChecked(dayFlags[5]);
			sundayCheck.setChecked(dayFlags[6]);
			timeEdit.setText(hour+":"+minute);
			// Inverse of the seek bar mapping: 30 s gives progress 50. Integer division means 1 s
			// gives 1, which the listener maps back to 0 and then clamps to 1.
			sbWateringTime.setProgress(wateringSeconds*100/60);
			humidityTimeButton.setText(wateringSeconds+" seg");

			// Same colour choice as refreshButtonTints.
			if (Main2Activity.selectedDevice.getLocation().equals("ON")) {
				if (humidityActive) {
					setButtonTint(humidityButton, Color.YELLOW, R.drawable.ic_cardview_regador);
					setButtonTint(humidityTimeButton, Color.WHITE, R.drawable.ic_cardview_regador);
				} else {
					setButtonTint(humidityButton, Color.WHITE, R.drawable.ic_cardview_regador);
					setButtonTint(humidityTimeButton, Color.YELLOW, R.drawable.ic_cardview_regador);
				}
			} else {
				if (humidityActive) {
					setButtonTint(humidityButton, Color.RED, R.drawable.ic_cardview_regador);
					setButtonTint(humidityTimeButton, Color.WHITE, R.drawable.ic_cardview_regador);
				} else {
					setButtonTint(humidityButton, Color.WHITE, R.drawable.ic_cardview_regador);
					setButtonTint(humidityTimeButton, Color.RED, R.drawable.ic_cardview_regador);
				}
			}

			// Enabling humidity mode needs min below max; when that check fails it shows a toast
			// and returns with nothing changed or sent. Otherwise both branches end with timed
			// mode off and both flags mirrored to Main3Activity.
			humidityButton.setOnClickListener(button -> {
                if (!humidityActive) {
                    if (minHumidity >= maxHumidity) {
                        Toast.makeText(Main2Activity.contextCopy, "Error...\n!La humedad minima debe ser menor a la maxima!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Example: min 30 and max 70 give "SetHum %30,70", the layout onCreateView
                    // parses from the note.
                    String stringToSend = "SetHum %" + minHumidity + "," + maxHumidity;
                    humidityActive = true;
                    // These tints are red and white whatever the device location, while
                    // refreshButtonTints uses yellow when the location is "ON".
                    setButtonTint(humidityButton, Color.RED, R.drawable.ic_cardview_regador);
                    setButtonTint(humidityTimeButton, Color.WHITE, R.drawable.ic_cardview_regador);
                    //enviar estado de humedad mediante el main3
                    Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), stringToSend);
                } else {
                    // Disabling sends "OFF" and leaves the icon tints as they were.
                    humidityActive = false;
                    Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "OFF");
                }
                timeActive = false;
                Main3Activity.humidityActive = humidityActive;
                Main3Activity.timeActive = timeActive;
                updateButtonBackground(1, humidityActive);
                updateButtonBackground(2, timeActive);
            });

			// Always clears humidity mode, then toggles timed mode: enabling sends "SetTim " with
			// the current code, disabling sends "OFF". The command goes out after the flags and
			// backgrounds are updated.
			humidityTimeButton.setOnClickListener(button -> {
                humidityActive = false;
                String stringToSend;
                if (!timeActive) {
                    stringToSend = "SetTim " + buildTimeCode();
                    timeActive = true;
                    setButtonTint(humidityButton, Color.WHITE, R.drawable.ic_cardview_regador);
                    setButtonTint(humidityTimeButton, Color.RED, R.drawable.ic_cardview_regador);
                } else {
                    stringToSend = "OFF";
                    timeActive = false;
                }
                Main3Activity.humidityActive = humidityActive;
                Main3Activity.timeActive = timeActive;
                updateButtonBackground(1, humidityActive);
                updateButtonBackground(2, timeActive);
                Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), stringToSend);
            });
			
			sbWateringTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {		        
				@Override
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Example: progress 50 gives 30 s; progress 0 or 1 gives 0, which the next
					// line clamps to 1.
					wateringSeconds = progress*60/100; 	//seg = (60seg/100%)*progreso
					if (wateringSeconds == 0) { wateringSeconds = 1; }
					Main3Activity.wateringSeconds = wateringSeconds;
					humidityTimeButton.setText(wateringSeconds+" seg");
				}
		        @Override	
		        public void onStartTrackingTouch(SeekBar seekBar) {
		        }
		        @Override
		        public void onStopTrackingTouch(SeekBar seekBar) {
					// Progress changes only update the label and the cache; the device gets one
					// command when the drag ends, and only in timed mode.
					if (timeActive) {
						Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim " + buildTimeCode());	//Enviar comando
					}
		        }
		    });
			
			// The dialog receives the current time as "horaActual" and "minutosActual"; request
			// code 6 routes its result to onActivityResult.
			timeEdit.setOnClickListener( button -> {
                    TimePickerDialog dialog = new TimePickerDialog();
                    dialog.setTargetFragment(IrrigationFragment.this, 6);
                    Bundle args = new Bundle();
                    args.putInt("horaActual", hour);
                    args.putInt("minutosActual", minute);
                    dialog.setArguments(args);
                    dialog.show(getFragmentManager(), TimePickerDialog.TAG);
                }
            );
			
			//Botones despliegue dias
			mondayCheck.setOnCheckedChangeListener((compoundButton, b) -> {
                // Each checkbox writes its own index in both arrays; in timed mode the whole code
                // is resent, so a Monday change flips the 0x40 bit of the mask.
                dayFlags[0] = b;
                Main3Activity.dayFlags[0] = b;
                if (timeActive) {
                    Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim " + buildTimeCode());	//Enviar comando
                }
            });

			tuesdayCheck.setOnCheckedChangeListener((compoundButton, b) -> {
                dayFlags[1] = b;
                Main3Activity.dayFlags[1] = b;
                if (timeActive) {
                    Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim " + buildTimeCode());	//Enviar comando
                }
            });

			wednesdayCheck.setOnCheckedChangeListener((compoundButton, b) -> {
                dayFlags[2] = b;
                Main3Activity.dayFlags[2] = b;
                if (timeActive) {
                    Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim " + buildTimeCode());	//Enviar comando
                }
            });

			thursdayCheck.setOnCheckedChangeListener((compoundButton, b) -> {
                dayFlags[3] = b;
                Main3Activity.dayFlags[3] = b;
                if (timeActive) {
                    Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim " + buildTimeCode());	//Enviar comando
                }
            });

			fridayCheck.setOnCheckedChangeListener((compoundButton, b) -> {
                dayFlags[4] = b;
                Main3Activity.dayFlags[4] = b;
                if (timeActive) {
                    Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim "+buildTimeCode());	//Enviar comando
                }
            });

			saturdayCheck.setOnCheckedChangeListener((compoundButton, b) -> {
                dayFlags[5] = b;
                Main3Activity.dayFlags[5] = b;
                if (timeActive) {
                    Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim "+buildTimeCode());	//Enviar comando
                }
            });

			sundayCheck.setOnCheckedChangeListener((compoundButton, b) -> {
                // Sunday is index 6, the lowest bit (0x01) of the mask.
                dayFlags[6] = b;
                Main3Activity.dayFlags[6] = b;
                if (timeActive) {
                    Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim "+buildTimeCode());	//Enviar comando
                }
            });

			sbHumidityMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		        @Override
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		          	// The label updates on every change while the command waits for the drag to
		          	// end.
		          	maxHumidity = progress;
		          	Main3Activity.maxHumidity = maxHumidity;
		          	humidityButton.setText(minHumidity+" - "+maxHumidity);
		        }
		        @Override	
		        public void onStartTrackingTouch(SeekBar seekBar) {
		        }
		        @Override
		        public void onStopTrackingTouch(SeekBar seekBar) {
					// Sends the full range only while humidity mode is on; otherwise the new max
					// is kept for the next time the humidity button is enabled.
					if (humidityActive) {
						Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetHum %" + minHumidity + "," + maxHumidity);	//Enviar comando
					}
		        }
		    });
			
			sbHumidityMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {		      
				@Override
		        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Example: min 25 with max 70 shows "25 - 70" on the humidity button.
					minHumidity = progress;
					Main3Activity.minHumidity = minHumidity;
					humidityButton.setText(minHumidity+" - "+maxHumidity);
		        }
		        @Override	
		        public void onStartTrackingTouch(SeekBar seekBar) {
		        }
		        @Override
		        public void onStopTrackingTouch(SeekBar seekBar) {
					if (humidityActive) {
						Main3Activity.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetHum %" + minHumidity + "," + maxHumidity);	//Enviar comando
					}
		        }
		    });
			// The static button fields keep pointing at this view's buttons until another view is
			// created.
			return v;
		}

	}
