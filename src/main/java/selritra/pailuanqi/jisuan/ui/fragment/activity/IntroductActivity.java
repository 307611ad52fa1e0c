/*
 * Shows a static explanation screen: it inflates activity_introduct, sets the header title, and
 * closes itself when the back image is tapped.
 */
package selritra.pailuanqi.jisuan.ui.fragment.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantetia.lijia.R;

public class IntroductActivity extends AppCompatActivity {
    private Context mContext;
    private TextView tvTitle;
    private ImageView imgBack;

    private void bindListener() {

        //点击返回
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ending the activity returns to the screen that started it, and no result is set.
                finish();
            }
        });
    }

    private void initData() {
        tvTitle.setText("名词解释");
    }

    private void initHolder() {
        tvTitle = findViewById(R.id.tvTitle);
        imgBack = findViewById(R.id.imgBack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        // The layout must be set before initHolder looks up tvTitle and imgBack, and those lookups
        // must come before initData and bindListener, which would otherwise dereference null
        // views.
        setContentView(R.layout.activity_introduct);

        //初始化控件
        initHolder();
        //填充数据
        initData();
        //绑定事件监听
        bindListener();
    }

}
