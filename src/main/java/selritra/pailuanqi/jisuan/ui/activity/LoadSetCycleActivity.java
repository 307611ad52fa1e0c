/*
 * Lets the user pick a number from 16 to 99 on a wheel, preselected from the stored
 * MenstrualPeriod row's Re value. On OK the choice is written both to the last MenstruationTime
 * record (as its menCount) and to MenstrualPeriod (as Re). The screen then closes with result 101,
 * or with 102 after starting a new MainActivity when the caller passed isFinishMainPage.
 * MainActivity finishes itself on result 102 for request 1000, so the new instance replaces the
 * old one.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Intent;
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

public class LoadSetCycleActivity extends BasicActivity {

    /**
     * Display strings for the wheel, filled in initView before the listener or getStringIndex can
     * read them; index j holds the value j + 16.
     */
    private String[] numbers;

    /**
     * Loaded once in initView and shared by the preselection and the OK handler; stays null when
     * no row exists, and then neither of them touches it.
     */
    private MenstrualPeriod menstrualPeriod;

    private String selectedValue = "28";

    /**
     * Linear search of numbers for value. A value outside 16–99 falls back to index 12, which
     * holds "28" (16 + 12), the same as the default selectedValue.
     */
    private int getStringIndex(int value) {
        for (int i = 0; i < numbers.length; i++) {
            if (Integer.parseInt(numbers[i]) == value) {
                return i;
            }
        }
        return 12;
    }

    private void initView() {
        menstrualPeriod = LitePal.findFirst(MenstrualPeriod.class);
        ImageView ivBack = findViewById(R.id.iv_back);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivBack.getLayoutParams();
        // A top margin equal to the status bar height keeps the back icon below the status bar.
        layoutParams.setMargins(0, StatusBarHeightUtil.getStatusBarHeight(this), 0, 0);
        ivBack.setLayoutParams(layoutParams);
        ivBack.setVisibility(View.VISIBLE);

        TextView tvOk = findViewById(R.id.bt_determine);
        tvOk.setVisibility(View.VISIBLE);
        tvOk.setOnClickListener(view -> {
            MenstruationTimeRepository jiSuRepository = MenstruationTimeRepository.getInstance();
            List<MenstruationTime> jiSuList = jiSuRepository.findAll();
            MenstruationTime jiSu;
            // Only the last record returned by findAll is changed, keyed by its start time; with
            // no records this step is skipped and only MenstrualPeriod is written.
            if (jiSuList.size() > 0) {
                jiSu = jiSuList.get(jiSuList.size() - 1);
                jiSu.setMenCount(Integer.parseInt(selectedValue));
                jiSuRepository.updateAllByStartTime(jiSu.getStartTime(), jiSu);
            }
            if (menstrualPeriod != null) {
                menstrualPeriod.setRe(selectedValue);
                menstrualPeriod.updateAll();
            }

            // A missing extra counts as false, giving result 101.
            boolean isFinishMainPage = getIntent().getBooleanExtra("isFinishMainPage", false);
            if (!isFinishMainPage) {
                setResult(101);
            } else {
                setResult(102);
                // Starting a new MainActivity before returning 102 lets the old one, which
                // requested this screen with code 1000, finish itself without leaving the app
                // empty.
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
            }
            finish();
        });

        // Builds 84 entries: i runs from 16 to 99 while j runs from 0 to 83.
        numbers = new String[84];
        for (int i = 16, j = 0; i < 100; i++, j++) {
            numbers[j] = String.valueOf(i);
        }
        numbers = new String[84];
        for (int i = 16, j = 0; i < 100; i++, j++) {
            numbers[j] = String.valueOf(i);
        }
        NumberPickerView numWheel = findViewById(R.id.num_wheel);
        numWheel.refreshByNewDisplayedValues(numbers);

        numWheel.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // newVal is used directly as an index into numbers, so the wheel must show exactly
                // this array.
                selectedValue = numbers[newVal];
            }
        });
        if (menstrualPeriod != null) {
            // parseInt throws on a non-numeric stored value. Setting selectedValue with the wheel
            // means OK without scrolling saves the stored value rather than "28".
            int storedIndex = getStringIndex(Integer.parseInt(menstrualPeriod.getRe()));
            selectedValue = numbers[storedIndex];
            numWheel.setPickedIndexRelativeToRaw(storedIndex);
        }
    }

    /**
     * Closes without saving and without calling setResult.
     */
    public void backHome(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_loadset3);
        initView();
    }
}
