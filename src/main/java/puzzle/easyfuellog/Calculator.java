package puzzle.easyfuellog;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Estimates the fuel cost of a trip from the average logged consumption and the last price per
 * unit of fuel, and redraws the total whenever a field is edited.
 */
public class Calculator extends Fragment {
	/**
	 * Static, so each onCreateView replaces these views for every instance of this fragment.
	 */
	static TextView tvConsumptionPostfix,tvDistancePostfix;		// postfixes for consumption and distance units
	static TextView tvPricePostfix,tvTotalPricePostfix;			// currency postfixes
	static TextView tvTotalPrice;								// calculated total price
	static EditText etConsumption;
	static EditText etPrice;
	static EditText etDistance;
	
	float fConsumption;
	float fPrice;
	/**
	 * Starts at 1 to match the "1" put into etDistance, so the first total covers one distance
	 * unit.
	 */
	float fDistance=1;
	
	TextWatcher etConsumptionWatcher;
	TextWatcher etPriceWatcher;
	TextWatcher etDistanceWatcher;
	
    Cursor cursor;
    DbManager manager;
    DBase mDB;
	private Preferences preferences;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.calculator_layout, container, false);
		
		manager = new DbManager(getActivity());
		preferences= new Preferences(getActivity().getApplicationContext());
		preferences.load();
		etConsumption=(EditText)rootView.findViewById(R.id.etConsumption);
		etPrice=(EditText)rootView.findViewById(R.id.etPrice);
		etDistance=(EditText)rootView.findViewById(R.id.etDistance);
		etDistance.setText("1");
		tvConsumptionPostfix=(TextView)rootView.findViewById(R.id.tvConsumptionPostfix);
		tvPricePostfix=(TextView)rootView.findViewById(R.id.tvPricePostfix);
		tvDistancePostfix=(TextView)rootView.findViewById(R.id.tvDistancePostfix);
		tvTotalPricePostfix=(TextView)rootView.findViewById(R.id.tvTotalPricePostfix);
		tvTotalPrice=(TextView)rootView.findViewById(R.id.tvTotalPrice);	
		String tstr=getResources().getStringArray(R.array.currency_list)[preferences.getCurrency()];
		tvPricePostfix.setText(tstr);
		tvTotalPricePostfix.setText(tstr);
		tstr=getResources().getStringArray(R.array.consumption_units)[preferences.getConsumption()];
		tvConsumptionPostfix.setText(tstr);
		tstr=getResources().getStringArray(R.array.short_distance_units)[preferences.getDistance()];
		tvDistancePostfix.setText(tstr);
		
		float prevAmount=0;
		int prevOdometer=0;
		cursor=manager.getFillUpsData(true);
		int sFillUpsTotal=cursor.getCount();				// total # of fillups
		if (sFillUpsTotal!=0){
			if (cursor.moveToFirst()){
				int amountCol=cursor.getColumnIndex("Amount");
				float amount=cursor.getFloat(amountCol);
				// Averaging needs more than two fillups. With fewer, the pair values stay unset
				// and no consumption is shown, as with none.
				if (sFillUpsTotal>2){
					prevAmount=amount;
					prevOdometer=cursor.getInt(cursor.getColumnIndex("Odometer")); 
				}
			    while (cursor.moveToNext()) {
					int nextAmountCol=cursor.getColumnIndex("Amount");
					float nextAmount=cursor.getFloat(nextAmountCol);
					if (sFillUpsTotal>2){
						float distance=(float)cursor.getInt(cursor.getColumnIndex("Odometer"))-prevOdometer;
						// Each interval divides the earlier fillup's amount by the distance to the
						// next one, e.g. 40 at odometer 1000, next at 1500: 40*100/500 = 8.
						float consumption = prevAmount*100/distance;		// per 100 distance units
						fConsumption+=consumption;
						prevAmount=nextAmount;
						prevOdometer=cursor.getInt(cursor.getColumnIndex("Odometer")); 
					}
				}
			}
			// average consumption
			
			if (sFillUpsTotal>2){
				// N fillups give N-1 intervals, e.g. 3 fillups: sum of 2 values / 2.
				fConsumption=fConsumption/(sFillUpsTotal-1);
			}
			else{
				fConsumption=0;
			}
			
			//get last fillup price per unit of fuel
			cursor.moveToLast();
			int totalPriceCol=cursor.getColumnIndex("TotalPrice");
			// Price per unit is the last row's TotalPrice over its Amount, e.g. 60 / 40 = 1.5.
			fPrice=cursor.getFloat(totalPriceCol);
			int lastAmountCol=cursor.getColumnIndex("Amount");
			fPrice=fPrice/cursor.getFloat(lastAmountCol);
			
			// units conversion
			if (preferences.getConsumption()!=Helper.CONSUMPTION_LITERS_100KM){
				if (preferences.getConsumption()==Helper.CONSUMPTION_MPG_UK){		// mpg (UK)
					if (fConsumption!=0) fConsumption=282/fConsumption;
					fPrice=fPrice*4.546f;					// price per Imperial Gallon
				}
				else{										// mpg (US)
					if (fConsumption!=0) fConsumption=235/fConsumption;
					fPrice=fPrice*3.785f;					// price per US gallon
				}
			}
		} // if fillups list is not empty
		cursor.close();
		
		// With no fillups, fPrice and fConsumption stay 0, so the fields and the total start at 0.
		// With one or two, the price is the last one, but fConsumption and the total stay 0.
		etPrice.setText(Float.toString(Helper.round(fPrice, 2)));
		etConsumption.setText(Float.toString(Helper.round(fConsumption, 2)));
		
		// Runs before any watcher is attached, so the setText calls above trigger no
		// recalculation.
		ShowResult();
		etConsumptionWatcher=new TextWatcher() {
	        public void afterTextChanged(Editable s) {
				// Empty text, or text that is no number yet such as a lone ".", is ignored and the
				// last parsed value is kept.
				if (s.toString().length()!=0){
					// All three watchers are detached while the value is read and the total
					// redrawn, then reattached, so none fires during the update.
					etConsumption.removeTextChangedListener(this);
					etPrice.removeTextChangedListener(etPriceWatcher);
					etDistance.removeTextChangedListener(etDistanceWatcher);
					try {fConsumption=Float.valueOf(s.toString()).floatValue();}
					catch (NumberFormatException e) {}
					ShowResult();
					etConsumption.addTextChangedListener(this);
					etPrice.addTextChangedListener(etPriceWatcher);
					etDistance.addTextChangedListener(etDistanceWatcher);
	        	}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		};
		
		etConsumption.addTextChangedListener(etConsumptionWatcher);
	
		etPriceWatcher=new TextWatcher() {
	        public void afterTextChanged(Editable s) {
				if (s.toString().length()!=0){
					etConsumption.removeTextChangedListener(etConsumptionWatcher);
					etPrice.removeTextChangedListener(this);
					etDistance.removeTextChangedListener(etDistanceWatcher);
	        		try {fPrice=Float.valueOf(s.toString()).floatValue();}
	        		catch (NumberFormatException e) {}
	        		ShowResult();
					etConsumption.addTextChangedListener(etConsumptionWatcher);
					etPrice.addTextChangedListener(this);
					etDistance.addTextChangedListener(etDistanceWatcher);
	        	}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		};
		
		etPrice.addTextChangedListener(etPriceWatcher);
	
		etDistanceWatcher=new TextWatcher() {
	        public void afterTextChanged(Editable s) {
				if (s.toString().length()!=0){
					etConsumption.removeTextChangedListener(etConsumptionWatcher);
					etPrice.removeTextChangedListener(etPriceWatcher);
					etDistance.removeTextChangedListener(this);
	        		try {fDistance=Float.valueOf(s.toString()).floatValue();}
	        		catch (NumberFormatException e) {}
	        		ShowResult();
					etConsumption.addTextChangedListener(etConsumptionWatcher);
					etPrice.addTextChangedListener(etPriceWatcher);
					etDistance.addTextChangedListener(this);
	        	}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		};
		
		etDistance.addTextChangedListener(etDistanceWatcher);	

		return rootView;
	} // onCreateView
	
	/**
	 * Converts the entered values to km and litres per 100 km, then writes the total, e.g. 100 mi
	 * at 8 per 100 and 1.5: 161.03 km, 12.88 l, 19.32.
	 */
	void ShowResult(){
		float tDist,tConsump;
		// conversion to km
		if (preferences.getDistance()==Helper.DISTANCE_MILES){
			// Distance index 1 is miles, at 0.621 mi per km. The result is rounded to 2 places
			// before use.
			tDist=Helper.round(fDistance/0.621f,2);			//  mi
		}	
		else{
			tDist=fDistance;
		}

		// consumption conversion to l per 100km; a consumption of 0 stays 0, so the total is 0
		if (preferences.getConsumption()!=Helper.CONSUMPTION_LITERS_100KM && fConsumption!=0){
			if (preferences.getConsumption()==Helper.CONSUMPTION_MPG_UK){		// mpg (UK)
				tConsump=282/fConsumption;
			}
			else{										// mpg (US)
				tConsump=235/fConsumption;
			}
		}
		else{
			tConsump=fConsumption;
		}
		
		// calculation of total litres used
		float totalLitres=tConsump/100*tDist;			// l
		
		// price per gallon converted to price per liter
		if (preferences.getConsumption()!=Helper.CONSUMPTION_LITERS_100KM){
			if (preferences.getConsumption()==Helper.CONSUMPTION_MPG_UK){		// per Imperial Gallon (UK)
				tvTotalPrice.setText(Float.toString(Helper.round((fPrice*totalLitres)/4.546f, 2)));
			}
			else{										// US gallon
				tvTotalPrice.setText(Float.toString(Helper.round((fPrice*totalLitres)/3.785f, 2)));
			}
		}
		else{
			tvTotalPrice.setText(Float.toString(Helper.round(fPrice*totalLitres, 2)));
		}

	}
	
}
