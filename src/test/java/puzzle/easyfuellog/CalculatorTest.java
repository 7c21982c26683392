/*
 * Robolectric tests of the calculator screen. It opens prefilled with consumption and fuel price
 * matching the stored fill-ups, and it keeps the total equal to distance times consumption times
 * price as fields change. All three values are shown in the distance and consumption units set in
 * Preferences.
 */
package puzzle.easyfuellog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * Rows are written to the database of the Robolectric application, and the screens opened
     * afterwards show them.
     */
    private final DbManager manager = new DbManager(RuntimeEnvironment.getApplication());

    private MainActivity openCalculator() {
        MainActivity main = Ui.start();
        Ui.pick(main, 2);
        // Fails fast if index 2 did not lead to the calculator.
        assertEquals("Calculator", main.getActionBar().getTitle());
        return main;
    }

    @Test
    public void opensWithTheLogsFiguresAndRecomputesOnEachEdit() {
        Ui.threeFillUps();
        MainActivity main = openCalculator();
        assertEquals("7.0", Ui.text(main, R.id.etConsumption));
        assertEquals("1.4", Ui.text(main, R.id.etPrice));
        assertEquals("1", Ui.text(main, R.id.etDistance));
        // 7 L/100km over 1 km at 1.4 costs 0.098, which is shown as 0.1.
        assertEquals("0.1", Ui.text(main, R.id.tvTotalPrice));
        assertEquals("L/100km", Ui.text(main, R.id.tvConsumptionPostfix));
        assertEquals("km", Ui.text(main, R.id.tvDistancePostfix));
        assertEquals("UAH", Ui.text(main, R.id.tvTotalPricePostfix));

        Ui.type(main, R.id.etDistance, "500");
        // Each edit recomputes the total: 7/100 × 500 × 1.4 = 49.0; consumption 8 with 500 gives
        // 56.0; price 2 then gives 80.0.
        assertEquals("49.0", Ui.text(main, R.id.tvTotalPrice));
        Ui.type(main, R.id.etConsumption, "8");
        assertEquals("56.0", Ui.text(main, R.id.tvTotalPrice));
        Ui.type(main, R.id.etPrice, "2");
        assertEquals("80.0", Ui.text(main, R.id.tvTotalPrice));
        // a lone "." is no number yet and keeps the last total
        Ui.type(main, R.id.etConsumption, ".");
        Ui.type(main, R.id.etPrice, ".");
        Ui.type(main, R.id.etDistance, ".");
        assertEquals("80.0", Ui.text(main, R.id.tvTotalPrice));
    }

    @Test
    public void fewerThanThreeFillUpsGiveNoConsumption() {
        MainActivity main = openCalculator();
        // With no fill-ups every figure stays 0.0.
        assertEquals("0.0", Ui.text(main, R.id.etConsumption));
        assertEquals("0.0", Ui.text(main, R.id.etPrice));
        assertEquals("0.0", Ui.text(main, R.id.tvTotalPrice));

        manager.addUpdateFillUpItem(-1, 1000, 40f, 60f, 0);
        manager.addUpdateFillUpItem(-1, 1500, 30f, 48f, 0);
        main = openCalculator();
        assertEquals("0.0", Ui.text(main, R.id.etConsumption));
        // 1.6 is 48/30, the price of the odometer 1500 fill-up, yet two fill-ups still yield no
        // consumption, so the total stays 0.0.
        assertEquals("1.6", Ui.text(main, R.id.etPrice));
        assertEquals("0.0", Ui.text(main, R.id.tvTotalPrice));
    }

    @Test
    public void milesAndMpgAreConverted() {
        Ui.threeFillUps();
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setDistance(Helper.DISTANCE_MILES);
        preferences.setConsumption(Helper.CONSUMPTION_MPG_US);
        preferences.save();
        MainActivity main = openCalculator();
        // the price is per gallon; 100 mi cost the same as 7 L/100km over 161.03 km at 1.4 per litre
        assertEquals("33.57", Ui.text(main, R.id.etConsumption));
        // 5.3 is the 1.4 per-litre price times 3.785 litres per US gallon, rounded.
        assertEquals("5.3", Ui.text(main, R.id.etPrice));
        assertEquals("MPG (US)", Ui.text(main, R.id.tvConsumptionPostfix));
        assertEquals("mi", Ui.text(main, R.id.tvDistancePostfix));
        Ui.type(main, R.id.etDistance, "100");
        assertEquals("15.78", Ui.text(main, R.id.tvTotalPrice));
        Ui.type(main, R.id.etPrice, "7.57");
        // 7.57 per gallon is 2 per litre, so 100 mi cost 7/100 × 161.03 × 2 = 22.54.
        assertEquals("22.54", Ui.text(main, R.id.tvTotalPrice));

        preferences.setConsumption(Helper.CONSUMPTION_MPG_UK);
        preferences.save();
        main = openCalculator();
        assertEquals("40.29", Ui.text(main, R.id.etConsumption));
        // A UK gallon holds 4.546 L, so the price becomes 6.36. The 100 mi total stays 15.78
        // because the cost per litre is unchanged.
        assertEquals("6.36", Ui.text(main, R.id.etPrice));
        Ui.type(main, R.id.etDistance, "100");
        assertEquals("15.78", Ui.text(main, R.id.tvTotalPrice));
    }
}
