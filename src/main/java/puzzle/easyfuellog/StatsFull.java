/*
 * Builds a statistics screen from the rows of the fill-ups cursor and the costs cursor that
 * DbManager returns. onCreateView makes one pass over the fill-ups to sum fuel and spend and to
 * track per-unit price extremes. From three fill-ups on, the same pass also records consumption
 * for each interval between rows. It then divides out the averages, converts to the units chosen
 * in Preferences and writes each figure with its unit label. A second cursor over costs is summed
 * on its own. The fields are working sums that onCreateView resets at its start.
 */
package puzzle.easyfuellog;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StatsFull extends Fragment
{
	DbManager	manager;
	Cursor		cursor;
	Preferences	preferences;

	float sAverageConsumption = 0;
	/**
	 * Minimum trackers start at 1000000 and maximum trackers at 0, so the first value compared
	 * replaces them.
	 */
	float sBestConsumption = 1000000;
	float sWorstConsumption = 0;
	float sAveragePrice = 0;
	float sMinimalPrice = 1000000;
	float sMaximalPrice = 0;
	float sTotalFuel = 0;
	float sTotalFuelCost = 0;
	/**
	 * Not reset with the others because it is reassigned from the row count on each call.
	 */
	int   sFillUpsTotal = 0;
	float sTotalCosts = 0;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
	{
	    View rootView = inflater.inflate(R.layout.statsfull_layout, container, false);
	    TextView tv;
	    manager = new DbManager( getActivity() );
		// The fields outlive a view, so each view starts its sums and extremes afresh.
		sAverageConsumption = 0; sBestConsumption = 1000000; sWorstConsumption = 0;
		sAveragePrice = 0; sMinimalPrice = 1000000; sMaximalPrice = 0;
		sTotalFuel = 0; sTotalFuelCost = 0; sTotalCosts = 0;
		preferences = new Preferences( getActivity().getApplicationContext() );
		preferences.load();

		// Preference values index straight into resource arrays, so each must lie within its
		// array's range.
		String currencyStr = getResources().getStringArray(R.array.currency_list)[preferences.getCurrency()];
		String amountStr = getResources().getStringArray(R.array.short_amount_units)[preferences.getAmount()];
		String consumptionStr = getResources().getStringArray(R.array.short_consumption_units)[preferences.getConsumption()];
		
		cursor = manager.getFillUpsData( true );
		sFillUpsTotal = cursor.getCount();
		
		if (0 == sFillUpsTotal) 
		{
			cursor.close();
			// With no fill-ups the layout is returned as inflated, and the costs total is never
			// computed or shown.
			return rootView;
		}
		tv = (TextView) rootView.findViewById(R.id.text_stats_TotalFillUps);
		tv.setText(Integer.toString( sFillUpsTotal ));


		// These carry the previous row across the loop, so each interval pairs a fill-up with the
		// row after it.
		float prevAmount = 0;				
		int prevOdometer = 0;
		if(cursor.moveToFirst())
		{
			int priceClm = cursor.getColumnIndex("TotalPrice");
			int amountClm = cursor.getColumnIndex("Amount");
			float fPrice = cursor.getFloat(priceClm);
			float fAmount = cursor.getFloat(amountClm);
			// Consumption needs at least three fill-ups; with one or two, no interval is ever
			// counted.
			if (2 < sFillUpsTotal)
			{
				prevAmount = fAmount;
				prevOdometer = cursor.getInt(cursor.getColumnIndex("Odometer"));
			}
			sTotalFuelCost += fPrice;
			sTotalFuel += fAmount;
			// Unit price is total price over amount, e.g. 60 / 40 = 1.5. The mean taken later is a
			// mean per fill-up, not total cost over total fuel.
			fPrice = fPrice / fAmount;
			sAveragePrice += fPrice;
			if (fPrice > sMaximalPrice) sMaximalPrice = fPrice;
			if (fPrice < sMinimalPrice) sMinimalPrice = fPrice;
			
			while(cursor.moveToNext())
			{
				priceClm = cursor.getColumnIndex("TotalPrice");
				amountClm = cursor.getColumnIndex("Amount");
				fPrice = cursor.getFloat(priceClm);
				fAmount = cursor.getFloat(amountClm);
				sTotalFuelCost += fPrice;
				sTotalFuel += fAmount;
				fPrice = fPrice / fAmount;
				sAveragePrice += fPrice;
				if (fPrice > sMaximalPrice) sMaximalPrice = fPrice;
				if (fPrice < sMinimalPrice) sMinimalPrice = fPrice;
				
				if (2 < sFillUpsTotal)
				{
					float fDistance = (float) cursor.getInt(cursor.getColumnIndex("Odometer")) - prevOdometer;
					// The earlier fill-up's amount is spread over the distance to this row: 40
					// with odometers 1000 then 1500 gives 100*40/500 = 8.
					float fConsumption = 100*prevAmount/fDistance;
					sAverageConsumption += fConsumption;
					if (fConsumption > sWorstConsumption) sWorstConsumption = fConsumption;
					if (fConsumption < sBestConsumption) sBestConsumption = fConsumption;
					// Shift only after the old values are used, so the next interval starts at
					// this row.
					prevAmount = fAmount;
					prevOdometer = cursor.getInt(cursor.getColumnIndex("Odometer"));
				}
			}
		}

		
		// n rows give n-1 intervals, so this divides by the number of consumption values summed.
		if (2 < sFillUpsTotal) {sAverageConsumption = sAverageConsumption / (sFillUpsTotal-1);}
		sAveragePrice = sAveragePrice / sFillUpsTotal;


		tv = (TextView) rootView.findViewById(R.id.text_stats_AveragePrice);
		tv.setText(Float.toString( Helper.round(sAveragePrice, 2) ));

		tv = (TextView) rootView.findViewById(R.id.text_stats_AveragePricePostfix);
		tv.setText(currencyStr);
		
		tv = (TextView) rootView.findViewById(R.id.text_stats_MinimalPrice);
		tv.setText(Float.toString( Helper.round(sMinimalPrice, 2) ));

		tv = (TextView) rootView.findViewById(R.id.text_stats_MinimalPricePostfix);
		tv.setText(currencyStr);

		tv = (TextView) rootView.findViewById(R.id.text_stats_MaximalPrice);
		tv.setText(Float.toString( Helper.round(sMaximalPrice, 2) ));

		tv = (TextView) rootView.findViewById(R.id.text_stats_MaximalPricePostfix);
		tv.setText(currencyStr);


		// convert from litres to the chosen gallons, e.g. 148 / 3.7854 = 39.1
		if (preferences.getAmount() != Helper.AMOUNT_LITRE) {
			// US gallon unless the UK gallon is chosen.
			float gal = 3.7854f;
			if (preferences.getAmount() == Helper.AMOUNT_GALLON_UK) {gal = 4.546f;}
			sTotalFuel = sTotalFuel / gal;
		}
		tv = (TextView) rootView.findViewById(R.id.text_stats_TotalFuel);
		tv.setText(Float.toString( Helper.round(sTotalFuel, 2) ));

		tv = (TextView) rootView.findViewById(R.id.text_stats_TotalFuelPostfix);
		tv.setText(amountStr);


		// Only fuel cost is shown here; other costs go to sTotalCosts below.
		tv = (TextView) rootView.findViewById(R.id.text_stats_TotalSpent);
		tv.setText(Float.toString( Helper.round(sTotalFuelCost, 2) ));

		tv = (TextView) rootView.findViewById(R.id.text_stats_TotalSpentPostfix);
		tv.setText(currencyStr);


		// Unit labels are set even when no consumption figures follow.
		tv = (TextView) rootView.findViewById(R.id.text_stats_AverageConsumptionPostfix);
		tv.setText(consumptionStr);

		tv = (TextView) rootView.findViewById(R.id.text_stats_BestConsumptionPostfix);
		tv.setText(consumptionStr);

		tv = (TextView) rootView.findViewById(R.id.text_stats_WorstConsumptionPostfix);
		tv.setText(consumptionStr);

		// With fewer than three fill-ups the consumption value views keep their layout text.
		if (2 < sFillUpsTotal)
		{
			// 235 or 282 divided by a value in L/100km gives US or UK mpg, e.g. 235/8 = 29.4. The
			// smallest L/100km becomes the largest mpg, so best and worst keep their meaning.
			if (preferences.getConsumption() != Helper.CONSUMPTION_LITERS_100KM) {
				// convert from L/100km to miles per gallon
				float mult = 235;
				if (preferences.getConsumption() == Helper.CONSUMPTION_MPG_UK) {mult = 282;}
				sAverageConsumption = mult/sAverageConsumption;
				sBestConsumption = mult/sBestConsumption;
				sWorstConsumption = mult/sWorstConsumption;
			}
			tv = (TextView) rootView.findViewById(R.id.text_stats_AverageConsumption);
			tv.setText(Float.toString( Helper.round(sAverageConsumption, 2) ));
					
			tv = (TextView) rootView.findViewById(R.id.text_stats_BestConsumption);
			tv.setText(Float.toString( Helper.round(sBestConsumption, 2) ));
					
			tv = (TextView) rootView.findViewById(R.id.text_stats_WorstConsumption);
			tv.setText(Float.toString( Helper.round(sWorstConsumption, 2) ));
		}
		cursor.close();


		// A plain total of TotalPrice; the do-while reads the row that moveToFirst reached before
		// advancing.
		cursor = manager.getCostsData( true );
		if(cursor.moveToFirst())
		{
			do
			{
				int priceClm = cursor.getColumnIndex("TotalPrice");
				sTotalCosts += cursor.getFloat(priceClm);
			}
			while(cursor.moveToNext());
		}

		// The total is shown in the view named for average costs; no division happens.
		tv = (TextView) rootView.findViewById(R.id.text_stats_AverageCosts);
		tv.setText(Float.toString( Helper.round(sTotalCosts, 2) ));

		tv = (TextView) rootView.findViewById(R.id.text_stats_AverageCostsPostfix);
		tv.setText(currencyStr);
		cursor.close();

		return rootView;
	}

}
