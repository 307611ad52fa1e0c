package com.lantetia.lijia.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.lantetia.lijia.R;
import com.lantetia.lijia.net.data.StandInCloud;
import com.lantetia.lijia.net.data.UserManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VipManagerTest {

    @BeforeClass
    public static void cloud() throws Exception {
        StandInCloud.start();
    }

    @After
    public void signOutOfTheStandIn() {
        System.clearProperty("umeng.signin.uid");
        System.clearProperty("wxpay.domain");
    }

    @Test
    public void purchaseWithoutWeChatPayLeavesTheUserUnpaid() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        System.setProperty("umeng.signin.uid", "wx-pay");
        System.setProperty("wxpay.domain", "localhost:1");
        AtomicBoolean paid = new AtomicBoolean();

        VipManager.showPayDialog(activity, () -> paid.set(true));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        assertTrue(StandInCloud.await(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(paid.get());
        assertFalse(UserManager.isVip());
        assertEquals(0, StandInCloud.rows("LantetiaVipModel", "user_id", "wx-pay").length());
    }

    @Test
    public void cancelledSignInStopsThePurchase() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        VipManager.showPayDialog(activity, () -> { });
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        assertTrue(StandInCloud.await(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserManager.isVip());
    }
}
