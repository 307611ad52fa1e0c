package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lantetia.lijia.R;

import org.litepal.LitePal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import selritra.pailuanqi.jisuan.adcommon.AdConfig;
import selritra.pailuanqi.jisuan.adcommon.AdHelper;
import selritra.pailuanqi.jisuan.adcommon.AdSdkManager;
import selritra.pailuanqi.jisuan.base.App;
import selritra.pailuanqi.jisuan.base.BasicActivity;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;

/**
 * Launcher: applies the ad configuration, shows the splash ad, then hands on to the first-use screen
 * until a setup is stored, else to the main screen.
 */
public class StartActivity extends BasicActivity {

    public static boolean firstLoadShowAd;
    /** The ad configuration shipped with the app, in the form AdConfig.parseConfig reads. */
    static final String CONFIG_ASSET = "ad_config.json";
    /** Longest wait for the splash ad to show before handing on. */
    static final long SPLASH_TIMEOUT = 3000;

    private boolean handedOn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        AdConfig.parseConfig(readConfig(), this);
        AdConfig.clearConfig(this);
        AdSdkManager.init(getApplicationContext());

        // The first launch (nothing set up yet) shows the splash only when the config asks for it.
        if (!isSetUp() && !firstLoadShowAd) {
            goNext();
            return;
        }
        AdHelper helper = AdHelper.getInstance();
        helper.show(findViewById(R.id.splash_container), (platform, message, code) -> goNext());
        App.postToMainThreadDelayed(() -> {
            if (!handedOn && AdHelper.getCallbackState(helper) == AdHelper.CallbackEnum.NONE) {
                AdHelper.setCallbackState(helper, AdHelper.CallbackEnum.TIMEOUT);
                goNext();
            }
        }, SPLASH_TIMEOUT);
    }

    private String readConfig() {
        try (InputStream in = getAssets().open(CONFIG_ASSET)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            return "[]";
        }
    }

    private static boolean isSetUp() {
        return LitePal.findFirst(MenstrualPeriod.class) != null;
    }

    private void goNext() {
        if (handedOn) {
            return;
        }
        handedOn = true;
        startActivity(new Intent(this, isSetUp() ? MainActivity.class : NewLoadActivity.class));
        finish();
    }
}
