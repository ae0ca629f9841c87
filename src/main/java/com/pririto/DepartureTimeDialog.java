package com.pririto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Dialog for choosing "depart now" or a departure/arrival date and time. A null selectedTime means
 * "now".
 */
public class DepartureTimeDialog extends DialogFragment {
	
	private DepatureTimeDialogListener listener;
	private Calendar selectedTime;
	// The spinner position confirmed with OK; the spinner itself is rebuilt at each opening.
	private int selectedPosition;
	private String[] promptPhrases = {"Depart Now", "Depart around","Arrive around"} ;
	
	private Spinner departArriveSpinner;
	private TimePicker timePicker;
	private DatePicker datePicker;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    View view = getActivity().getLayoutInflater().inflate(R.layout.departure_time_dialog, null);
	    
	    departArriveSpinner = (Spinner)view.findViewById(R.id.departArriveSpinner);
	    timePicker = (TimePicker)view.findViewById(R.id.timePicker);
	    datePicker = (DatePicker)view.findViewById(R.id.datePicker);
	    datePicker.setCalendarViewShown(false);
	    
	    // Spinner positions are fixed: 0 = now, 1 = depart around, 2 = arrive around. isDepart and
	    // getSelectionDescription depend on this order.
	    departArriveSpinner.setAdapter(new ArrayAdapter<String>(getActivity(),R.layout.default_spinner_textview_entry,promptPhrases));
	    departArriveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// "Depart Now" ignores the pickers, so they are disabled only at position 0.
				timePicker.setEnabled(position != 0);
				datePicker.setEnabled(position != 0);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
	    
	    // Get the min/max dates of the range for the date picker
	    try {
			datePicker.setMaxDate((new SimpleDateFormat("MM/dd/yyyy").parse("12/31/2099")).getTime());
			datePicker.setMinDate((new SimpleDateFormat("MM/dd/yyyy").parse("9/11/1972")).getTime());
		} catch (ParseException e) {
			// A parse failure only logs, and the picker then has no range limit.
			e.printStackTrace();
		}
	    
	    // Inside the anonymous listeners `this` is the click listener, so the fragment is captured
	    // here.
	    final DepartureTimeDialog thisDialog = this;
	    
	    builder.setView(view)
	           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // The picker values are copied before the listener runs, so the listener
	            	   // reads the updated time.
	            	   setSelectedTimeToDialog();
	            	   listener.onDialogPositiveClick(thisDialog);
	               }})
	           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        	   public void onClick(DialogInterface dialog, int id) {
	        		   listener.onDialogNegativeClick(thisDialog);
	        	   }});
	    
	    setDialogToSelectedTime();
	    
	    return builder.create();
	}
	
	private void setDialogToSelectedTime(){
		// The spinner shows the confirmed choice. With no stored time, the pickers show the
		// current moment.
		departArriveSpinner.setSelection(selectedPosition);
		if (selectedTime == null){
			selectedTime = Calendar.getInstance();
		}
		timePicker.setCurrentHour(selectedTime.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(selectedTime.get(Calendar.MINUTE));
		// Calendar.MONTH and DatePicker months are both zero-based, so no offset is needed (0 =
		// January).
		datePicker.updateDate(selectedTime.get(Calendar.YEAR), selectedTime.get(Calendar.MONTH), selectedTime.get(Calendar.DATE));
	}
	
	private void setSelectedTimeToDialog(){
		selectedPosition = departArriveSpinner.getSelectedItemPosition();
		if (selectedPosition == 0){
			// Clearing the time makes the next opening reset to "now".
			selectedTime = null;
		} else {
			if (selectedTime == null){
				selectedTime = Calendar.getInstance();
			}
			// Seconds and milliseconds keep whatever they were when this Calendar was created.
			selectedTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			selectedTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			selectedTime.set(Calendar.YEAR, datePicker.getYear());
			selectedTime.set(Calendar.MONTH, datePicker.getMonth());
			selectedTime.set(Calendar.DATE, datePicker.getDayOfMonth());
		}
	}
	
	public interface DepatureTimeDialogListener{
		public void onDialogPositiveClick(DepartureTimeDialog dialog);
		public void onDialogNegativeClick(DepartureTimeDialog dialog);
	}
	
	public DepatureTimeDialogListener getListener() {
		return listener;
	}

	public void setListener(DepatureTimeDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Never returns null. While "Depart Now" holds, each call gives the current moment.
	 */
	public Calendar getSelectedTime(){
		if (selectedTime == null || selectedPosition <= 0){
			return Calendar.getInstance();
		}
		return selectedTime;
	}

	public String getSelectionDescription(){
		// Instantiate a time formatter
		SimpleDateFormat timeDateFormat = new SimpleDateFormat("h:mm a 'on' MMM d");
		// A choice never confirmed, or confirmed with no selection, reads as "Depart Now".
		// Otherwise the result looks like "Depart around 5:07 PM on Mar 3".
		return (selectedPosition == AdapterView.INVALID_POSITION || selectedPosition == 0) ? promptPhrases[0] : promptPhrases[selectedPosition] + " " + timeDateFormat.format(getSelectedTime().getTime());
	}

	public boolean isDepart(){
		// Only index 2 ("Arrive around") counts as arriving. A dialog that was never confirmed
		// counts as departing.
		return selectedPosition != 2;
	}
}
