/*
 * Formats each fill-up row for the list, converting stored values into the units chosen in
 * Preferences. FillUp calls setUnits after construction, and bindView then reads those codes for
 * every row. The odometer is shown in kilometres or converted to miles, the fuel amount in litres
 * or converted to US or UK gallons, and the date as day/month/year. The total price is shown
 * unchanged, with a currency label taken from a resource array. Any view missing from the row
 * layout is skipped.
 */
package puzzle.easyfuellog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Calendar;

public class FillUpAdapter extends SimpleCursorAdapter {
    private Context ctx;
    private int currency;
    private int distance;
    private int amount;

    public FillUpAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // Codes start at 0, which means litres, kilometres and the first entry of each label array
        // until setUnits is called.
        currency = 0;
        distance = 0;
        amount = 0; 
        ctx = context;
    }



    public void setUnits(int amount, int currency, int consumption, int distance ){
        this.amount = amount;
        this.currency = currency;
        this.distance = distance;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int nCol;
        TextView  odometerView = (TextView) view.findViewById(R.id.fliOdometer);
        TextView  dateView = (TextView) view.findViewById(R.id.fliDate);
        TextView  costView = (TextView) view.findViewById(R.id.fliCost);
        TextView  amountView = (TextView) view.findViewById(R.id.fliFuel);
        TextView  amountUnitView = (TextView) view.findViewById(R.id.fliPostfix1);
        TextView  currencyView = (TextView) view.findViewById(R.id.fliPostfix2);

        if(amountUnitView != null) {
            // The amount and currency codes index resource arrays and must stay within their lengths.
            String tstr = ctx.getResources().getStringArray(R.array.short_amount_units)[amount];
            amountUnitView.setText(tstr);
        }

        if(currencyView != null) {
            String tstr = ctx.getResources().getStringArray(R.array.currency_list)[currency];
            currencyView.setText(tstr);
        }

        if(odometerView != null) {
            nCol = cursor.getColumnIndex(Helper.ATTR_ODOMETER);

            String tstr;

            // Any distance code other than DISTANCE_KM converts km to miles and rounds to whole
            // units, e.g. 10000 * 0.621 = 6210.
            if(distance == Helper.DISTANCE_KM) {
               tstr = Integer.toString(cursor.getInt(nCol));
            } else{
               tstr = Integer.toString((int)Helper.round(cursor.getInt(nCol) * 0.621f, 0));
            }
            odometerView.setText(tstr);
        }

        if(dateView != null) {
            int dateCol;
            long   longDate;
            int   mYear;
            int   mMonth;
            int   mDay;

            dateCol = cursor.getColumnIndex(Helper.ATTR_DATE);
            longDate = cursor.getLong(dateCol);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(longDate);
            mYear = c.get(Calendar.YEAR);
            // Calendar months run from 0, hence the +1; the date is read in the device's default
            // time zone.
            mMonth = c.get(Calendar.MONTH) + 1;
            mDay = c.get(Calendar.DAY_OF_MONTH);
            String tstr = Helper.BuildDateString(mDay, mMonth, mYear);
            dateView.setText(tstr);
        }

        if(costView != null) {
            nCol = cursor.getColumnIndex(Helper.ATTR_TOTALPRICE);
            String tstr = Float.toString(cursor.getFloat(nCol));
            costView.setText(tstr);
        }

        if(amountView != null) {
            nCol = cursor.getColumnIndex(Helper.ATTR_AMOUNT);
            String tstr;

            // Litres are shown as stored. Otherwise the value is divided by 4.546 for UK gallons
            // or 3.7854 for any other code and rounded to two places, e.g. 45 / 3.7854 = 11.8878
            // gives 11.89.
            if(amount == Helper.AMOUNT_LITRE) {
                tstr = Float.toString(cursor.getFloat(nCol));
            } else{
            float gal;

                if(amount == Helper.AMOUNT_GALLON_UK)
                    gal = 4.546f;
                else
                    gal = 3.7854f;

                tstr = Float.toString(Helper.round(cursor.getFloat(nCol) / gal, 2));
            }
            amountView.setText(tstr);
        }
    }




}
