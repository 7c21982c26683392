/*
 * Lets the user enter or edit a cost entry (price, odometer, date and note) and saves it through
 * DbManager when Add is pressed. onCreate loads the unit preferences, labels the fields with the
 * chosen currency and distance unit, wires the buttons and then calls getArguments, which fills
 * the form from the launching intent. The odometer is shown in the user's distance unit but stored
 * in km, so it is converted once on load and again on save. mCalendar holds the chosen date and is
 * shared by the date button, the picker fragment and onDateSet.
 */
package puzzle.easyfuellog;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class AddCost extends FragmentActivity implements DatePickerDialog.OnDateSetListener {

    DbManager               manager;

    private Preferences     preferences;
    private TextView        tvOdometerPostfix;
    private TextView        tvPricePostfix;

    private EditText        etTotalPrice;
    private EditText        etOdometer;
    private EditText        etNote;

    private Button          btnDate;

    private int             mOdometer = 0;
    private float           mTotalPrice = 0.0f;
    private long            mDate = 0;
    private String          mNote = "";
    /**
     * Stays -1 unless getArguments reads an Id extra, and whatever it holds is passed to
     * addUpdateCostItem on save.
     */
    private int             mId = -1;

    /**
     * Starts at the current date and time. getArguments may replace it with the stored date, and
     * onDateSet with the picked day at midnight. Its millisecond time becomes the saved date.
     */
    private Calendar        mCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getActionBar().hide();

        manager = new DbManager(this);

        // Load preferences
        preferences = new Preferences(getApplicationContext());
        preferences.load();

        setContentView(R.layout.add_cost_layout);
        mCalendar = Calendar.getInstance();

        etTotalPrice = (EditText) findViewById(R.id.ceditPrice);
        etOdometer = (EditText) findViewById(R.id.ceditOdometer);
        etNote = (EditText) findViewById(R.id.ceditNote);

        tvPricePostfix = (TextView) findViewById(R.id.ctextPricePostfix);
        tvOdometerPostfix = (TextView) findViewById(R.id.ctextOdometerPostfix);

        // The preference values index the resource arrays directly, so each must stay within its
        // array's length.
        String tstr = getResources().getStringArray(R.array.currency_list)[preferences.getCurrency()];
        tvPricePostfix.setText(tstr);
        tstr = getResources().getStringArray(R.array.short_distance_units)[preferences.getDistance()];
        tvOdometerPostfix.setText(tstr);

        btnDate = (Button) findViewById(R.id.cbuttonDate);
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment();
                // The fragment gets this activity and the shared calendar, so a picked date comes
                // back through onDateSet.
                newFragment.setArguments(AddCost.this, mCalendar);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        Button btnOk = (Button) findViewById(R.id.btn_ac_Add);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the price is required. An empty odometer is stored as 0, and text that does
                // not parse as a number, such as a lone ".", saves nothing.
                if (etTotalPrice.getText().length() != 0) {
                    try {
                        if (etOdometer.getText().length() == 0) {
                            mOdometer = 0;
                        }
                        else {
                            mOdometer = Integer.valueOf(etOdometer.getText().toString());
                        }

                        mTotalPrice = Float.valueOf(etTotalPrice.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getApplicationContext(), "Price, Odometer must be numbers", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mNote = etNote.getText().toString();
                    // Convert to km
                    if (preferences.getDistance() != Helper.DISTANCE_KM) {
                        // Turns the entered value into km as a whole number, for example 100 /
                        // 0.621 = 161.03, which is saved as 161.
                        mOdometer = (int) Helper.round(mOdometer / 0.621f, 0);
                    }
                    // A date that was never picked keeps the time of day at which the activity
                    // opened.
                    mDate = mCalendar.getTimeInMillis();
                    manager.addUpdateCostItem(mId, mOdometer, mTotalPrice, mDate, mNote);
                    finish();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Price must be filled", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btn_ac_Cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Cancel saves nothing and returns RESULT_OK with an empty intent.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // Runs last because it writes into the views and the date button found above.
        getArguments();
    }

    private void getArguments() {
        Intent intent = this.getIntent();
        // An intent with no ATTR_ARGS extra falls back to WITH_ARGS and is read as an edit; only a
        // different value leaves the form empty with mId at -1. A missing Date extra becomes 0,
        // which is the epoch.
        if (intent.getIntExtra(Helper.ATTR_ARGS, Helper.WITH_ARGS) == Helper.WITH_ARGS) {

            mId = intent.getIntExtra("Id", -1);

            mOdometer = intent.getIntExtra("Odometer", 0);

            mTotalPrice = intent.getFloatExtra("TotalPrice", 0.0f);
            mDate = intent.getLongExtra("Date", 0);

            etNote.setText(intent.getStringExtra("Note"));

            etTotalPrice.setText(String.valueOf(mTotalPrice));
            if (preferences.getDistance() == Helper.DISTANCE_KM) {
                etOdometer.setText(String.valueOf(mOdometer));
            }
            else {
                // Shows the stored km value in the user's unit, for example 161 * 0.621 = 99.98,
                // which is shown as 100.
                etOdometer.setText(String.valueOf((int) Helper.round(mOdometer * 0.621f, 0)));
            }

            mCalendar.setTimeInMillis(mDate);
        }
        else {
            mId = -1;
        }
        // Calendar.MONTH counts from 0, hence the +1 for a month of 1 to 12 on the button.
        btnDate.setText(Helper.BuildDateString(mCalendar.get(Calendar.DAY_OF_MONTH),
                mCalendar.get(Calendar.MONTH) + 1,
                mCalendar.get(Calendar.YEAR)));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // The DatePicker month is also 0-based, which matches Calendar.set. Hours, minutes and
        // seconds are reset to 0.
        mCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        btnDate.setText(Helper.BuildDateString(mCalendar.get(Calendar.DAY_OF_MONTH),
                mCalendar.get(Calendar.MONTH) + 1,
                mCalendar.get(Calendar.YEAR)));
    }
}
