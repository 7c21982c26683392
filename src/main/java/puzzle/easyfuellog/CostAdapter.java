/*
 * Fills each row of the cost list from a cursor row: the currency postfix chosen by setUnits, the
 * date, the total price and the note. bindView overrides the column mapping given to the
 * constructor and sets each view itself, skipping any view the row layout lacks.
 */
package puzzle.easyfuellog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Calendar;

public class CostAdapter  extends SimpleCursorAdapter {

	/**
	 * Index into the currency_list array; it is 0 until setUnits is called, so it must be a valid
	 * index there.
	 */
	private int currency=0;	
	private Context ctx;
	
    public CostAdapter( Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        ctx = context;
    }

    public void setUnits(int cur){
    	currency=cur;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	
    	TextView dateView = (TextView) view.findViewById(R.id.cliDate);
    	TextView costView = (TextView) view.findViewById(R.id.cliCost);
    	TextView noteView = (TextView) view.findViewById(R.id.cliText);
    	TextView currencyView = (TextView) view.findViewById(R.id.cliPostfix1);
    	
    	if (currencyView != null) {
			String tstr=ctx.getResources().getStringArray(R.array.currency_list)[currency];
    		currencyView.setText(tstr);
    	}
    	
    	if (dateView != null) {
    		int nCol = cursor.getColumnIndex("Date");
			long longDate=cursor.getLong(nCol);
        	// date is stored in milliseconds
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(longDate);
        	int mYear = c.get(Calendar.YEAR);
        	// Calendar months count from 0, so adding 1 gives 1 for January.
        	int mMonth = c.get(Calendar.MONTH)+1;
        	int mDay = c.get(Calendar.DAY_OF_MONTH);

			String tstr=Helper.BuildDateString(mDay, mMonth, mYear);
    		dateView.setText(tstr);
    	}
    	
    	if (costView != null) {
    		int nCol = cursor.getColumnIndex("TotalPrice");
			// Shows the stored float as is, so 12.5 appears as 12.5, not 12.50.
			String tstr=Float.toString(cursor.getFloat(nCol));
    		costView.setText(tstr);
    	}
    	
    	if (noteView != null) {
    		int nCol = cursor.getColumnIndex("Note");
			String tstr=cursor.getString(nCol);
    		noteView.setText(tstr);
    	}    	
    }
}
