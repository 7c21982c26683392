/*
 * Shows the cost records in a list and lets the user edit or delete them. ReDraw queries the
 * costs, builds a fresh CostAdapter and sets it on the list. A tap sends the row's fields to
 * AddCost and redraws when it returns; a long press asks for confirmation, then deletes by row id
 * and redraws. The fragment keeps the current cursor open for the list and closes it on redraw and
 * on destroy.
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

public class Costs extends Fragment {
	ListView costsLV;
	Cursor cursor;
	CostAdapter adapter;
	/**
	 * Id of the row being edited, taken from the tapped row and reset to -1 after AddCost returns.
	 */
	static int editId;	// Id of cost to edit
	DbManager manager;
	private Preferences preferences;
	/**
	 * Holds the id from a long press until the dialog's OK handler reads it.
	 */
	int deleteId=0;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.costs_layout, container, false);
		costsLV = (ListView)rootView.findViewById(R.id.costListView);
		manager = new DbManager(getActivity());
		// load stored settings
		preferences= new Preferences(getActivity().getApplicationContext());
		preferences.load();
		
		// Must run after manager and preferences are set, as ReDraw uses both.
		ReDraw();
		costsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		// The item at a position is the cursor moved to that row, so the columns read
	    		// below belong to the tapped cost.
	    		Cursor c=(Cursor)parent.getItemAtPosition(position);
	    		editId=c.getInt(c.getColumnIndex("_id"));
	    		int modometer=c.getInt(c.getColumnIndex("Odometer"));
	    		String mnote=c.getString(c.getColumnIndex("Note"));
	    		float mtotalprice=c.getFloat(c.getColumnIndex("TotalPrice"));
	    		long mdate =c.getLong(c.getColumnIndex("Date"));
				Intent addCostIntent = new Intent(getActivity(),AddCost.class);
				addCostIntent.putExtra("Id",editId);
				addCostIntent.putExtra(Helper.ATTR_ARGS, Helper.WITH_ARGS);
				addCostIntent.putExtra("Odometer", modometer);
				addCostIntent.putExtra("Date", mdate);
				addCostIntent.putExtra("TotalPrice",mtotalprice);
				addCostIntent.putExtra("Note", mnote);
				// onActivityResult ignores the request and result codes, so the list redraws even
				// when AddCost is cancelled.
				startActivityForResult(addCostIntent, 1); 
			} // onItemClick
        }); // setOnItemClicklistener
		
		costsLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			 public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				 Cursor c=(Cursor)parent.getItemAtPosition(position);
				 // Returning true consumes the long press, so no tap is handled after it.
				 return ProceedDelDialog(c.getInt(c.getColumnIndex("_id")));
			} 
		}); //setOnItemLongClickListener
			
		return rootView;
	} // onCreateView
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	ReDraw();
    	editId=-1;
    }
    
    public void ReDraw(){
    	// The old cursor belongs to the adapter being replaced, so it is closed before the new
    	// query.
    	if (cursor != null) cursor.close();
    	cursor = manager.getCostsData(false);		// descend
		String[] from =new String[] {
				"Date", 
				"TotalPrice",
				"Note"};
    	adapter = new CostAdapter(
    			getActivity(), R.layout.cost_list_item,cursor, 
    			from,
    			new int[] {R.id.cliDate,R.id.cliCost,R.id.cliText},0);
    	
    	// The currency preference picks the postfix shown in every row.
    	adapter.setUnits(preferences.getCurrency());
    	
       	costsLV.setAdapter(adapter);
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
    
	void EMsg(String outStr){
		Toast.makeText(getActivity(), outStr, Toast.LENGTH_SHORT).show();
		Log.d("pFuelLog",outStr);
	}
	
    // proceed user answer
    private boolean ProceedDelDialog(int delid){
    	deleteId=delid;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.delete_message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// remove from DB
		    	manager.deleteCost(deleteId);
		    	ReDraw();
			}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
			});
		builder.show();
		return true;
	}
	
} // Class  Costs
