package puzzle.easyfuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void pick(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsDrawerAndStatisticsFromTheLog() {
        DbManager manager = new DbManager(RuntimeEnvironment.getApplication());
        manager.addUpdateFillUpItem(-1, 1000, 40f, 60f, 0);
        manager.addUpdateFillUpItem(-1, 1500, 30f, 48f, 0);
        manager.addUpdateFillUpItem(-1, 2000, 50f, 70f, 0);
        manager.addUpdateCostItem(-1, 0, 25.5f, 0, "oil");

        MainActivity activity = start();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals("Fill-ups", ((NavDrawerItem) drawer.getAdapter().getItem(0)).getTitle());
        assertEquals("Statistics", activity.getActionBar().getTitle());

        // intervals 40/500 and 30/500 per 100 km
        assertEquals("7.0", text(activity, R.id.stat_main_Amount));
        assertEquals("L/100km", text(activity, R.id.stat_main_AmountPostfix));
        assertEquals("3", text(activity, R.id.text_stats_TotalFillUps));
        assertEquals("1.5", text(activity, R.id.text_stats_AveragePrice));
        assertEquals("1.4", text(activity, R.id.text_stats_MinimalPrice));
        assertEquals("1.6", text(activity, R.id.text_stats_MaximalPrice));
        assertEquals("120.0", text(activity, R.id.text_stats_TotalFuel));
        assertEquals("178.0", text(activity, R.id.text_stats_TotalSpent));
        assertEquals("7.0", text(activity, R.id.text_stats_AverageConsumption));
        assertEquals("6.0", text(activity, R.id.text_stats_BestConsumption));
        assertEquals("8.0", text(activity, R.id.text_stats_WorstConsumption));
        assertEquals("25.5", text(activity, R.id.text_stats_AverageCosts));

        // a new Statistics screen reads the log again
        manager.addUpdateFillUpItem(-1, 2500, 40f, 60f, 0);
        pick(activity, 3);
        assertEquals("Statistics", activity.getActionBar().getTitle());
        assertEquals("4", text(activity, R.id.text_stats_TotalFillUps));

        pick(activity, 5);
        assertTrue(activity.isFinishing());
    }
}
