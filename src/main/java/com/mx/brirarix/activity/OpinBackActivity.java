/*
 * Feedback screen whose submit button only shows a thank-you toast and closes the screen; the code
 * here reads no input and sends nothing.
 */
package com.mx.brirarix.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.brirarix.R;
import com.mx.brirarix.base.BaseActivity;

public class OpinBackActivity extends BaseActivity implements View.OnClickListener {
    public TextView submitButton;
    public ImageView backButton;

    @Override
    public int getLayoutId() {
        return R.layout.g;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        adjustLayoutForStatusBar(R.id.x0, 0);
        submitButton = findViewById(R.id.b);
        submitButton.setOnClickListener(this);
        backButton = findViewById(R.id.h);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Submit and back both finish the activity; only submit shows the toast first.
        if (v.getId() == R.id.b) {
            Toast.makeText(context, "感谢您的宝贵意见", Toast.LENGTH_SHORT).show();
            finish();
        } else if (v.getId() == R.id.h) {
            finish();
        }
    }
}
