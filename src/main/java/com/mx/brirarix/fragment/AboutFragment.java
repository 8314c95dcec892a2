/*
 * Profile and about screen. onCreateView inflates it, sizes the title bar spacer, and wires every
 * row to one click handler; it also registers a "showUser" receiver that onDestroyView
 * unregisters. onClick dispatches on view id and reads the stored nickname from the "user_data"
 * store. An empty nickname counts as logged out, and the handler then shows a login popup instead
 * of the requested page. The popup is built with this fragment as its listener, so its login
 * button (R.id.E0) is handled here too and starts a WeChat authorisation request.
 */
package com.mx.brirarix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mx.brirarix.R;
import com.mx.brirarix.activity.OpinBackActivity;
import com.mx.brirarix.activity.OrderActivity;
import com.mx.brirarix.activity.SettingActivity;
import com.mx.brirarix.activity.WebViewActivity;
import com.mx.brirarix.base.BaseFragment;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import utils.PreferenceStore;

import app.popup.StatusBarHelper;
import app.popup.WallpaperPopup;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    public RelativeLayout loginLayout, orderLayout, feedbackLayout, emailLayout, updateLayout, settingLayout;
    public ImageView iconImage;
    public TextView versionText, tipText, privacyText, serviceText, nicknameText;
    public WallpaperPopup loginPopup;
    public SimpleDraweeView avatarView;

    public IWXAPI wxApi;

    public final void initViews(View rootView) {
        // The WeChat API object is only used by the E0 branch to check that the client is
        // installed and to send the auth request.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);

        orderLayout = rootView.findViewById(R.id.M);
        feedbackLayout = rootView.findViewById(R.id.I);
        loginLayout = rootView.findViewById(R.id.G);
        emailLayout = rootView.findViewById(R.id.C);
        updateLayout = rootView.findViewById(R.id.L);
        settingLayout = rootView.findViewById(R.id.F);
        serviceText = rootView.findViewById(R.id.h0);
        privacyText = rootView.findViewById(R.id.F0);
        nicknameText = rootView.findViewById(R.id.C0);

        versionText = rootView.findViewById(R.id.c0);
        tipText = rootView.findViewById(R.id.D0);

        iconImage = rootView.findViewById(R.id.o);
        avatarView = rootView.findViewById(R.id.i);

        settingLayout.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);

        // Registered on every view creation and unregistered in onDestroyView. A "showUser"
        // broadcast refreshes the name and avatar from the stored user data.
        context.registerReceiver(userReceiver, new IntentFilter("showUser"));
    }

    /**
     * Reads the stored user data when the broadcast arrives instead of reading the intent, so the
     * sender must save nickname and headimgurl before broadcasting. An empty nickname shows the
     * logged-out label and an empty URL shows the default avatar.
     */
    public BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the fragment's context rather than the receiver's parameter to reach the store.
            String nickname = (String) PreferenceStore.get(AboutFragment.this.context, "user_data", "nickname", "");

            if (!TextUtils.isEmpty(nickname)) {
                nicknameText.setText(nickname);
            } else {
                nicknameText.setText("未登录");
            }

            String headImageUrl = (String) PreferenceStore.get(AboutFragment.this.context, "user_data", "headimgurl", "");

            if (!TextUtils.isEmpty(headImageUrl)) {
                avatarView.setImageURI(headImageUrl);
            } else {
                avatarView.setImageResource(R.mipmap.e);
            }
        }
    };


    @Override
    public void onClick(View v) {
        //0 微信登录，1会员
        String nickname;

        Intent intent;
        // Read once before dispatch; an empty string means no user has logged in.
        nickname = (String) PreferenceStore.get(context, "user_data", "nickname", "");

        int i = v.getId();
        // The settings row asks for login first when no nickname is stored, otherwise opens
        // SettingActivity.
        if (i == R.id.F) {

            if (TextUtils.isEmpty(nickname)) {
                loginPopup = new WallpaperPopup(getActivity(), this);
                loginPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                // The popup changes the window's background alpha; this listener restores full
                // opacity whenever it closes.
                loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        loginPopup.setBackgroundAlpha(getActivity(), 1f);
                    }
                });
            } else
                startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (i == R.id.h0) {//服务条款
            // Both policy rows open bundled HTML pages from assets in WebViewActivity, with type 1
            // and a display title.
            intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("url", "file:///android_asset/yh.html");
            intent.putExtra("title", "服务政策");
            startActivity(intent);
        } else if (i == R.id.F0) {//隐私政策
            intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("url", "file:///android_asset/ys.html");
            intent.putExtra("title", "隐私协议");
            startActivity(intent);
        } else if (i == R.id.I) {
            intent = new Intent(getActivity(), OpinBackActivity.class);
            startActivity(intent);
        } else if (i == R.id.G) {
            // Records login type 0 before any popup appears, even when the user is already logged
            // in. The membership row stores 1 instead, so the stored value tells which entry point
            // began the login.
            PreferenceStore.put(context, "user_data", "loginType", 0);

            if (TextUtils.isEmpty(nickname)) {
                loginPopup = new WallpaperPopup(getActivity(), this);
                loginPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        loginPopup.setBackgroundAlpha(getActivity(), 1f);
                    }
                });
            } else {
                Toast.makeText(context, "已登录账号：" + nickname, Toast.LENGTH_SHORT).show();
            }
        } else if (i == R.id.M) {
            PreferenceStore.put(context, "user_data", "loginType", 1);

            // Re-reading gives the same value fetched above, because nothing in between changes
            // the nickname.
            nickname = (String) PreferenceStore.get(context, "user_data", "nickname", "");
            if (TextUtils.isEmpty(nickname)) {
                loginPopup = new WallpaperPopup(getActivity(), this);
                loginPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                loginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        loginPopup.setBackgroundAlpha(getActivity(), 1f);
                    }
                });
            } else {
                startActivity(new Intent(getActivity(), OrderActivity.class));
            }
        } else if (i == R.id.L) {
            // No version check is made; the toast is always the same.
            Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        } else if (i == R.id.C) {
            // Uses the older android.text clipboard API to copy a fixed support address.
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText("support@mail.example");

            Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();

        } else if (i == R.id.E0) {
            //会员登录
            loginPopup.dismiss();

            // Without the WeChat client the popup is still closed and only a toast is shown.
            // Otherwise an auth request asking for the user-info scope is sent, and no response is
            // handled in this class.
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(getActivity(), "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
            } else {
                // send oauth request
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.w, container, false);
        // Colour 0 is passed for the status bar, and the light mode call that follows darkens its
        // icons for a light background.
        setTitleBarLayout(rootView, R.id.x0, 0);

        StatusBarHelper.setLightMode(true, getActivity());

        // initViews registers the receiver, so each onCreateView call must be matched by
        // onDestroyView's unregister.
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(userReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
