/*
 * Shows a notice menu whose four entries each open MoreNoticeInfoActivity, passing the layout
 * resource to display as the integer extra "type". The back control finishes the screen, and the
 * status bar is colored with app_background and white text before the views are wired.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.base.BasicActivity;
import selritra.pailuanqi.jisuan.utils.StatesBarControlUtil;

public class NoticeActivity extends BasicActivity {
    /**
     * One Intent is reused, and each click overwrites the type extra just before starting, so the
     * clicked entry's layout is the one sent.
     */
    private Intent mIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_more_notice_view);
        StatesBarControlUtil.setStatusBarColor(this,getResources().getColor(R.color.app_background), StatesBarControlUtil.StateWordColors.WHITE_STATE_WORD_COLOR);
        
        initView();
    }

    private void initView(){
        mIntent = new Intent(NoticeActivity.this, MoreNoticeInfoActivity.class);
        findViewById(R.id.tv_left_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_menu_1).setOnClickListener(v -> {
            mIntent.putExtra("type",R.layout.layout_more_notice_info_1);
            startActivity(mIntent);
        });
        findViewById(R.id.tv_menu_2).setOnClickListener(v -> {
            mIntent.putExtra("type",R.layout.layout_more_notice_info_2);
            startActivity(mIntent);
        });
        findViewById(R.id.tv_menu_3).setOnClickListener(v -> {
            mIntent.putExtra("type",R.layout.layout_more_notice_info_3);
            startActivity(mIntent);
        });
        findViewById(R.id.tv_menu_4).setOnClickListener(v -> {
            mIntent.putExtra("type",R.layout.layout_more_notice_info_4);
            startActivity(mIntent);
        });

    }

    @Override
    public boolean isCustomStateBar() {
        return true;
    }

    public void backHome(View view){

    }
}
