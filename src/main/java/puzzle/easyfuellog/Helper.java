/*
 * Holds the shared unit codes, keys and formatting helpers. The ATTR_ strings serve both as cursor
 * column names and as Intent extra keys, and the two static methods format dates and round floats
 * for display.
 */
package puzzle.easyfuellog;

import java.math.BigDecimal;

public class Helper {


    final static int WITHOUT_ARGS = 0;
    final static int WITH_ARGS = 1;
    final static int AMOUNT_LITRE = 0;
    final static int AMOUNT_GALLON_USA = 1;
    final static int AMOUNT_GALLON_UK = 2;
    final static int DISTANCE_KM = 0;
    final static int DISTANCE_MILES = 1;
    final static int CONSUMPTION_LITERS_100KM = 0;
    final static int CONSUMPTION_MPG_US = 1;
    final static int CONSUMPTION_MPG_UK = 2;
    final static String PREFSNAME = "EFLPrefs";

    final static String TAG = "pFuelLog";


    final static String ATTR_DBID = "Id";
    final static String ATTR_ARGS = "Args";
    final static String ATTR_LANGUAGE = "Language";
    final static String ATTR_AMOUNT = "Amount";
    final static String ATTR_AMOUNT_UNITS = "AmountUnits";
    final static String ATTR_DISTANCE_UNITS = "DistanceUnits";
    final static String ATTR_CONSUMPTION = "Consumption";
    final static String ATTR_DAY = "Day";
    final static String ATTR_MONTH = "Month";
    final static String ATTR_YEAR = "Year";
    final static String ATTR_CURRENCY = "Currency";
    final static String ATTR_ODOMETER = "Odometer";
    final static String ATTR_DATE = "Date";
    final static String ATTR_TOTALPRICE = "TotalPrice";
    final static String ATTR_FULL = "Full";
    final static String ATTR_NOTE = "Note";
    final static String ATTR_COLUMN_ID = "_id";

    /**
     * Pads day and month with a leading zero but not the year, so day 5 and month 3 begin the
     * string as 05/03/.
     */
    public static  String BuildDateString(int inDay, int inMonth, int inYear) {
        String outDateString;

        outDateString = "";
        if (inDay < 10)
            outDateString = outDateString  + "0";

        outDateString = outDateString  + String.valueOf(inDay)  + "/";

        if (inMonth < 10)
            outDateString = outDateString  + "0";

        outDateString = outDateString + String.valueOf(inMonth) + "/" + String.valueOf(inYear);

        return outDateString;
    }

  public static float round(float d, int decimalPlace) {
    // Going through Float.toString makes BigDecimal round the printed digits, so 2.345f is rounded
    // from 2.345 to 2.35 under HALF_UP. A decimalPlace of 0 gives a whole number, and the result
    // is converted back to float, so it may not be exact.
    BigDecimal bd = new BigDecimal(Float.toString(d));
    bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
    return bd.floatValue();
  }


}
