/*
 * Shows the fill-up records in a list and lets the user edit or delete them. ReDraw fetches a
 * fresh Cursor from DbManager and binds it through FillUpAdapter, using the unit codes loaded from
 * Preferences. A tap copies the row's fields into an Intent for AddFillUp, and a long press asks
 * for confirmation before deleting. When the editor returns, onActivityResult redraws the list.
 * The current Cursor is kept in a field so each redraw and onDestroy can close it.
 */
package puzzle.easyfuellog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

public class FillUp extends Fragment  {
    ListView fillUpLV;
    /**
     * Holds the database id of the row being edited; -1 is the same "new record" value DbManager
     * uses.
     */
    int editId;
    /**
     * Id of the row a delete dialog is open for; the OK callback reads it from here rather than
     * from the long-press arguments.
     */
    int deleteId = 0;
    DbManager manager;
    Cursor cursor;
    private Preferences preferences;
    FillUpAdapter adapter;



    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fillup_layout, container, false);
        fillUpLV = (ListView)rootView.findViewById(R.id.fillUpListView);
        manager = new DbManager(getActivity());
        preferences = new Preferences(getActivity().getApplicationContext());
        // Preferences are loaded before the first ReDraw because the adapter takes its units from
        // them.
        preferences.load();
        ReDraw();

        fillUpLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor)parent.getItemAtPosition(position);
                // The row's id and values travel as extras with ATTR_ARGS set to WITH_ARGS, unlike
                // the add action in MainActivity, which sends WITHOUT_ARGS and no values.
                editId = c.getInt(c.getColumnIndex(Helper.ATTR_COLUMN_ID));
                int modometer = c.getInt(c.getColumnIndex(Helper.ATTR_ODOMETER));
                float mamount = c.getFloat(c.getColumnIndex(Helper.ATTR_AMOUNT));
                float mtotalprice = c.getFloat(c.getColumnIndex(Helper.ATTR_TOTALPRICE));
                long mdate = c.getLong(c.getColumnIndex(Helper.ATTR_DATE));
                Intent addFillUpIntent = new Intent(getActivity(), AddFillUp.class);
                addFillUpIntent.putExtra(Helper.ATTR_DBID, editId);
                addFillUpIntent.putExtra(Helper.ATTR_ARGS, Helper.WITH_ARGS);
                addFillUpIntent.putExtra(Helper.ATTR_ODOMETER, modometer);
                addFillUpIntent.putExtra(Helper.ATTR_DATE, mdate);
                addFillUpIntent.putExtra(Helper.ATTR_TOTALPRICE, mtotalprice);
                addFillUpIntent.putExtra(Helper.ATTR_AMOUNT, mamount);
                startActivityForResult(addFillUpIntent, 1);
            }
        });

        fillUpLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor)parent.getItemAtPosition(position);
                // Returning true (ProceedDelDialog always does) marks the long press as consumed,
                // so the tap handler does not also fire.
                return ProceedDelDialog(c.getInt(c.getColumnIndex(Helper.ATTR_COLUMN_ID)));
            }
        });
        return rootView;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request and result code, so the list is reloaded even when the editor was
        // cancelled; editId then goes back to -1.
        ReDraw();
        editId = -1;
    }

    public void ReDraw() {

        // The old Cursor is closed before the new one replaces it, and the adapter built below
        // takes over the new Cursor.
        if(cursor != null) {
            cursor.close();
        }
        cursor = manager.getFillUpsData(false);
        // Columns in from map by position onto the view ids below, e.g. Odometer onto fliOdometer,
        // though FillUpAdapter.bindView fills these views itself.
        String[] from = new String[] {Helper.ATTR_ODOMETER, Helper.ATTR_DATE, Helper.ATTR_TOTALPRICE, Helper.ATTR_AMOUNT};
        adapter = new FillUpAdapter(
                getActivity(),
                R.layout.fillup_list_item,
                cursor,
                from,
                new int[]{R.id.fliOdometer, R.id.fliDate, R.id.fliCost, R.id.fliFuel},
                0);
        // Units must be set before the list is attached, as bindView reads them for every row.
        adapter.setUnits(preferences.getAmount(),
                preferences.getCurrency(),
                preferences.getConsumption(),
                preferences.getDistance());
        fillUpLV.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // While the view exists its list reads this cursor; onDestroy closes it.
        if (getView() == null) cursor.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cursor.close();
    }

    void EMsg(String outStr) {
        Toast.makeText(getActivity(), outStr, Toast.LENGTH_SHORT).show();
        Log.d(Helper.TAG, outStr);
    }


    private boolean ProceedDelDialog(int delid) {
        deleteId = delid;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes by the saved deleteId and reloads so the removed row disappears;
                        // Cancel does nothing.
                        manager.deleteFillUp(deleteId);
                        ReDraw();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create and show the AlertDialog
        builder.show();
        return true;
    }

}
