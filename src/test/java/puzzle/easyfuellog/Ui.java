/*
 * Test helpers that drive the app under Robolectric the way a user would and check what lands in
 * its database. Each step that posts work idles the main looper before returning, so callers can
 * read views or dialogs at once. pick relies on settle for the drawer's slide, and tap and
 * longPressAndAnswer read list rows built by row. threeFillUps seeds rows straight through
 * DbManager, and fillUpCount reads the total back.
 */
package puzzle.easyfuellog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What the tests do as a person would: start the app, pick drawer entries, type, tap and read. */
final class Ui {

    /**
     * setup() drives the activity through creation to resumed; idling then runs posted work, so
     * views are filled before a test reads them.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lets the drawer's slide run to its end: it moves only as frames are drawn. */
    static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Five rounds of 300 ms give 1.5 s of simulated time. The window must already have a size,
        // because createBitmap rejects a zero width or height.
        for (int frame = 0; frame < 5; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Opens the drawer and taps the entry at position, as a person would. */
    static void pick(MainActivity activity, int position) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        settle(activity);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The row view is built fresh from the adapter, and the position is passed again as the
        // id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        settle(activity);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    static void pickDate(Activity activity, int buttonId, int year, int month, int day) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This cast holds only if the button just opened a DatePickerDialog. Its updateDate takes
        // a zero-based month.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity editor(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a list row; the screen's startActivityForResult names the editor and its extras. */
    static Intent tap(MainActivity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // The id comes from the adapter, so listeners that look rows up by id see the real one.
        list.performItemClick(row(activity, listId, position), position, list.getAdapter().getItemId(position));
        // Robolectric hands over the recorded start, so a second tap yields the next intent. The
        // result is null if nothing was started.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    static void longPressAndAnswer(MainActivity activity, int listId, int button) {
        ListView list = (ListView) activity.findViewById(listId);
        // The listener is called directly with position and id 0, so only the first row can be
        // long-pressed.
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, listId, 0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message is checked before it is answered, so a different dialog fails the
        // test rather than being dismissed.
        assertEquals(activity.getString(R.string.delete_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Idling lets work posted by the tapped button finish before the caller looks at the list
        // or database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fill-ups at 1000, 1500 and 2000 km: 8 and 6 L/100km, 1.5, 1.6 and 1.4 a litre. */
    static void threeFillUps() {
        // Writing through DbManager skips the editor screens entirely.
        DbManager manager = new DbManager(RuntimeEnvironment.getApplication());
        manager.addUpdateFillUpItem(-1, 1000, 40f, 60f, 0);
        manager.addUpdateFillUpItem(-1, 1500, 30f, 48f, 0);
        manager.addUpdateFillUpItem(-1, 2000, 50f, 70f, 0);
    }

    static int fillUpCount() {
        Cursor c = new DbManager(RuntimeEnvironment.getApplication()).getFillUpsData(true);
        int n = c.getCount();
        // The cursor is closed before returning, since only its count is needed.
        c.close();
        return n;
    }
}
