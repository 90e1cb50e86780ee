/*
 * Shows a date picker that opens on today's date and writes the chosen date into a TextView as
 * year-month-day, with the month and day padded to two digits. The caller must hand over the
 * target view through setInit before a date is picked, because onDateSet writes into it through
 * setText.
 */
package com.dalvavia.call2zconn;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class PickerDialogs extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	
	TextView textView;
	private DatePicker mDatePicker;
    /**
     * These placeholders are what setText writes if it runs before any date is picked:
     * "0000-00-00".
     */
    String years="0000";
    String days="00";
    String months="00";
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // Kept so getDatePicker can expose the picker. It stays null until onCreateDialog has run.
        mDatePicker = dialog.getDatePicker();
        return dialog;
	}
	
    public void setText() {
		textView.setText(years + "-" + months + "-" + days);
	}
	
	public void setInit(TextView text) {
		textView=text;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months count from zero, so one is added, and values below 10 get a leading
        // zero. For example, month 2 and day 5 become "03" and "05".
        int srcmo=month+1;
        String dmonths=Integer.toString(srcmo);
        String ddays=Integer.toString(day);
        if(srcmo<10)
        	dmonths="0"+Integer.toString(srcmo);
        	
        if(day<10)
            ddays="0"+Integer.toString(day);
        
        years=Integer.toString(year);
        months=dmonths;
        days=ddays;
        setText();
	}

    public DatePicker getDatePicker() {
        return mDatePicker;
    }
	
}
