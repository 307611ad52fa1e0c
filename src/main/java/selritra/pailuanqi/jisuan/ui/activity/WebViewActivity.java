/*
 * Loads the page named by the "url" extra into a WebView and shows that page's title in the header
 * once loading finishes. The back control closes the activity.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.base.BasicActivity;

/**
 * Shows the page named by the extra "url".
 */
public class WebViewActivity extends BasicActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findViewById(R.id.tv_left_back).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.tv_title);
        WebView webView = findViewById(R.id.web_view);
        // Setting a client keeps link navigation inside this WebView and supplies the
        // page-finished callback that sets the title.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                title.setText(view.getTitle());
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
