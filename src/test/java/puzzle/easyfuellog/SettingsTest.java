/*
 * Robolectric tests of the settings screen, a list in which rows 0 to 3 pick the currency,
 * distance, amount and consumption units in dialogs. Rows 4 and 5 import and export the database
 * file, and row 6 shows an info dialog. Unit choices are checked both in Preferences and in later
 * screens, and export and import are checked by round-tripping a deleted row.
 */
package puzzle.easyfuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final DbManager manager = new DbManager(app);

    /**
     * Gives the host a device's layout: DBase looks for the database under
     * Environment.getDataDirectory() (ANDROID_DATA, set by surefire), while Robolectric keeps it
     * in a folder of its own.
     */
    @Before
    public void linkDeviceDataFolder() throws Exception {
        // The folder holding the test database is created so that the link below has a target.
        Path databases = app.getDatabasePath("fuellog.db").getParentFile().toPath();
        Files.createDirectories(databases);
        Path link = new File(Environment.getDataDirectory(), "data/puzzle.easyfuellog/databases").toPath();
        Files.createDirectories(link.getParent());
        // createSymbolicLink refuses an existing path, so a link left by an earlier test is
        // removed first.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, databases);
    }

    private MainActivity openSettings() {
        MainActivity main = Ui.start();
        Ui.pick(main, 4);
        assertEquals("Settings", main.getActionBar().getTitle());
        return main;
    }

    private static void tapRow(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.lvSettings);
        // Clicks the row as a user would, passing the position also as the id. Idling then lets
        // posted work finish before dialogs or toasts are checked.
        list.performItemClick(Ui.row(main, R.id.lvSettings, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String unit(MainActivity main, int position) {
        return Ui.cell(Ui.row(main, R.id.lvSettings, position), R.id.tvSettingsUnits);
    }

    /** Opens a unit row's picker, checks it starts on the current value, picks choice, answers. */
    private static void choose(MainActivity main, int row, int current, int choice, int button) {
        tapRow(main, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The picker opens with the saved value checked, which is how the earlier save of row 3 is
        // confirmed.
        assertEquals(current, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(choice);
        // The positive button saves the picked item; the negative one leaves the setting as it
        // was.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachUnitRowSavesItsChoiceAndCancelKeepsIt() {
        MainActivity main = openSettings();
        assertEquals("UAH", unit(main, 0));
        choose(main, 0, 0, 2, DialogInterface.BUTTON_POSITIVE);
        choose(main, 1, 0, 1, DialogInterface.BUTTON_POSITIVE);
        choose(main, 2, 0, 2, DialogInterface.BUTTON_POSITIVE);
        choose(main, 3, 0, 1, DialogInterface.BUTTON_POSITIVE);
        // Row 3 reopens on 1, the choice just saved, and the cancelled 2 must not stick.
        choose(main, 3, 1, 2, DialogInterface.BUTTON_NEGATIVE);

        Preferences preferences = new Preferences(app);
        preferences.load();
        // The currency is stored as the picked index, 2, which is shown as EUR.
        assertEquals(2, preferences.getCurrency());
        assertEquals(Helper.DISTANCE_MILES, preferences.getDistance());
        assertEquals(Helper.AMOUNT_GALLON_UK, preferences.getAmount());
        assertEquals(Helper.CONSUMPTION_MPG_US, preferences.getConsumption());
        assertEquals("EUR", unit(main, 0));
        assertEquals("mi", unit(main, 1));
        assertEquals("gal UK", unit(main, 2));
        assertEquals("MPG (US)", unit(main, 3));
    }

    @Test
    public void chosenUnitsReachTheFillUpList() {
        manager.addUpdateFillUpItem(-1, 16100, 37.854f, 60f, 0);
        MainActivity main = openSettings();
        choose(main, 1, 0, 1, DialogInterface.BUTTON_POSITIVE);
        choose(main, 2, 0, 1, DialogInterface.BUTTON_POSITIVE);

        Ui.pick(main, 0);
        View row = Ui.row(main, R.id.fillUpListView, 0);
        // 16100 km / 1.6103 = 9998 mi and 37.854 L = 10.0 US gallons, so the list follows the new
        // choices in the same activity.
        assertEquals("9998", Ui.cell(row, R.id.fliOdometer));
        assertEquals("10.0", Ui.cell(row, R.id.fliFuel));
        assertEquals("gal US", Ui.cell(row, R.id.fliPostfix1));
    }

    @Test
    public void exportThenImportBringsADeletedRowBack() {
        manager.addUpdateFillUpItem(-1, 1000, 40f, 60f, 0);
        MainActivity main = openSettings();
        tapRow(main, 5);
        // Row 5 exports, and the copy lands in EFLBackup under external storage.
        assertEquals("database exported to: //EFLBackup//fuellog.db", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "EFLBackup/fuellog.db").isFile());

        Cursor c = manager.getFillUpsData(true);
        c.moveToFirst();
        manager.deleteFillUp(c.getLong(c.getColumnIndex("_id")));
        c.close();
        assertEquals(0, Ui.fillUpCount());

        // Row 4 imports the exported file over the current database, which restores the deleted
        // row.
        tapRow(main, 4);
        assertEquals("database imported...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Ui.fillUpCount());
    }

    @Test
    public void importWithoutABackupKeepsTheData() {
        manager.addUpdateFillUpItem(-1, 1000, 40f, 60f, 0);
        MainActivity main = openSettings();
        tapRow(main, 4);
        // With no backup file the import fails and the existing row stays.
        assertEquals("database import error...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Ui.fillUpCount());
    }

    @Test
    public void infoRowShowsTheInfoText() {
        MainActivity main = openSettings();
        tapRow(main, 6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a TextView holding info_string.
        assertEquals(main.getString(R.string.info_string), ((TextView) shadowOf(dialog).getView()).getText().toString());
    }
}
