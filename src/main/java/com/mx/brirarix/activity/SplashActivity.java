/*
 * Checks on launch whether the rules have been agreed, which is stored as firstRule in the
 * wall_data preferences. If they have, it goes straight to openMain. Otherwise it shows the
 * agreement screen: two links open the rules pages, and agree stores the flag before opening the
 * main screen.
 */
package com.mx.brirarix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mx.brirarix.R;
import com.mx.brirarix.WallApplication;

import utils.PreferenceStore;

/**
 * Launcher. The first start shows the rules, which must be agreed before the app initializes;
 * later starts open MainActivity at once.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing entry reads as false, so a fresh install shows the rules.
        boolean firstRule = (Boolean) PreferenceStore.get(this, "wall_data", "firstRule", false);
        if (firstRule) {
            openMain();
            // Returning here skips setting a layout on a screen that is already finishing.
            return;
        }
        setContentView(R.layout.activity_splash);
        findViewById(R.id.tv_service).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_agree).setOnClickListener(this);
        findViewById(R.id.tv_decline).setOnClickListener(this);
    }

    public final void openMain() {
        WallApplication.init();
        startActivity(new Intent(this, MainActivity.class));
        // finish takes the splash off the back stack, so Back from MainActivity doesn't return
        // here.
        finish();
    }

    /**
     * Opens a rules page in WebViewActivity, as the mine tab does.
     */
    public final void openPage(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_service) {
            openPage("file:///android_asset/yh.html", "服务政策");
        } else if (id == R.id.tv_privacy) {
            openPage("file:///android_asset/ys.html", "隐私协议");
        } else if (id == R.id.tv_agree) {
            PreferenceStore.put(this, "wall_data", "firstRule", true);
            openMain();
        } else if (id == R.id.tv_decline) {
            // Nothing is stored on decline, so the rules come back on the next launch.
            finish();
        }
    }
}
