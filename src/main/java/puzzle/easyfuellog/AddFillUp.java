/*
 * Lets the user enter or edit a fill-up (fuel amount, unit price, total price, odometer and date)
 * and saves the amount, total, odometer and date through DbManager. Three TextWatchers keep
 * amount, unit price and total in step: editing the amount or the unit price recomputes the total,
 * and editing the total recomputes the amount. The amount is shown in the user's volume unit and
 * the odometer in the user's distance unit. Both are converted to litres and km on save, and back
 * again when getArguments loads an existing entry from the launching intent. onCreate attaches the
 * watchers before getArguments runs, and getArguments then works around their effect on the total
 * field.
 */
package puzzle.easyfuellog;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class AddFillUp extends FragmentActivity implements DatePickerDialog.OnDateSetListener {

    DbManager           manager;

    private Preferences preferences;
    private TextView    tvAmountPostfix;
    private TextView    tvPricePostfix;
    private TextView    tvTotalPricePostfix;
    private TextView    tvOdometerPostfix;

    private EditText    etAmount;
    private EditText    etPrice;
    private EditText    etTotalPrice;
    private EditText    etOdometer;

    /**
     * Each watcher is kept in a field so the other two can remove and re-add it while they write
     * into its field.
     */
    TextWatcher         etAmountWatcher;
    TextWatcher         etPriceWatcher;
    TextWatcher         etTotalPriceWatcher;

    private Button      btnDate;

    ListView            fillUpLV;

    private int         mOdometer = 0;
    /**
     * Read from the intent as litres and turned into the display unit in getArguments. On save it
     * is parsed in the display unit and turned into litres before it goes to DbManager.
     */
    private float       mAmount = 0.0f;
    private float       mTotalPrice = 0.0f;
    private long        mDate = 0;
    /**
     * Stays -1 unless getArguments reads an Id extra, and it is passed to addUpdateFillUpItem on
     * save.
     */
    private int         mId = -1;

    /**
     * Shared with the picker fragment and updated by onDateSet; its millisecond time becomes the
     * saved date.
     */
    private Calendar    mCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getActionBar().hide();

        manager = new DbManager(this);

        // Load preferences
        preferences = new Preferences(getApplicationContext());
        preferences.load();

        setContentView(R.layout.add_fillup_layout);
        mCalendar = Calendar.getInstance();

        etAmount = (EditText) findViewById(R.id.editAmount);
        etPrice = (EditText) findViewById(R.id.editPrice);
        etTotalPrice = (EditText) findViewById(R.id.editTotalPrice);
        etOdometer = (EditText) findViewById(R.id.editOdometer);

        tvAmountPostfix = (TextView) findViewById(R.id.textFuelPostfix);
        tvPricePostfix = (TextView) findViewById(R.id.textPricePostfix);
        tvTotalPricePostfix = (TextView) findViewById(R.id.textTotalPricePostfix);
        tvOdometerPostfix = (TextView) findViewById(R.id.textOdometerPostfix);

        String tstr = getResources().getStringArray(R.array.currency_list)[preferences.getCurrency()];
        tvPricePostfix.setText(tstr);
        tvTotalPricePostfix.setText(tstr);
        tstr = getResources().getStringArray(R.array.short_distance_units)[preferences.getDistance()];
        tvOdometerPostfix.setText(tstr);
        // Each preference value indexes its resource array directly.
        tstr = getResources().getStringArray(R.array.short_amount_units)[preferences.getAmount()];
        tvAmountPostfix.setText(tstr);

        // The watchers detach each other while updating a field so they do not trigger one another
        etAmountWatcher = new TextWatcher() {
            // Sets the total to amount times unit price, rounded to 2 places, for example 40 *
            // 1.56 = 62.4. An empty unit price leaves the total alone.
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing a field leaves the others untouched, and so does text that is not a
                // float yet, such as a lone ".".
                if (s.toString().length() != 0) {
                    // Without this, setting the total would fire the total watcher, which would
                    // rewrite the amount as total / price, for example 62.4 / 1.56 = 40.0, over
                    // the text the user is typing.
                    etAmount.removeTextChangedListener(this);
                    etPrice.removeTextChangedListener(etPriceWatcher);
                    etTotalPrice.removeTextChangedListener(etTotalPriceWatcher);

                    try {
                        float val = Float.valueOf(s.toString());
                        if (etPrice.getText().length() != 0) {
                            float corval = Float.valueOf(etPrice.getText().toString());
                            val *= corval;
                            etTotalPrice.setText(Float.toString(Helper.round(val, 2)));
                        }
                    } catch (NumberFormatException e) {
                        // not a number yet, such as a lone "."
                    }

                    // Re-added after the catch, so a failed parse still leaves every watcher
                    // attached.
                    etAmount.addTextChangedListener(this);
                    etPrice.addTextChangedListener(etPriceWatcher);
                    etTotalPrice.addTextChangedListener(etTotalPriceWatcher);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        etAmount.addTextChangedListener(etAmountWatcher);

        etPriceWatcher = new TextWatcher() {
            // Works like the amount watcher with the roles swapped: unit price times amount gives
            // the total, and an empty amount leaves the total alone.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    etAmount.removeTextChangedListener(etAmountWatcher);
                    etPrice.removeTextChangedListener(this);
                    etTotalPrice.removeTextChangedListener(etTotalPriceWatcher);

                    try {
                        float val = Float.valueOf(s.toString());
                        if (etAmount.getText().length() != 0) {
                            float corval = Float.valueOf(etAmount.getText().toString());
                            val *= corval;
                            etTotalPrice.setText(Float.toString(Helper.round(val, 2)));
                        }
                    } catch (NumberFormatException e) {
                        // not a number yet, such as a lone "."
                    }

                    etAmount.addTextChangedListener(etAmountWatcher);
                    etPrice.addTextChangedListener(this);
                    etTotalPrice.addTextChangedListener(etTotalPriceWatcher);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        etPrice.addTextChangedListener(etPriceWatcher);

        etTotalPriceWatcher = new TextWatcher() {
            // Derives the amount as total / unit price, rounded to 2 places, for example 62.36 /
            // 1.56 = 39.97. Only the amount is rewritten; the unit price the user typed is kept.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    etAmount.removeTextChangedListener(etAmountWatcher);
                    etPrice.removeTextChangedListener(etPriceWatcher);
                    etTotalPrice.removeTextChangedListener(this);

                    try {
                        float val = Float.valueOf(s.toString());
                        if (etPrice.getText().length() != 0) {
                            float corval = Float.valueOf(etPrice.getText().toString());
                            // A unit price of 0 is replaced by 1, so the amount becomes the total
                            // itself rather than Infinity.
                            if (corval == 0) corval = 1;
                            val /= corval;
                            etAmount.setText(Float.toString(Helper.round(val, 2)));
                        }
                    } catch (NumberFormatException e) {
                        // not a number yet, such as a lone "."
                    }

                    etAmount.addTextChangedListener(etAmountWatcher);
                    etPrice.addTextChangedListener(etPriceWatcher);
                    etTotalPrice.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        etTotalPrice.addTextChangedListener(etTotalPriceWatcher);

        btnDate = (Button) findViewById(R.id.buttonDate);
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment();
                // The fragment gets this activity and the shared calendar, so a picked date comes
                // back through onDateSet.
                newFragment.setArguments(AddFillUp.this, mCalendar);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        Button btnOk = (Button) findViewById(R.id.btn_af_Add);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total price is not checked here. It is parsed below with the amount and the
                // odometer, and a cleared total or a lone "." saves nothing.
                if (etAmount.getText().length() != 0 &&
                        etPrice.getText().length() != 0 &&
                        etOdometer.getText().length() != 0) {
                    // If any field fails to parse, including an odometer given as a decimal such
                    // as 12.5, the toast is shown and nothing is saved.
                    try {
                        mOdometer = Integer.valueOf(etOdometer.getText().toString());
                        mTotalPrice = Float.valueOf(etTotalPrice.getText().toString());
                        mAmount = Float.valueOf(etAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getApplicationContext(), "Amount, Total price, Odometer must be numbers", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Convert to litres
                    if (preferences.getAmount() != Helper.AMOUNT_LITRE) {
                        // Litres per gallon for the chosen unit: 4.546 for UK gallons and 3.7854
                        // for any other unit that is not litres. For example, 10 UK gallons become
                        // 45.46 litres.
                        float gal;
                        if (preferences.getAmount() == Helper.AMOUNT_GALLON_UK) {
                            gal = 4.546f;
                        }
                        else {
                            gal = 3.7854f;
                        }
                        mAmount *= gal;
                    }
                    // Rounding comes after the conversion, so 10 US gallons are saved as 37.85
                    // litres rather than 37.854.
                    mAmount = Helper.round(mAmount, 2);
                    // Convert to km
                    if (preferences.getDistance() != Helper.DISTANCE_KM) {
                        // Turns the entered value into km as a whole number, for example 100 /
                        // 0.621 = 161.03, which is saved as 161.
                        mOdometer = (int) Helper.round(mOdometer / 0.621f, 0);
                    }
                    mDate = mCalendar.getTimeInMillis();
                    // The unit price field is not saved. The total is saved as entered, with no
                    // unit conversion.
                    manager.addUpdateFillUpItem(mId, mOdometer, mAmount, mTotalPrice, mDate);
                    finish();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Amount, Price, Odometer must be filled", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btn_af_Cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Cancel saves nothing and returns RESULT_OK with an empty intent.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // Runs last because it writes into the views, the date button and the watcher-guarded
        // fields set up above.
        getArguments();
    }

    private void getArguments() {
        Intent intent = this.getIntent();
        // An intent with no ATTR_ARGS extra falls back to WITH_ARGS and is read as an edit; only a
        // different value leaves the form empty with mId at -1.
        if (intent.getIntExtra(Helper.ATTR_ARGS, Helper.WITH_ARGS) == Helper.WITH_ARGS) {

            mId = intent.getIntExtra("Id", -1);

            mOdometer = intent.getIntExtra("Odometer", 0);

            mAmount = intent.getFloatExtra("Amount", 0.0f);
            // Reverses the save conversion, so a stored 37.85 litres shows as 10.0 US gallons
            // (37.85 / 3.7854 = 9.999, which rounds to 10.0).
            if (preferences.getAmount() != Helper.AMOUNT_LITRE) {
                float gal;
                if (preferences.getAmount() == Helper.AMOUNT_GALLON_UK) {
                    gal = 4.546f;
                } else {
                    gal = 3.7854f;
                }
                mAmount /= gal;
            }
            mAmount = Helper.round(mAmount, 2);
            mTotalPrice = intent.getFloatExtra("TotalPrice", 0.0f);
            mDate = intent.getLongExtra("Date", 0);

            // The unit price is not stored but derived from the total and the rounded display
            // amount. An amount of 0 yields Infinity or NaN. The amount watcher writes the total
            // field as amount * rounded price, for example 40 * 1.56 = 62.4, so the stored 62.36
            // is put back afterwards without its watcher.
            etPrice.setText(String.valueOf(Helper.round(mTotalPrice / mAmount, 2)));
            // Set after the unit price. If the amount field was still empty when the price was
            // set, the price watcher wrote nothing, and this line is what triggers the total
            // write.
            etAmount.setText(String.valueOf(mAmount));
            etTotalPrice.removeTextChangedListener(etTotalPriceWatcher);
            etTotalPrice.setText(String.valueOf(mTotalPrice));
            etTotalPrice.addTextChangedListener(etTotalPriceWatcher);
            if (preferences.getDistance() == Helper.DISTANCE_KM) {
                etOdometer.setText(String.valueOf(mOdometer));
            }
            else {
                // Shows the stored km value in the user's unit, for example 161 * 0.621 = 99.98,
                // which is shown as 100.
                etOdometer.setText(String.valueOf((int) Helper.round(mOdometer * 0.621f, 0)));
            }

            // A missing Date extra gives 0, the epoch.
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

    /**
     * Shows the message as a short toast on this activity and writes it to the debug log under the
     * tag "pFuelLog".
     */
    void EMsg(String outStr) {
        Toast.makeText(this, outStr, Toast.LENGTH_SHORT).show();
        Log.d("pFuelLog", outStr);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // The DatePicker month is 0-based, which matches Calendar.set. Hours, minutes and seconds
        // are reset to 0.
        mCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
        btnDate.setText(Helper.BuildDateString(mCalendar.get(Calendar.DAY_OF_MONTH),
                mCalendar.get(Calendar.MONTH) + 1,
                mCalendar.get(Calendar.YEAR)));
    }



}
