/*
 * Shows one figure, the average fuel consumption across the fill-ups cursor, with a unit label
 * chosen by Preferences. onCreateView walks consecutive rows, turning each earlier amount and the
 * odometer gap to the next row into a per-100 km value, averages these, and converts to mpg if
 * that unit is chosen. With fewer than three fill-ups it shows 0.
 */
package puzzle.easyfuellog;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StatsSimple extends Fragment
{
	DbManager	manager;
	Cursor		cursor;
	float       fConsumption;
	private Preferences preferences;
	
	/**
	 * Held as fields so that both the empty path and the normal path can fill them.
	 */
	TextView tvConsumption;
	TextView tvConsumptionPostfix;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
	{
	    View rootView = inflater.inflate(R.layout.statssimple_layout, container, false);
	    
	    manager = new DbManager( getActivity() ); 
		fConsumption = 0;	// the field outlives a view, so each view sums afresh
		preferences = new Preferences( getActivity().getApplicationContext() );
		preferences.load();

		cursor = manager.getFillUpsData( true );
		int nCnt = cursor.getCount();
		tvConsumptionPostfix = (TextView) rootView.findViewById(R.id.stat_main_AmountPostfix);
		tvConsumption = (TextView) rootView.findViewById(R.id.stat_main_Amount);
		
		if (0 == nCnt)
		{
			cursor.close();
			tvConsumption.setText(Float.toString( Helper.round(fConsumption, 2) ));
		    // The label is indexed by the consumption preference, so that value must be within the
		    // array's range.
		    tvConsumptionPostfix.setText(getResources().getStringArray(R.array.consumption_units)[preferences.getConsumption()]);
			return rootView;
		}
		
		float prevAmount = 0;				
		int prevOdometer = 0;
		if(cursor.moveToFirst())
		{
			int amountClm = cursor.getColumnIndex("Amount");
			float fAmount = cursor.getFloat(amountClm);
			// Intervals count only from three fill-ups on; with fewer, the sum stays 0.
			if (2 < nCnt)
			{
				prevAmount = fAmount;
				prevOdometer = cursor.getInt(cursor.getColumnIndex("Odometer"));
			}
			
			while(cursor.moveToNext())
			{
				amountClm = cursor.getColumnIndex("Amount");
				fAmount = cursor.getFloat(amountClm);
				
				if (2 < nCnt)
				{
					float fDistance = (float) cursor.getInt(cursor.getColumnIndex("Odometer")) - prevOdometer;
					// e.g. an earlier amount of 40 and a 500 km gap give 100*40/500 = 8.
					float fCons = 100*prevAmount/fDistance;
					fConsumption += fCons;
					prevAmount = fAmount;
					prevOdometer = cursor.getInt(cursor.getColumnIndex("Odometer"));
				}
			}
		}

		if (2 < nCnt) 
		{
			// n rows give n-1 intervals, one per value summed.
			fConsumption = fConsumption / (nCnt-1);
		}
		else 
		{
			// With one or two fill-ups there is no average, so 0 is shown unconverted, as with
			// none.
			fConsumption = 0;
		}
		// Checking the count again keeps 282 or 235 from being divided by the 0 set just above;
		// e.g. 235/8 = 29.4 US mpg.
		if (preferences.getConsumption() != Helper.CONSUMPTION_LITERS_100KM && 2 < nCnt) {
			// convert from L/100km to miles per gallon
			if (preferences.getConsumption() == Helper.CONSUMPTION_MPG_UK) fConsumption = 282/fConsumption;
			else fConsumption = 235/fConsumption;
		}	
		cursor.close();

		tvConsumption.setText(Float.toString( Helper.round(fConsumption, 2) ));
		tvConsumptionPostfix.setText(getResources().getStringArray(R.array.consumption_units)[preferences.getConsumption()]);
	
		return rootView;
	}
}
