package selritra.pailuanqi.jisuan.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.base.BasicFragment;
import selritra.pailuanqi.jisuan.view.NumberPickerView;

/**
 * Wizard page for the period length, 2 to 15 days, 7 by default.
 */
public class LoadSetTwoFragment extends BasicFragment {
    private static final String[] PERIOD_LENGTHS = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
    /**
     * Matches the wheel's start index 5, since PERIOD_LENGTHS[5] is "7"; the value stays "7" until
     * the wheel moves.
     */
    private String periodLength = "7";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_loadset2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so findViewById finds the wheel in the inflated layout.
        NumberPickerView num = findViewById(R.id.num_wheel);
        num.refreshByNewDisplayedValues(PERIOD_LENGTHS);
        num.setPickedIndexRelativeToRaw(5);
        // newVal is used as an index into PERIOD_LENGTHS: 0 gives "2" and 13 gives "15".
        num.setOnValueChangedListener((picker, oldVal, newVal) -> periodLength = PERIOD_LENGTHS[newVal]);
    }

    @Override
    public String getDateDatas() {
        return periodLength;
    }
}
