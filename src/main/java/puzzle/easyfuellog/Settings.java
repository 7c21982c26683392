/*
 * Settings screen that lists seven rows: four unit choices (currency, distance, amount,
 * consumption), each showing its current value read from Preferences, then import, export and an
 * info row. Tapping a unit row opens a single-choice dialog with the stored index preselected. On
 * OK the chosen index is written back, saved, and the list is rebuilt so the new label shows. The
 * import and export rows call static DBase methods, and the info row opens a centered text dialog.
 * The type_id and pos_tmp fields carry the picker's state from opening until OK.
 */
package puzzle.easyfuellog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class Settings extends Fragment {
	
	
	/**
	 * Indexed 0 to 6 by UpdateSettings, so the settings_list array needs at least seven entries or
	 * building the list throws.
	 */
	private String[] SettingsTitles;
	SimpleAdapter adapter;
	/**
	 * Rebuilt in full on each UpdateSettings call; row order here is what the click listener's
	 * positions refer to.
	 */
	private static ArrayList<HashMap<String, Object>> settingsList;
	
	private ListView lvSettings;
	private Preferences preferences;
	/**
	 * Which picker is open, 0 to 3 in the row order. The OK handler reads it to pick the setter,
	 * so it is set before the dialog is shown.
	 */
	private int type_id = 0;
	/**
	 * Index currently selected in the open picker; it stays pending until OK is pressed.
	 */
	private int pos_tmp = 0;
	
	
	public Settings()
	{
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.settings_layout,
				container, false);
		
		SettingsTitles = getResources().getStringArray(R.array.settings_list);
		lvSettings = (ListView)rootView.findViewById(R.id.lvSettings);
		preferences = new Preferences(getActivity().getApplicationContext());
		
		// Must run after SettingsTitles, lvSettings and preferences are assigned above, because it
		// uses all three.
		UpdateSettings();
		
		
		
		// Listeners
		lvSettings.setOnItemClickListener(new SettingsItemClickListener());
		
		return rootView;
	}

	private void UpdateSettings()
	{
		// Reloads first so the rows reflect the most recent save, including the one just made from
		// the picker.
		preferences.load();
		//adding to Settings List
 		settingsList = new ArrayList<HashMap<String, Object>>();	
        HashMap<String, Object> hm;
        
        hm = new HashMap<String, Object>();
        hm.put("sTitle", SettingsTitles[0] );
        // The stored preference is used directly as an array index; for example, a stored currency
        // of 2 shows the third entry of currency_list.
        hm.put("sUnit", getResources().getStringArray(R.array.currency_list)[preferences.getCurrency()]);
        settingsList.add(hm);
        
        hm = new HashMap<String, Object>();
        hm.put("sTitle", SettingsTitles[1] );
        // The label comes from short_distance_units, but the picker lists distance_units, so both
        // arrays must keep their entries in the same order for a chosen index to display
        // correctly.
        hm.put("sUnit", getResources().getStringArray(R.array.short_distance_units)[preferences.getDistance()]);
        settingsList.add(hm);
        
        hm = new HashMap<String, Object>();
        hm.put("sTitle", SettingsTitles[2] );
        hm.put("sUnit", getResources().getStringArray(R.array.short_amount_units)[preferences.getAmount()]);        
        settingsList.add(hm);
		
        hm = new HashMap<String, Object>();
        hm.put("sTitle", SettingsTitles[3] );
        hm.put("sUnit", getResources().getStringArray(R.array.consumption_units)[preferences.getConsumption()]);        
        settingsList.add(hm);
        
		hm = new HashMap<String, Object>();
        hm.put("sTitle", SettingsTitles[4] );
        // The action rows have no value to show, so their unit text is a single space.
        hm.put("sUnit", " ");        
        settingsList.add(hm);
        
		hm = new HashMap<String, Object>();
        hm.put("sTitle", SettingsTitles[5] );
        hm.put("sUnit", " ");        
        settingsList.add(hm);

		hm = new HashMap<String, Object>();
        hm.put("sTitle", SettingsTitles[6] );
        hm.put("sUnit", " ");        
        settingsList.add(hm);
        


        // Each key fills the matching view ID in the same order: sTitle goes to the title view,
        // sUnit to the units view.
        String[] from = { "sTitle", "sUnit" };
        adapter = new SimpleAdapter(getActivity(), settingsList, R.layout.settings_list_item, from, 
        				new int[] {R.id.tVSettingsTitle, R.id.tvSettingsUnits});
        // A new adapter replaces the previous one on each rebuild, rather than the old list being
        // changed in place.
        lvSettings.setAdapter(adapter );

        adapter.notifyDataSetChanged();
        
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private class SettingsItemClickListener implements AdapterView.OnItemClickListener {
		@Override
	    public void onItemClick(AdapterView<?> parent, final View view,
	            int position, long id) {

			// Positions follow the row order built in UpdateSettings, so rows 0 to 3 are the unit
			// pickers.
			switch(position)
			{
			case 0:
			case 1:
			case 2:
			case 3:			
				{
				ShowSettingsPickerDialog(position);
		        break;
				}
			case 4:
				DBase.importDB();
				break;
			case 5:
				DBase.exportDB();
				break;
			case 6:
			{
				ShowSimpleDialog(getResources().getString(R.string.info_string));
		        break;
			}
			
			
        	default:
        		EMsg( SettingsTitles[position] );
			}
			
		    }
		}
	
	/**
	 * Returns false without showing anything for a type outside 0 to 3, and true once the dialog
	 * is shown.
	 */
	private boolean ShowSettingsPickerDialog(int type)
	{
	       
	       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	       int pos = 0;
	       type_id = type;
	       switch(type_id)
	       {
	       case 0:
	    	   pos = preferences.getCurrency();
	    	   break;
	       case 1:
	    	   pos = preferences.getDistance();
	    	   break;
	       case 2:
	    	   pos = preferences.getAmount();
	    	   break;
	       case 3:
	    	   pos = preferences.getConsumption();
	    	   break;
	       default:
	    	   return false;
	    	   
	       }
	       // start from the current value so OK without a new choice keeps it
	       pos_tmp = pos;
	       String[] titles = getResources().getStringArray(R.array.picker_titles_list);
	       int[] names = {R.array.currency_list,
	    		   		  R.array.distance_units,
	    		   		  R.array.amount_units,
	    		   		  R.array.consumption_units};
	       
	       // titles and names are both indexed by type_id, so picker_titles_list needs four
	       // entries in the same order as names.
	       builder.setTitle( titles[type_id] ).
	               setSingleChoiceItems(names[type_id], pos, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       
	                	   // Tapping an item only records the index. Nothing is stored until OK.
	                	   pos_tmp = id;
	                   }
	               }
	               
	               ).
	               setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	
	                	   switch(type_id)
	                	   {
	                	   case 0:
	                           preferences.setCurrency(pos_tmp);
	                           break;
	                	   case 1:
	                           preferences.setDistance(pos_tmp);
	                           break;
	                	   case 2:
	                           preferences.setAmount(pos_tmp);
	                           break;
	                	   case 3:
	                           preferences.setConsumption(pos_tmp);
	                           break;
	                	   default:
	                	   
	                	   }
	                       // Setters only change the loaded values; save() persists them before
	                       // the list reloads them.
	                       preferences.save(); 
	                       UpdateSettings();
	                       
	                   }
	               })
	               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	                   // Cancel leaves preferences untouched, and the pending pos_tmp is simply
	                   // dropped.
	                   public void onClick(DialogInterface dialog, int id) {
	                       
	                   }
	               });
	       
	       builder.show();
	       
		return true;		
	}
	
	private boolean ShowSimpleDialog(String toShow)
	{
	    // The TextView is built in code so the message can be centered, with 8 px padding and 18
	    // sp text.
	    TextView msg = new TextView(getActivity());
	    msg.setText(toShow);
	    msg.setPadding(8, 8, 8, 8);
	    msg.setGravity(Gravity.CENTER);
	    msg.setTextSize(18);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setView(msg)
	           .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   // User clicked OK button
	               }
	           });
	    
	    builder.show();
	    
	    return true;
	}
		

	
	/**
	 * Shows a short toast and also logs the same text at debug level under the tag pFuelLog.
	 */
	void EMsg(String outStr)
	{
		Toast.makeText(getActivity(), outStr, Toast.LENGTH_SHORT).show();
		Log.d("pFuelLog", outStr);			
	}
	
}
