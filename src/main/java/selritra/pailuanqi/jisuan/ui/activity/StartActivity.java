package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lantetia.lijia.R;

import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.base.BasicActivity;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;

/**
 * Launcher: hands on to the first-use screen until a setup is stored, then to the main screen.
 */
public class StartActivity extends BasicActivity {

    public static boolean firstLoadShowAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        goNext();
    }

    private void goNext() {
        boolean setUp = LitePal.findFirst(MenstrualPeriod.class) != null;
        startActivity(new Intent(this, setUp ? MainActivity.class : NewLoadActivity.class));
        finish();
    }
}
