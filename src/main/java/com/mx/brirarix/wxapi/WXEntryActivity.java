/*
 * Receives WeChat's answer to a login request and, for an accepted SendAuth answer, fetches the
 * user profile in two HTTP steps on a worker thread before saving it on the main thread. onCreate
 * and onNewIntent both hand the intent to the WeChat API, which calls back onResp; an intent it
 * does not handle closes the activity at once. Both outcomes of onResp end in finish(), either
 * directly after the failure toast or through saveUser. The one HTTP client serves both requests
 * of a login.
 */
package com.mx.brirarix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mx.brirarix.activity.OrderActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import utils.PreferenceStore;

/**
 * WeChat login callback: WeChat starts it with the SendAuth answer. An accepted login exchanges
 * the code for the user's nickname and avatar, stores them in user_data and sends "showUser".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate; onNewIntent relies on it already being there.
     */
    public IWXAPI wxApi;
    public OkHttpClient httpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // When handleIntent reports it could not handle the intent, no callback will follow, so
        // the activity closes instead of staying open empty.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps a later getIntent() on the newest answer rather than
        // the one that started the activity.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * Requests coming from WeChat are ignored; only answers are acted on.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // A non-auth answer and any errCode other than ERR_OK both take the failure branch, so for
        // example ERR_AUTH_DENIED shows the toast and finishes with nothing stored.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            fetchUser(((SendAuth.Resp) resp).code);
        } else {
            // refused or cancelled
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Exchanges the code for a token, then the token for the user, off the main thread.
     */
    public final void fetchUser(final String code) {
        // getJson blocks, so both requests run on a new thread, and each outcome goes back through
        // runOnUiThread, where toasts, preference writes and activity starts happen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The base address can be replaced through the brirarix.wechat.api system
                // property; without it the public WeChat API host is used.
                String api = System.getProperty("brirarix.wechat.api", "https://api.weixin.qq.com");
                try {
                    JSONObject token = getJson(api + "/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
                            + code + "&grant_type=authorization_code");
                    // The second request needs both access_token and openid from the first; a
                    // missing field throws JSONException and ends in the same failure branch as a
                    // network error.
                    JSONObject user = getJson(api + "/sns/userinfo?access_token=" + token.getString("access_token")
                            + "&openid=" + token.getString("openid"));
                    // Copied into finals so the main-thread Runnable can capture them.
                    final String nickname = user.getString("nickname");
                    final String headImageUrl = user.getString("headimgurl");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveUser(nickname, headImageUrl);
                        }
                    });
                } catch (IOException | JSONException e) {
                    // I/O and JSON failures are handled alike: a toast and finish, with user_data
                    // untouched.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    public final JSONObject getJson(String url) throws IOException, JSONException {
        // The status code is not read; whatever body arrives is parsed, so an error answer shows
        // up as a JSONException here or a missing field in fetchUser.
        try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Stores the user and, for a member login (loginType 1), goes on to the order screen.
     */
    public final void saveUser(String nickname, String headImageUrl) {
        // Both values are written before the broadcast, so a showUser receiver reads the new
        // nickname.
        PreferenceStore.put(this, "user_data", "nickname", nickname);
        PreferenceStore.put(this, "user_data", "headimgurl", headImageUrl);
        sendBroadcast(new Intent("showUser"));
        // loginType is read as an Integer with default 0, so a user_data file without it never
        // opens the order screen.
        if ((Integer) PreferenceStore.get(this, "user_data", "loginType", 0) == 1) {
            startActivity(new Intent(this, OrderActivity.class));
        }
        finish();
    }
}
