/*
 * Hosts four tab fragments in the fl_content container. The wall fragment is added directly when
 * the view is built. After that, each tab click hands its fragment to switchFragment from
 * BaseActivity.
 */
package com.mx.brirarix.activity;

import android.view.View;

import com.mx.brirarix.R;
import com.mx.brirarix.base.BaseActivity;
import com.mx.brirarix.fragment.AboutFragment;
import com.mx.brirarix.fragment.ClassesFragment;
import com.mx.brirarix.fragment.VipFragment;
import com.mx.brirarix.fragment.WallFragment;

/**
 * Main screen: the four tabs' fragments share one container; the home tab is added first.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four fragments are made once, together with the activity, so every click on a tab passes
     * back the same instance rather than a new one.
     */
    public WallFragment wallFragment = new WallFragment();
    public ClassesFragment classesFragment = new ClassesFragment();
    public VipFragment vipFragment = new VipFragment();
    public AboutFragment aboutFragment = new AboutFragment();

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, wallFragment).commit();
        // Set by hand because this first fragment went in through a plain add rather than through
        // switchFragment.
        currentFragment = wallFragment;
        findViewById(R.id.tv_tab_wall).setOnClickListener(this);
        findViewById(R.id.tv_tab_classes).setOnClickListener(this);
        findViewById(R.id.tv_tab_vip).setOnClickListener(this);
        findViewById(R.id.tv_tab_about).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the four tabs fall through and do nothing.
        int id = v.getId();
        if (id == R.id.tv_tab_wall) {
            switchFragment(wallFragment, R.id.fl_content);
        } else if (id == R.id.tv_tab_classes) {
            switchFragment(classesFragment, R.id.fl_content);
        } else if (id == R.id.tv_tab_vip) {
            switchFragment(vipFragment, R.id.fl_content);
        } else if (id == R.id.tv_tab_about) {
            switchFragment(aboutFragment, R.id.fl_content);
        }
    }
}
