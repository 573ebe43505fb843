package org.norrevel.r4a;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page for the "title" extra (help without it), from the address in
 * R.string.guide_url.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = getString(R.string.help);
        if (getIntent().hasExtra("title"))
            title = getIntent().getStringExtra("title");
        setTitle(title);

        WebView webView = (WebView) findViewById(R.id.webView);
        // Links open in this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.guide_url, Uri.encode(title)));
    }
}
