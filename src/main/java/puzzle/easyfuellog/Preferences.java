/*
 * Keeps the four unit and currency codes in memory and copies them to and from a private
 * SharedPreferences file named after this class. Callers create it, call load to read the stored
 * codes, use the getters and setters, and call save to write all four back. Nothing is read or
 * written until those calls.
 */
package puzzle.easyfuellog;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    /**
     * The file name is the class's simple name, Preferences, not Helper.PREFSNAME.
     */
    private static final String PREF_NAME = Preferences.class.getSimpleName();
    private static final String PREF_CURRENCY = "currency";
    private static final String PREF_DISTANCE = "distance";
    private static final String PREF_AMOUNT = "amount";
    private static final String PREF_CONSUMPTION = "consumption";
    private Context ctx;
    private int pCurrency;
    private int pDistance;
    private int pAmount;
    private int pConsumption;

    public Preferences(Context context) {

        this.ctx = context;
        pCurrency = Helper.AMOUNT_LITRE;
        pDistance = Helper.DISTANCE_KM;
        pAmount = Helper.AMOUNT_LITRE;
        pConsumption = Helper.CONSUMPTION_LITERS_100KM;

    }

    /**
     * Each putInt is followed by apply, which writes the editor's changes so far asynchronously.
     */
    public void save() {
        SharedPreferences.Editor ed;
        ed = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        ed.putInt(PREF_AMOUNT, this.pAmount);
        ed.apply();
        ed.putInt(PREF_DISTANCE, this.pDistance);
        ed.apply();
        ed.putInt(PREF_CURRENCY, this.pCurrency);
        ed.apply();
        ed.putInt(PREF_CONSUMPTION, this.pConsumption);
        ed.apply();

    }

    public void load() {
        SharedPreferences pr;
        pr = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, which is litres, kilometres, litres per 100 km and the first
        // currency entry.
        this.pCurrency = pr.getInt(PREF_CURRENCY, 0);
        this.pDistance = pr.getInt(PREF_DISTANCE, 0);
        this.pAmount = pr.getInt(PREF_AMOUNT, 0);
        this.pConsumption = pr.getInt(PREF_CONSUMPTION, 0);
    }


    public int getCurrency() {
        return pCurrency;
    }

    public void setCurrency(int pCurrency) {
        this.pCurrency = pCurrency;
    }

    public int getDistance() {
        return pDistance;
    }

    public void setDistance(int pDistance) {
        this.pDistance = pDistance;
    }

    public int getAmount() {
        return pAmount;
    }

    public void setAmount(int pAmount) {
        this.pAmount = pAmount;
    }

    public int getConsumption() {
        return pConsumption;
    }

    public void setConsumption(int pConsumption) {
        this.pConsumption = pConsumption;
    }
}
