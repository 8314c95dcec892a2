/*
 * Base screen that every subclass's onCreate goes through: it registers the activity with
 * ActivityStack, inflates the layout from getLayoutId, locks the orientation from the portrait
 * flag, then calls initView and initData in that order. The same stack lets clearState finish
 * every registered screen at once. It also shares fragment switching, status bar spacing, and a
 * restart hook that can send the user back to SplashActivity.
 */
package com.mx.brirarix.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mx.brirarix.WallApplication;
import com.mx.brirarix.activity.SplashActivity;

import ad.AdManager;

import manager.ActivityStack;

import utils.DateUtils;

import app.popup.StatusBarHelper;

public abstract class BaseActivity extends AppCompatActivity {

    public Context context;
    public Activity activity;
    public final String simpleName = getClass().getSimpleName();
    public Fragment currentFragment;
    public boolean portrait = true;
    public AdManager sessionInfo;

    /**
     * Colours the status bar, then resizes the given view to full width and the status bar's
     * height so that it pads content below the bar. The id must resolve to a TextView in the
     * current layout.
     */
    public void adjustLayoutForStatusBar(int viewId, int color) {
        StatusBarHelper.setColor(this, color);

        TextView titleBar = findViewById(viewId);

        //动态调整状态栏高度
        ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = StatusBarHelper.getStatusBarHeight(this);
        titleBar.setLayoutParams(layoutParams);
    }

    /**
     * 防止更改字体大小影响
     */
    @Override
    public Resources getResources() {
        // Runs on every call: the resources' configuration is reset to defaults each time, so a
        // font scale chosen in system settings never reaches this screen's text.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    /**
     * Hides the recorded fragment and adds the new one into container id, or just shows it if it
     * was already added. When nothing is recorded yet, or the same fragment is passed again, no
     * transaction is committed and the fragment is only recorded, so the first fragment must be
     * displayed some other way. Allowing state loss keeps the commit from throwing after the
     * activity's state has been saved.
     */
    public void switchFragment(Fragment fragment, int id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null && currentFragment != fragment) {
            if (!fragment.isAdded()) {
                transaction.hide(currentFragment).add(id, fragment).commitAllowingStateLoss();
            } else {
                transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
            }
        }
        currentFragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        activity = this;

        // Paired with the removal in onDestroy; clearState relies on this registration to finish
        // all open screens.
        ActivityStack.add(this);
        // The content view must exist before initView so subclasses can look up their views there.
        setContentView(getLayoutId());

        // portrait is read here, after field initialisers have run, so a subclass that sets it to
        // false in its own field initialiser gets landscape.
        if (!portrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ActivityStack.remove(this);
    }


    @Override
    public void onRestart() {
        super.onRestart();
        Log.e("WallpaperLog", "onRestart");
        // sessionInfo is only assigned on a restart, which is why onStop checks it for null.
        sessionInfo = AdManager.getInstance();
        // Once the current time passes the fixed date parsed here, a restart while WallApplication
        // reports that it is not initialized opens SplashActivity again.
        if (System.currentTimeMillis() > DateUtils.parseSeconds("yyyy-MM-dd", "2024-10-31") * 1000L && !WallApplication.isInitialized()) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // On a first stop with no earlier restart, sessionInfo is still null and nothing is
        // changed.
        if (sessionInfo != null) {
            sessionInfo.active = false;
        }
    }

    public void clearState() {
        ActivityStack.finishAll();
    }

}
