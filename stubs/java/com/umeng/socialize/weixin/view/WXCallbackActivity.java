/*
 * Stand-in for the Umeng social SDK (not served): the activity WeChat returns to after sign-in.
 * The stand-in sign-in never leaves the app, so this one only closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
