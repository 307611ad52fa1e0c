/*
 * Lets the user pick a cycle length between 16 and 99 on a NumberPickerView and saves it. On
 * confirm, the value goes into the last MenstruationTime from the repository and into the stored
 * MenstrualPeriod setting. initView loads the setting, builds the string values for the wheel, and
 * preselects the stored length. Confirm then finishes with result 101, or with 102 after it starts
 * MainActivity, depending on the "isFinishMainPage" extra.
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

/**
 * 周期设置
 */
public class LoadSetCycleAcitivity extends BasicActivity {

    /**
     * Stays "28" if there is no stored setting and the wheel is never moved.
     */
    public String selectedValue = "28";

    /**
     * The first MenstrualPeriod row, or null when none exists; in that case only the
     * MenstruationTime record is updated on confirm.
     */
    private MenstrualPeriod yueJingSetting;

    private String[] numbers;

    /**
     * numbers holds "16" to "99", so the index is the value minus 16; for example, 28 gives 12. Any
     * value outside that range falls back to 12, which is "28".
     */
    private int getStringIndex(int value) {
        // Linear scan that parses every entry and returns the first position whose number equals
        // value.
        for(int i = 0; i < numbers.length; ++i) {
            if(Integer.parseInt(numbers[i]) == value) {
                return i;
            }
        }
        return 12;
    }

    private void initView() {
        //获取设置信息
        yueJingSetting = LitePal.findFirst(MenstrualPeriod.class);
        //返回键
        ImageView iv_back=findViewById(R.id.iv_back);
        // Adds a top margin equal to the status bar height, so the back button sits below the
        // status bar; the cast requires a RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_back.getLayoutParams();
        int statusBarHeight = StatusBarHeightUtil.getStatusBarHeight(this);
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        iv_back.setLayoutParams(layoutParams);
        iv_back.setVisibility(View.VISIBLE);
        //按钮
        TextView tvOk = findViewById(R.id.bt_determine);
        tvOk.setVisibility(View.VISIBLE);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenstruationTimeRepository repository = MenstruationTimeRepository.getInstance();
                // Only the last element of findAll's result is changed, and it is written back by
                // its start time.
                List<MenstruationTime> menstruationTimes = repository.findAll();
                if(menstruationTimes.size() > 0) {
                    MenstruationTime menstruationTime = menstruationTimes.get(menstruationTimes.size() - 1);
                    menstruationTime.setMenCount(Integer.parseInt(selectedValue));
                    repository.updateAllByStartTime(menstruationTime.getStartTime(), menstruationTime);
                }
                //将周期信息保存到数据库
               if(yueJingSetting != null) {
                   yueJingSetting.setRe(selectedValue);
                   // updateAll with no conditions applies the new value to every MenstrualPeriod
                   // row.
                   yueJingSetting.updateAll();
               }
                // An "isFinishMainPage" value of true gives 102 and opens MainActivity before
                // finishing; a missing or false extra gives 101.
                int resultCode=getIntent().getBooleanExtra("isFinishMainPage",false)?102:101;
                if(resultCode==101)
                    setResult(101);
                else {
                    setResult(102);
                    Intent i=new Intent(LoadSetCycleAcitivity.this,MainActivity.class);
                    startActivity(i);
                }
                finish();
            }
        });

        // 84 entries starting at 16 run up to 16 + 83 = 99.
        int count = 16;
        numbers = new String[84];
        for(int i = 0; i < 84; ++i) {
            numbers[i] = String.valueOf(count);
            ++count;
        } 

        count = 16;
        numbers = new String[84];
        for(int i = 0; i < 84; ++i) {
            numbers[i] = String.valueOf(count);
            ++count;
        }
        // The wheel shows the strings of numbers, and its values are indexes into that array.
        NumberPickerView np = findViewById(R.id.num_wheel);
        np.refreshByNewDisplayedValues(numbers);
        np.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // newVal is an index into numbers, not the number itself.
                selectedValue = numbers[newVal];
            }
        });

        // Preselects the stored length and syncs selectedValue with it, so confirming without
        // scrolling keeps that value. Integer.parseInt throws on non-numeric text.
        if(yueJingSetting != null) {
            int index = getStringIndex(Integer.parseInt(yueJingSetting.getRe()));
            selectedValue = numbers[index];
            // Moves the wheel to the same index used for selectedValue, so the display and the
            // saved value agree.
            np.setPickedIndexRelativeToRaw(index);
        }
    }

    /**
     * Closes without saving and without setting a result.
     */
    public void backHome(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up the picker and buttons.
        setContentView(R.layout.fragment_loadset3);
        initView();
    }
}
