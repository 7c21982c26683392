/*
 * Robolectric tests of the costs screen and the AddCost editor. They cover adding through the
 * action bar, editing by tap, deleting by long press with confirmation, validation of price and
 * odometer, and storing miles as kilometres. Each test seeds rows through DbManager, drives the
 * activities, and then checks both the list rows and the stored cursor.
 */
package puzzle.easyfuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CostsTest {

    private final DbManager manager = new DbManager(RuntimeEnvironment.getApplication());

    /**
     * Positions the cursor on its first row so a column can be read straight away.
     */
    private Cursor costs() {
        Cursor c = manager.getCostsData(false);
        c.moveToFirst();
        return c;
    }

    @Test
    public void addFromTheCostsScreenListsNewestFirst() {
        manager.addUpdateCostItem(-1, 500, 10f, 0, "wash");
        // setup() runs the activity through create, start and resume, so its menu and list exist.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Ui.pick(main, 1);
        MenuItem addItem = shadowOf(main).getOptionsMenu().findItem(R.id.action_add);
        // The add action's icon follows the chosen screen; on costs it is the cost icon.
        assertEquals(R.drawable.icost, shadowOf(addItem.getIcon()).getCreatedFromResId());
        shadowOf(main).clickMenuItem(R.id.action_add);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddCost.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping main mimics it going to the background while the editor is in
        // front. The restart and resume below bring it back, and the list then shows the new row.
        controller.pause().stop();

        Activity add = Ui.editor(AddCost.class, intent);
        // A new cost starts with an empty price.
        assertEquals("", Ui.text(add, R.id.ceditPrice));
        Ui.type(add, R.id.ceditPrice, "120.5");
        Ui.type(add, R.id.ceditOdometer, "15000");
        Ui.type(add, R.id.ceditNote, "tyres");
        Ui.pickDate(add, R.id.cbuttonDate, 2024, Calendar.JUNE, 1);
        // The date button shows day, month and year in that order.
        assertEquals("01/06/2024", Ui.text(add, R.id.cbuttonDate));
        add.findViewById(R.id.btn_ac_Add).performClick();
        assertTrue(add.isFinishing());

        controller.restart().resume();
        // Idling the main looper runs the work the resume posted before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Costs", main.getActionBar().getTitle());
        View row = Ui.row(main, R.id.costListView, 0);
        assertEquals("01/06/2024", Ui.cell(row, R.id.cliDate));
        assertEquals("120.5", Ui.cell(row, R.id.cliCost));
        assertEquals("UAH", Ui.cell(row, R.id.cliPostfix1));
        assertEquals("tyres", Ui.cell(row, R.id.cliText));
        // wash, which was added first, sorts below the new row.
        assertEquals("wash", Ui.cell(Ui.row(main, R.id.costListView, 1), R.id.cliText));
    }

    @Test
    public void afterRotationTheAddActionStillOpensTheCostEditor() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.pick(controller.get(), 1);
        // recreate() destroys and rebuilds the activity, as on rotation. The costs screen must
        // survive this, so that the add action still targets AddCost.
        MainActivity main = controller.recreate().get();
        shadowOf(main).clickMenuItem(R.id.action_add);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddCost.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void priceIsRequiredAndAnEmptyOdometerIsZero() {
        Intent intent = new Intent().putExtra(Helper.ATTR_ARGS, Helper.WITHOUT_ARGS);
        Activity add = Ui.editor(AddCost.class, intent);
        Ui.type(add, R.id.ceditOdometer, "100");
        add.findViewById(R.id.btn_ac_Add).performClick();
        // The price check comes before the number check, so a missing price is reported first.
        assertEquals("Price must be filled", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // A refused save writes nothing and leaves the editor open.
        assertEquals(0, costs().getCount());
        // a lone "." is no number
        Ui.type(add, R.id.ceditPrice, ".");
        add.findViewById(R.id.btn_ac_Add).performClick();
        assertEquals("Price, Odometer must be numbers", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        Ui.type(add, R.id.ceditOdometer, "");
        Ui.type(add, R.id.ceditPrice, "9.99");
        add.findViewById(R.id.btn_ac_Add).performClick();
        Cursor c = costs();
        assertEquals(1, c.getCount());
        // A cleared odometer is saved as 0 instead of being refused.
        assertEquals(0, c.getInt(c.getColumnIndex("Odometer")));
        c.close();
    }

    @Test
    public void tapEditsTheRowItOpened() {
        manager.addUpdateCostItem(-1, 700, 30f, 1000L, "older");
        manager.addUpdateCostItem(-1, 900, 50f, 2000L, "newer");
        MainActivity main = Ui.start();
        Ui.pick(main, 1);

        // Row 1 is the older cost, since rows are listed newest first.
        Intent intent = Ui.tap(main, R.id.costListView, 1);
        Activity edit = Ui.editor(AddCost.class, intent);
        assertEquals("30.0", Ui.text(edit, R.id.ceditPrice));
        assertEquals("700", Ui.text(edit, R.id.ceditOdometer));
        assertEquals("older", Ui.text(edit, R.id.ceditNote));
        Ui.type(edit, R.id.ceditNote, "oil change");
        edit.findViewById(R.id.btn_ac_Add).performClick();

        // Hands main the editor's RESULT_OK for the intent it started, which makes main reload the
        // list.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, costs().getCount());
        assertEquals("oil change", Ui.cell(Ui.row(main, R.id.costListView, 1), R.id.cliText));
        // The edit changed the tapped row in place: there are still two rows, and newer is
        // untouched at row 0.
        assertEquals("newer", Ui.cell(Ui.row(main, R.id.costListView, 0), R.id.cliText));
    }

    @Test
    public void longPressDeletesOnlyAfterOk() {
        manager.addUpdateCostItem(-1, 700, 30f, 1000L, "parking");
        MainActivity main = Ui.start();
        Ui.pick(main, 1);
        // a low-memory signal leaves the shown list readable
        main.onLowMemory();

        Ui.longPressAndAnswer(main, R.id.costListView, DialogInterface.BUTTON_NEGATIVE);
        // Answering with the negative button keeps the row.
        assertEquals(1, costs().getCount());
        Ui.longPressAndAnswer(main, R.id.costListView, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, costs().getCount());
    }

    @Test
    public void milesAreStoredAsKmAndShownBackInMiles() {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setDistance(Helper.DISTANCE_MILES);
        preferences.save();
        Activity add = Ui.editor(AddCost.class, new Intent().putExtra(Helper.ATTR_ARGS, Helper.WITHOUT_ARGS));
        assertEquals("mi", Ui.text(add, R.id.ctextOdometerPostfix));
        Ui.type(add, R.id.ceditPrice, "20");
        Ui.type(add, R.id.ceditOdometer, "100");
        add.findViewById(R.id.btn_ac_Add).performClick();
        Cursor c = costs();
        // 100 mi × 1.6103 = 161.03 km, which is stored as the integer 161.
        assertEquals(161, c.getInt(c.getColumnIndex("Odometer")));
        c.close();

        MainActivity main = Ui.start();
        Ui.pick(main, 1);
        Activity edit = Ui.editor(AddCost.class, Ui.tap(main, R.id.costListView, 0));
        // 161 km / 1.6103 = 99.98 mi, which is shown as 100.
        assertEquals("100", Ui.text(edit, R.id.ceditOdometer));
    }
}
