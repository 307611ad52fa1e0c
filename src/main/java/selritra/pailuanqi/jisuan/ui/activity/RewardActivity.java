/*
 * Shows two dates taken from the s1 and s2 extras, rewritten from yyyy-MM-dd into the 年/月/日 form,
 * under a status bar colored app_background_2; both the OK button and backHome close the screen.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.base.BasicActivity;
import selritra.pailuanqi.jisuan.utils.StatesBarControlUtil;

public class RewardActivity extends BasicActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        StatesBarControlUtil.setStatusBarColor(this,getResources().getColor(R.color.app_background_2), StatesBarControlUtil.StateWordColors.WHITE_STATE_WORD_COLOR);

        findViewById(R.id.tv_ok).setOnClickListener(v -> {
            finish();
        });

        String s1 = getIntent().getStringExtra("s1");
        String s2 = getIntent().getStringExtra("s2");
        TextView textView1 = findViewById(R.id.t1);
        TextView textView2 = findViewById(R.id.t2);

        textView1.setText(getDate(s1));
        textView2.setText(getDate(s2));
    }

    @Override
    public boolean isCustomStateBar() {
        return true;
    }

    public void backHome(View view){
        finish();
    }

    /**
     * Takes characters 0–3, 5–6 and 8–9, so the input needs at least 10 characters in the
     * yyyy-MM-dd layout. A shorter string throws and is shown unchanged, and null becomes an empty
     * string.
     */
    private String getDate(String date){
        try {
            return date.substring(0,4) + "年" + date.substring(5,7) + "月"+ date.substring(8,10) + "日";
        } catch (Exception ignored) {
            return date == null ? "":date;
        }
    }
}
