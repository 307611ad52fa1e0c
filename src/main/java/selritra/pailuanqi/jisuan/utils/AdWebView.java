/*
 * A WebView that reads a url from its XML attributes and, only when one is set, enables
 * JavaScript, installs an AdWebViewClient and starts a UrlLoadTask on a new thread whose callback
 * feeds loadUrl.
 */
package selritra.pailuanqi.jisuan.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.web.support.client.AdWebViewClient;
import ad.web.support.client.UrlCallback;
import ad.web.support.client.UrlLoadTask;

import selritra.pailuanqi.jisuan.R;

public class AdWebView extends WebView {
    /**
     * Starts empty so the isEmpty check below skips all setup when the attribute is absent.
     */
    public String url = "";//地址

    public AdWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        //获取xml里设置的url地址
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AdWebView);
        if (typedArray.hasValue(0))
            url = typedArray.getString(0);
        // Recycling returns the shared TypedArray and must follow its last read.
        typedArray.recycle();
        // isEmpty also covers a null from getString.
        if (!TextUtils.isEmpty(url)) {
            //设置允许运行JS脚本
            getSettings().setJavaScriptEnabled(true);
            setWebViewClient(new AdWebViewClient(this));
            //在新线程中处理地址，结果交给loadUrl
            UrlCallback callback = this::loadUrl;
            new Thread(new UrlLoadTask(url, callback)).start();
        }
    }
}
