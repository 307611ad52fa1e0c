/*
 * Shows a static layout chosen by the caller, whose int extra "type" is the layout resource to
 * inflate (layout_more_notice_info_5 when absent). Any layout used must contain tv_left_back,
 * which closes the screen; otherwise initView fails.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.os.Bundle;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.base.BasicActivity;
import selritra.pailuanqi.jisuan.utils.StatesBarControlUtil;

public class MoreNoticeInfoActivity extends BasicActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getIntent().getIntExtra("type", R.layout.layout_more_notice_info_5);
        setContentView(layoutId);
        StatesBarControlUtil.setStatusBarColor(this, getResources().getColor(R.color.app_background), StatesBarControlUtil.StateWordColors.WHITE_STATE_WORD_COLOR);
        this.initView();
    }

    private void initView() {
        findViewById(R.id.tv_left_back).setOnClickListener(view -> finish());
    }

    @Override
    public boolean isCustomStateBar() {
        // Returning true together with the explicit status bar colour in onCreate.
        return true;
    }
}
