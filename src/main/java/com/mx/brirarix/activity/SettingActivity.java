/*
 * Offers back and logout to a logged-in user. Logout deletes the nickname and headimgurl entries
 * from the user_data preferences, broadcasts the showUser action, and closes the screen.
 */
package com.mx.brirarix.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mx.brirarix.R;
import com.mx.brirarix.base.BaseActivity;

/**
 * Settings of a logged-in user: logging out forgets the WeChat user and tells the mine tab.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    public ImageView backButton;
    public TextView logoutText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        adjustLayoutForStatusBar(R.id.x0, 0);
        backButton = findViewById(R.id.back_imageView);
        backButton.setOnClickListener(this);
        logoutText = findViewById(R.id.tv_logout);
        logoutText.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_imageView) {
            finish();
        } else if (id == R.id.tv_logout) {
            // Only these two keys are removed; the other entries in user_data stay. apply writes
            // to disk in the background, but the in-memory values change at once, so a receiver of
            // the broadcast already finds them gone.
            getSharedPreferences("user_data", Context.MODE_PRIVATE).edit()
                    .remove("nickname").remove("headimgurl").apply();
            // AboutFragment's receiver then shows 未登录 and the default avatar.
            sendBroadcast(new Intent("showUser"));
            finish();
        }
    }
}
