package selritra.pailuanqi.jisuan.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.base.BasicActivity;

/**
 * Shows the document named by the extra "title"; the user agreement is the one the app has.
 */
public class NoticeInfoActivity extends BasicActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_info);
        findViewById(R.id.tv_left_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.user_agreement);
    }
}
