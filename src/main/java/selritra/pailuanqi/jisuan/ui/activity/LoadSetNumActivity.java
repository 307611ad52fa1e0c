/*
 * Lets the user pick a number from 2 to 15 on a wheel, preselected from the stored MenstrualPeriod
 * row's Num value. On OK the choice is written to the last MenstruationTime record as its cycle
 * and to MenstrualPeriod as Num. The screen then closes with result 101. Unlike the cycle screen
 * it never starts MainActivity.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantetia.lijia.R;

import java.util.List;

import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.base.BasicActivity;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.utils.MenstruationTimeRepository;
import selritra.pailuanqi.jisuan.utils.StatusBarHeightUtil;
import selritra.pailuanqi.jisuan.view.NumberPickerView;

public class LoadSetNumActivity extends BasicActivity {
    /**
     * Fourteen entries; index i holds the value i + 2, so index 5 is "7".
     */
    public String[] numbers = new String[]{"2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};

    public String selectedValue = "7";

    /**
     * The fallback index 5 is "7", the same as the default selectedValue.
     */
    private int getStringIndex(int value) {
        for (int i = 0; i < numbers.length; i++) {
            if (Integer.parseInt(numbers[i]) == value) {
                return i;
            }
        }
        return 5;
    }

    private void initView() {
        ImageView ivBack = findViewById(R.id.iv_back);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivBack.getLayoutParams();
        layoutParams.setMargins(0, StatusBarHeightUtil.getStatusBarHeight(this), 0, 0);
        ivBack.setLayoutParams(layoutParams);
        ivBack.setVisibility(View.VISIBLE);
        // Held in a local that the OK lambda captures; it is null when no row exists, and then
        // only the MenstruationTime record is updated.
        MenstrualPeriod menstrualPeriod = LitePal.findFirst(MenstrualPeriod.class);
        TextView tvOk = findViewById(R.id.bt_determine);
        // The OK button's label is replaced here.
        tvOk.setText("完成");
        tvOk.setVisibility(View.VISIBLE);
        tvOk.setOnClickListener(view -> {
            MenstruationTimeRepository jiSuRepository = MenstruationTimeRepository.getInstance();
            List<MenstruationTime> jiSuList = jiSuRepository.findAll();
            MenstruationTime jiSu;
            // With no MenstruationTime records nothing is written there; otherwise only the last
            // one is updated, keyed by its start time.
            if (jiSuList.size() > 0) {
                jiSu = jiSuList.get(jiSuList.size() - 1);
                jiSu.setCycle(Integer.parseInt(selectedValue));
                jiSuRepository.updateAllByStartTime(jiSu.getStartTime(), jiSu);
            }
            if (menstrualPeriod != null) {
                menstrualPeriod.setNum(selectedValue);
                menstrualPeriod.updateAll();
            }

            setResult(101);
            finish();
        });
        NumberPickerView numWheel = findViewById(R.id.num_wheel);
        numWheel.refreshByNewDisplayedValues(numbers);
        numWheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // newVal indexes numbers directly, matching the values passed to
            // refreshByNewDisplayedValues.
            selectedValue = numbers[newVal];
        });
        if (menstrualPeriod != null) {
            // parseInt throws if the stored Num is not numeric; stored values outside 2–15 select
            // index 5.
            int storedIndex = getStringIndex(Integer.parseInt(menstrualPeriod.getNum()));
            // Sets selectedValue together with the wheel, so OK without scrolling saves the stored
            // value instead of "7".
            selectedValue = numbers[storedIndex];
            numWheel.setPickedIndexRelativeToRaw(storedIndex);
        }
    }

    /**
     * Leaves without saving and without setting a result.
     */
    public void backHome(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_loadset2);
        initView();
    }
}
