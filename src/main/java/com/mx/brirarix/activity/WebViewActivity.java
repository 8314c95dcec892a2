/*
 * Loads a page whose title and URL arrive as intent extras, in a WebView with JavaScript, DOM
 * storage, zoom and geolocation turned on. initData sets titleView, which initView finds, so
 * initView must run first; initData then builds and loads the WebView. Links with http or https
 * stay inside the view, while other schemes are handed to the system as VIEW intents. Pages with
 * certificate errors are not loaded.
 */
package com.mx.brirarix.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.brirarix.R;
import com.mx.brirarix.base.BaseActivity;

/**
 * Des: 加载网页
 *
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView,subtitleView;
    private ImageView backButton;
    private WebView webView;

    private String url = "";

    private int pageType;

    /**
     * WebView 的Javascript 交互接口
     */
    public class JsInterface {

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if(intent != null)
        {
            String title = intent.getStringExtra("title");
            titleView.setText(title);
            // If the url extra is absent, this becomes null rather than keeping the empty default.
            url = intent.getStringExtra("url");
            pageType = intent.getIntExtra("type",0);
        }
        initWebView();
    }

    @Override
    public void initView() {
        adjustLayoutForStatusBar(R.id.title_layout,0);
        titleView = findViewById(R.id.title_textView);
        subtitleView = findViewById(R.id.subtitle_textView);
        backButton = findViewById(R.id.back_imageView);
        backButton.setOnClickListener(this);
        webView = findViewById(R.id.web_view);
    }

    private void initWebView(){

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode starts pages zoomed out to fit the screen
        // width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);

        // enable navigator.geolocation
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

        // enable Web Storage: localStorage, sessionStorage
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                    } else {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // 证书无效时不加载页面
                handler.cancel();
            }

        });
        // A plain WebChromeClient lets pages show JavaScript dialogs such as alert, which the view
        // otherwise ignores.
        webView.setWebChromeClient(new WebChromeClient());

        webView.addJavascriptInterface(new JsInterface(), "control");
        webView.loadUrl(url);

        // The subtitle is hidden for every page.
        subtitleView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.back_imageView)
        {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }
}
