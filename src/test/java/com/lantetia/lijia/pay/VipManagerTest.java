/*
 * Taps the pay dialog's confirm button on a bare AppCompatActivity and expects the purchase to
 * stop with the "连接失败" toast, while UserManager still reports no VIP status. StandInCloud.await
 * here only runs the paused main looper, for up to 10 s, until that toast appears.
 */
package com.lantetia.lijia.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.lantetia.lijia.R;
import com.lantetia.lijia.net.data.StandInCloud;
import com.lantetia.lijia.net.data.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VipManagerTest {

    @Test
    public void cancelledSignInStopsThePurchase() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        VipManager.showPayDialog(activity, () -> { });
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        assertTrue(StandInCloud.await(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserManager.isVip());
    }
}
