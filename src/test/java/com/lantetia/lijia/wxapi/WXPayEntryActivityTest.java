/*
 * Feeds WXPayEntryActivity.onResp a PayResp with a chosen errCode, then checks the toast and that
 * the activity is finishing. An errCode of -2 gives "支付已取消" and -1 gives "支付异常".
 */
package com.lantetia.lijia.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WeChat's pay result: a cancelled or failed payment is told and the callback screen closes. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    private static WXPayEntryActivity answer(int errCode) {
        WXPayEntryActivity activity = Robolectric.setupActivity(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        activity.onResp(resp);
        // Runs what onResp posted to the main looper, so the toast and the finish have happened
        // before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void unpaidResultsAreToldAndClose() {
        assertTrue(answer(-2).isFinishing());
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(answer(-1).isFinishing());
        assertEquals("支付异常", ShadowToast.getTextOfLatestToast());
    }
}
