/*
 * Shows a date picker dialog opened at the given calendar's date and reports the picked date to
 * the given listener. setArguments must be called before the dialog is created; otherwise it opens
 * at today with no listener.
 */
package puzzle.easyfuellog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
	
    DatePickerDialog.OnDateSetListener callBack;
    private Calendar mCalendar = Calendar.getInstance();
    
    public void setArguments(DatePickerDialog.OnDateSetListener listener,Calendar calendar) {
    	callBack=listener;
    	mCalendar=calendar;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), callBack,
    			mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH));
    }
}
