/*
 * Robolectric tests of the fill-up list and the AddFillUp editor. The editor keeps amount, price
 * and total price consistent: it recomputes the total from amount and price, and the amount from
 * total and price. Saving requires filled, numeric fields, stores amounts in litres and odometers
 * in kilometres, and keeps a stored total through an unchanged edit. The list is checked after an
 * add, an edit and a confirmed delete.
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
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FillUpTest {

    private final DbManager manager = new DbManager(RuntimeEnvironment.getApplication());

    @Test
    public void addFromTheActionBarFillsTotalsAndListsTheFillUp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Without any screen being chosen, the add action opens the fill-up editor.
        shadowOf(main).clickMenuItem(R.id.action_add);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddFillUp.class.getName(), intent.getComponent().getClassName());
        controller.pause().stop();

        Activity add = Ui.editor(AddFillUp.class, intent);
        assertEquals("", Ui.text(add, R.id.editAmount));
        Ui.type(add, R.id.editAmount, "40");
        Ui.type(add, R.id.editPrice, "1.559");
        // Typing the amount and then the price fills the total: 40 × 1.559 = 62.36.
        assertEquals("62.36", Ui.text(add, R.id.editTotalPrice));
        Ui.type(add, R.id.editTotalPrice, "77.95");
        // Editing the total recomputes the amount instead: 77.95 / 1.559 = 50.0.
        assertEquals("50.0", Ui.text(add, R.id.editAmount));
        Ui.type(add, R.id.editOdometer, "12345");
        Ui.pickDate(add, R.id.buttonDate, 2024, Calendar.MARCH, 5);
        assertEquals("05/03/2024", Ui.text(add, R.id.buttonDate));
        add.findViewById(R.id.btn_af_Add).performClick();
        // A valid save finishes the editor.
        assertTrue(add.isFinishing());

        controller.restart().resume();
        // Idling lets main's resume work finish before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fill-ups", main.getActionBar().getTitle());
        View row = Ui.row(main, R.id.fillUpListView, 0);
        assertEquals("12345", Ui.cell(row, R.id.fliOdometer));
        assertEquals("05/03/2024", Ui.cell(row, R.id.fliDate));
        assertEquals("77.95", Ui.cell(row, R.id.fliCost));
        assertEquals("50.0", Ui.cell(row, R.id.fliFuel));
        assertEquals("L", Ui.cell(row, R.id.fliPostfix1));
        // With no unit chosen, the row shows L and UAH.
        assertEquals("UAH", Ui.cell(row, R.id.fliPostfix2));
    }

    @Test
    public void saveWithAnEmptyOrNonNumericFieldStoresNothing() {
        Intent intent = new Intent().putExtra(Helper.ATTR_ARGS, Helper.WITHOUT_ARGS);
        Activity add = Ui.editor(AddFillUp.class, intent);
        Ui.type(add, R.id.editAmount, "40");
        Ui.type(add, R.id.editPrice, "1.5");
        add.findViewById(R.id.btn_af_Add).performClick();
        // A missing odometer refuses the save even though amount and price are present.
        assertEquals("Amount, Price, Odometer must be filled", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Nothing is stored while a save is refused.
        assertEquals(0, Ui.fillUpCount());

        // a lone "." is no number yet and leaves the total; a cleared total is refused
        Ui.type(add, R.id.editAmount, ".");
        // 60.0 is the earlier 40 × 1.5, left in place.
        assertEquals("60.0", Ui.text(add, R.id.editTotalPrice));
        Ui.type(add, R.id.editOdometer, "1000");
        Ui.type(add, R.id.editTotalPrice, "");
        add.findViewById(R.id.btn_af_Add).performClick();
        // Once the odometer is filled, the "." amount and the cleared total reach the number
        // check, which also refuses the save.
        assertEquals("Amount, Total price, Odometer must be numbers", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, Ui.fillUpCount());
    }

    @Test
    public void editingWithoutChangesKeepsTheStoredTotal() {
        manager.addUpdateFillUpItem(-1, 1000, 40f, 62.36f, 0);
        MainActivity main = Ui.start();
        Ui.pick(main, 0);
        Activity edit = Ui.editor(AddFillUp.class, Ui.tap(main, R.id.fillUpListView, 0));
        // The price shown is 62.36 / 40 = 1.559, rounded to 1.56.
        assertEquals("1.56", Ui.text(edit, R.id.editPrice));
        assertEquals("62.36", Ui.text(edit, R.id.editTotalPrice));
        edit.findViewById(R.id.btn_af_Add).performClick();
        Cursor c = manager.getFillUpsData(true);
        c.moveToFirst();
        // An unchanged save must keep 62.36; recomputing the total from the shown 1.56 would give
        // 62.4.
        assertEquals(62.36f, c.getFloat(c.getColumnIndex("TotalPrice")), 0.001f);
        c.close();
    }

    @Test
    public void tapEditsTheRowItOpened() {
        manager.addUpdateFillUpItem(-1, 1000, 40f, 60f, 0);
        manager.addUpdateFillUpItem(-1, 2000, 30f, 48f, 0);
        MainActivity main = Ui.start();
        Ui.pick(main, 0);

        // the list is newest first: row 1 is the odometer 1000 fill-up
        Intent intent = Ui.tap(main, R.id.fillUpListView, 1);
        Activity edit = Ui.editor(AddFillUp.class, intent);
        assertEquals("1000", Ui.text(edit, R.id.editOdometer));
        assertEquals("40.0", Ui.text(edit, R.id.editAmount));
        // The price is derived from the stored amount and total: 60 / 40 = 1.5.
        assertEquals("1.5", Ui.text(edit, R.id.editPrice));
        assertEquals("60.0", Ui.text(edit, R.id.editTotalPrice));
        Ui.type(edit, R.id.editOdometer, "1100");
        edit.findViewById(R.id.btn_af_Add).performClick();

        // Delivers RESULT_OK to main for the editor it started, so the list reloads.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Ui.fillUpCount());
        assertEquals("1100", Ui.cell(Ui.row(main, R.id.fillUpListView, 1), R.id.fliOdometer));
        // Raising 1000 to 1100 keeps the row below the 2000 one.
        assertEquals("2000", Ui.cell(Ui.row(main, R.id.fillUpListView, 0), R.id.fliOdometer));
    }

    @Test
    public void longPressDeletesOnlyAfterOk() {
        manager.addUpdateFillUpItem(-1, 1000, 40f, 60f, 0);
        MainActivity main = Ui.start();
        Ui.pick(main, 0);
        // a low-memory signal leaves the shown list readable
        main.onLowMemory();

        Ui.longPressAndAnswer(main, R.id.fillUpListView, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Ui.fillUpCount());
        Ui.longPressAndAnswer(main, R.id.fillUpListView, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Ui.fillUpCount());
        // The adapter must drop the row as well, not just the database.
        assertEquals(0, ((ListView) main.findViewById(R.id.fillUpListView)).getAdapter().getCount());
    }

    @Test
    public void gallonsAndMilesAreStoredAsLitresAndKm() {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setAmount(Helper.AMOUNT_GALLON_USA);
        preferences.setDistance(Helper.DISTANCE_MILES);
        preferences.save();
        Intent intent = new Intent().putExtra(Helper.ATTR_ARGS, Helper.WITHOUT_ARGS);
        Activity add = Ui.editor(AddFillUp.class, intent);
        // The editor labels its fields with the chosen units.
        assertEquals("gal US", Ui.text(add, R.id.textFuelPostfix));
        assertEquals("mi", Ui.text(add, R.id.textOdometerPostfix));
        Ui.type(add, R.id.editAmount, "10");
        Ui.type(add, R.id.editPrice, "4");
        Ui.type(add, R.id.editOdometer, "100");
        add.findViewById(R.id.btn_af_Add).performClick();

        preferences.setAmount(Helper.AMOUNT_GALLON_UK);
        preferences.save();
        // The same intent opens a second, fresh editor under UK gallons.
        add = Ui.editor(AddFillUp.class, intent);
        Ui.type(add, R.id.editAmount, "10");
        Ui.type(add, R.id.editPrice, "5");
        Ui.type(add, R.id.editOdometer, "200");
        add.findViewById(R.id.btn_af_Add).performClick();

        Cursor c = manager.getFillUpsData(true);
        c.moveToFirst();
        // 100 mi × 1.6103 gives 161 km, and 10 US gal × 3.785 gives 37.85 L. With true, the cursor
        // yields this row first.
        assertEquals(161, c.getInt(c.getColumnIndex("Odometer")));
        assertEquals(37.85f, c.getFloat(c.getColumnIndex("Amount")), 0.001f);
        c.moveToNext();
        assertEquals(322, c.getInt(c.getColumnIndex("Odometer")));
        // 200 mi gives 322 km, and 10 UK gal × 4.546 gives 45.46 L.
        assertEquals(45.46f, c.getFloat(c.getColumnIndex("Amount")), 0.001f);
        c.close();

        MainActivity main = Ui.start();
        Ui.pick(main, 0);
        View row = Ui.row(main, R.id.fillUpListView, 0);
        assertEquals("200", Ui.cell(row, R.id.fliOdometer));
        assertEquals("10.0", Ui.cell(row, R.id.fliFuel));
        // Stored litres are shown back in the current unit: 45.46 L is 10.0 UK gallons.
        assertEquals("gal UK", Ui.cell(row, R.id.fliPostfix1));
    }
}
