/*
 * Robolectric tests of the main activity's opening state: a six-entry drawer, the Statistics
 * screen shown first, and its figures computed from the stored fill-ups and costs. They also cover
 * fewer than three fill-ups and the MPG and gallon units.
 */
package puzzle.easyfuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDrawerAndStatisticsFromTheLog() {
        Ui.threeFillUps();
        DbManager manager = new DbManager(RuntimeEnvironment.getApplication());
        manager.addUpdateCostItem(-1, 0, 25.5f, 0, "oil");

        MainActivity activity = Ui.start();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals("Fill-ups", ((NavDrawerItem) drawer.getAdapter().getItem(0)).getTitle());
        assertEquals("Statistics", activity.getActionBar().getTitle());

        // intervals 40/500 and 30/500 per 100 km
        assertEquals("7.0", Ui.text(activity, R.id.stat_main_Amount));
        assertEquals("L/100km", Ui.text(activity, R.id.stat_main_AmountPostfix));
        assertEquals("3", Ui.text(activity, R.id.text_stats_TotalFillUps));
        assertEquals("1.5", Ui.text(activity, R.id.text_stats_AveragePrice));
        assertEquals("1.4", Ui.text(activity, R.id.text_stats_MinimalPrice));
        assertEquals("1.6", Ui.text(activity, R.id.text_stats_MaximalPrice));
        assertEquals("120.0", Ui.text(activity, R.id.text_stats_TotalFuel));
        assertEquals("178.0", Ui.text(activity, R.id.text_stats_TotalSpent));
        assertEquals("7.0", Ui.text(activity, R.id.text_stats_AverageConsumption));
        // The best is the lower interval, 30 L over 500 km = 6.0, and the worst is 40 L over 500
        // km = 8.0.
        assertEquals("6.0", Ui.text(activity, R.id.text_stats_BestConsumption));
        assertEquals("8.0", Ui.text(activity, R.id.text_stats_WorstConsumption));
        // The single 25.5 oil cost makes up the whole average.
        assertEquals("25.5", Ui.text(activity, R.id.text_stats_AverageCosts));

        // a new Statistics screen reads the log again
        manager.addUpdateFillUpItem(-1, 2500, 40f, 60f, 0);
        Ui.pick(activity, 3);
        assertEquals("Statistics", activity.getActionBar().getTitle());
        // The fourth fill-up, added after the first screen was built, appears once Statistics is
        // opened again.
        assertEquals("4", Ui.text(activity, R.id.text_stats_TotalFillUps));

        Ui.pick(activity, 5);
        // Index 5 finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statisticsWithFewFillUpsKeepTheirDefaults() {
        MainActivity activity = Ui.start();
        assertEquals("0.0", Ui.text(activity, R.id.stat_main_Amount));
        assertEquals("0", Ui.text(activity, R.id.text_stats_TotalFillUps));

        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setConsumption(Helper.CONSUMPTION_MPG_US);
        preferences.setAmount(Helper.AMOUNT_GALLON_UK);
        preferences.save();
        DbManager manager = new DbManager(RuntimeEnvironment.getApplication());
        manager.addUpdateFillUpItem(-1, 1000, 40f, 60f, 0);
        manager.addUpdateFillUpItem(-1, 1500, 30f, 48f, 0);
        activity = Ui.start();
        // one or two fill-ups give no average, as none do
        assertEquals("0.0", Ui.text(activity, R.id.stat_main_Amount));
        assertEquals("2", Ui.text(activity, R.id.text_stats_TotalFillUps));
        // 70 L in UK gallons
        assertEquals("15.4", Ui.text(activity, R.id.text_stats_TotalFuel));
        assertEquals("gal UK", Ui.text(activity, R.id.text_stats_TotalFuelPostfix));
        // The average consumption field shows 0 without a decimal, unlike the main figure's 0.0.
        assertEquals("0", Ui.text(activity, R.id.text_stats_AverageConsumption));
        // With no costs, the average costs stay at 0.0.
        assertEquals("0.0", Ui.text(activity, R.id.text_stats_AverageCosts));
    }

    @Test
    public void statisticsInMpgTurnBestAndWorstAroundAndFuelIsInGallons() {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setConsumption(Helper.CONSUMPTION_MPG_UK);
        preferences.setAmount(Helper.AMOUNT_GALLON_USA);
        preferences.save();
        Ui.threeFillUps();

        MainActivity activity = Ui.start();
        assertEquals("40.29", Ui.text(activity, R.id.stat_main_Amount));
        assertEquals("MPG (UK)", Ui.text(activity, R.id.stat_main_AmountPostfix));
        // The average is converted from 7.0 L/100km; it is not the mean of 47.0 and 35.25, which
        // would be 41.13.
        assertEquals("40.29", Ui.text(activity, R.id.text_stats_AverageConsumption));
        // In MPG a higher number is better, so the best comes from the 6.0 L/100km interval and
        // the worst from 8.0: 47.0 / 35.25 = 8 / 6.
        assertEquals("47.0", Ui.text(activity, R.id.text_stats_BestConsumption));
        assertEquals("35.25", Ui.text(activity, R.id.text_stats_WorstConsumption));
        // This postfix lacks the parentheses of the main figure's MPG (UK).
        assertEquals("MPG UK", Ui.text(activity, R.id.text_stats_BestConsumptionPostfix));
        // 120 L in US gallons
        assertEquals("31.7", Ui.text(activity, R.id.text_stats_TotalFuel));
        assertEquals("gal US", Ui.text(activity, R.id.text_stats_TotalFuelPostfix));
    }
}
