/*
 * Base fragment that caches its host activity once the fragment is created, and offers the same
 * status bar colour and spacer sizing that the base activity uses. Subclasses call the helper from
 * onCreateView, which runs after onCreate has filled both fields.
 */
package com.mx.brirarix.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.popup.StatusBarHelper;

public class BaseFragment extends Fragment {
    public Context context;
    public Activity activity;

    public void setTitleBarLayout(View rootView, int viewId, int color) {
        StatusBarHelper.setColor(activity, color);

        TextView titleBar = rootView.findViewById(viewId);
        ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = StatusBarHelper.getStatusBarHeight(context);
        titleBar.setLayoutParams(layoutParams);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields refer to the same host activity and stay null until onCreate runs.
        context = getActivity();
        activity = getActivity();
    }
}
