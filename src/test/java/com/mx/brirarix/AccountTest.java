/*
 * Robolectric tests that drive the mine tab of MainActivity, the WeChat login and pay callback
 * activities, OrderActivity and PicActivity, checking toasts, started intents, stored preferences
 * and log lines. Helpers open the mine tab, tap views inside its fragment and read user_data and
 * wall_data through PreferenceStore, the store the app writes. WeChat answers are not received
 * from WeChat: the tests build the callback activities and call onResp themselves. Steps done on
 * other threads are awaited with waitFor before asserting.
 */
package com.mx.brirarix;

import static com.mx.brirarix.TestSupport.idle;
import static com.mx.brirarix.TestSupport.start;
import static com.mx.brirarix.TestSupport.startMain;
import static com.mx.brirarix.TestSupport.started;
import static com.mx.brirarix.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.brirarix.activity.MainActivity;
import com.mx.brirarix.activity.OpinBackActivity;
import com.mx.brirarix.activity.OrderActivity;
import com.mx.brirarix.activity.PicActivity;
import com.mx.brirarix.activity.SettingActivity;
import com.mx.brirarix.activity.WebViewActivity;
import com.mx.brirarix.wxapi.WXEntryActivity;
import com.mx.brirarix.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import utils.PreferenceStore;

/**
 * The mine tab, WeChat login and logout, the membership order and the pay callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling after the tab click lets the fragment's view exist before tap and nicknameShown
     * search it.
     */
    private MainActivity mineTab() {
        MainActivity main = startMain();
        main.findViewById(R.id.tv_tab_about).performClick();
        idle();
        return main;
    }

    /**
     * Views are looked up in the mine fragment's view, and idle() runs the work the click posts.
     */
    private static void tap(MainActivity main, int id) {
        main.aboutFragment.getView().findViewById(id).performClick();
        idle();
    }

    private static String nicknameShown(MainActivity main) {
        return ((TextView) main.aboutFragment.getView().findViewById(R.id.C0)).getText().toString();
    }

    /**
     * The empty default means "" stands for a key never stored or cleared by logout.
     */
    private String user(String key) {
        return (String) PreferenceStore.get(app, "user_data", key, "");
    }

    private boolean paid() {
        return (Boolean) PreferenceStore.get(app, "wall_data", "pay_result", false);
    }

    /**
     * The login popup is told apart from other popups by holding view E0 and still showing.
     */
    private boolean loginPopupShown() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.E0) != null;
    }

    /**
     * Built with a plain intent that handleIntent does not accept, the activity is already
     * finishing; onResp is then called directly with an answer built here.
     */
    private WXEntryActivity weChatLogin(int errCode, String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertTrue(entry.isFinishing());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        entry.onResp(resp);
        return entry;
    }

    private void payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The pay callback shares the login activity's onCreate, so only its own onResp does
        // anything here.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        idle();
    }

    /** Mine tab: terms and privacy pages, feedback, update, copied email, settings needing a login. */
    @Test
    public void mineTabOpensPagesFeedbackUpdateEmailAndAsksForLogin() throws Exception {
        MainActivity main = mineTab();
        int[] entries = {R.id.h0, R.id.F0};
        String[][] pages = {{"file:///android_asset/yh.html", "服务政策"}, {"file:///android_asset/ys.html", "隐私协议"}};
        // For each entry the loop checks the url extra, the page title, the url the WebView last
        // loaded, and that the asset holds at least one byte.
        for (int i = 0; i < entries.length; i++) {
            String[] page = pages[i];
            tap(main, entries[i]);
            Intent intent = started(main, WebViewActivity.class);
            assertEquals(page[0], intent.getStringExtra("url"));
            WebViewActivity web = start(WebViewActivity.class, intent);
            assertEquals(page[1], ((TextView) web.findViewById(R.id.title_textView)).getText().toString());
            assertEquals(page[0], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
            try (InputStream in = web.getAssets().open(page[0].substring("file:///android_asset/".length()))) {
                assertTrue(in.read() >= 0);
            }
        }

        tap(main, R.id.I);
        OpinBackActivity feedback = start(OpinBackActivity.class, started(main, OpinBackActivity.class));
        feedback.findViewById(R.id.b).performClick();
        assertEquals("感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());

        tap(main, R.id.L);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        tap(main, R.id.C);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Without a login, settings shows the login popup and starts no activity.
        tap(main, R.id.F);
        assertTrue(loginPopupShown());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Mine tab: its "showUser" receiver goes with its view, so a closed screen leaves none behind. */
    @Test
    public void mineTabUnregistersItsUserReceiverWithItsView() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tv_tab_about).performClick();
        idle();
        // The receiver exists only once the tab's view has been created, and the count must fall
        // back to zero after destroy.
        assertTrue(userReceivers() > 0);
        controller.pause().stop().destroy();
        assertEquals(0, userReceivers());
    }

    private long userReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction("showUser")).count();
    }

    /** Login and settings (and the mine tab's G entry when logged in): refused stores nothing; accepted shows the user, opens the order for a member login; logout shows 未登录. */
    @Test
    public void weChatLoginShowsTheUserAndLogoutForgetsIt() {
        TestSupport.url("/");
        MainActivity main = mineTab();
        tap(main, R.id.M);
        assertTrue(loginPopupShown());

        // A refused answer shows the failure toast, stores no nickname and starts nothing.
        WXEntryActivity refused = weChatLogin(BaseResp.ErrCode.ERR_AUTH_DENIED, "denied-code");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("", user("nickname"));
        assertNull(shadowOf(refused).getNextStartedActivity());

        WXEntryActivity entry = weChatLogin(BaseResp.ErrCode.ERR_OK, "auth-code");
        // The profile arrives on another thread and reaches the tab through the showUser
        // broadcast, so the test waits until the text leaves 未登录.
        waitFor(() -> !nicknameShown(main).equals("未登录"));
        String nickname = user("nickname");
        assertFalse(nickname.isEmpty());
        assertEquals(nickname, nicknameShown(main));
        assertTrue(user("headimgurl").startsWith(TestSupport.url("/")));
        // started() asserts that entry launched OrderActivity, which saveUser does only when
        // user_data's loginType is 1.
        started(entry, OrderActivity.class);

        tap(main, R.id.G);
        assertEquals("已登录账号：" + nickname, ShadowToast.getTextOfLatestToast());
        tap(main, R.id.F);
        SettingActivity settings = start(SettingActivity.class, started(main, SettingActivity.class));
        // Logout clears both user fields, and the still-open tab goes back to 未登录 without main
        // being restarted.
        settings.findViewById(R.id.tv_logout).performClick();
        idle();
        assertTrue(settings.isFinishing());
        assertEquals("", user("nickname"));
        assertEquals("", user("headimgurl"));
        assertEquals("未登录", nicknameShown(main));
    }

    /** Order and pay callback: 30天 posts totalFee 990 with no WeChat client; only a paid answer unlocks downloads. */
    @Test
    public void orderPostsTheFeeAndOnlyAPaidAnswerUnlocksDownloads() throws Exception {
        TestSupport.url("/");
        // Starting logged in makes the M entry open the order screen rather than the login popup.
        TestSupport.logIn("Ann");
        MainActivity main = mineTab();
        tap(main, R.id.M);
        OrderActivity order = start(OrderActivity.class, started(main, OrderActivity.class));
        ListView plans = order.findViewById(R.id.s);
        // Picks the first plan; the order log must then carry totalFee=990.
        plans.performItemClick(plans.getAdapter().getView(0, null, plans), 0, 0);
        order.findViewById(R.id.r0).performClick();
        // With no WeChat client the order logs result = false, and pay_result stays false.
        waitFor(() -> ShadowLog.getLogsForTag("WallpaperLog").stream().anyMatch(l -> l.msg.startsWith("result = ")));
        assertTrue(ShadowLog.getLogsForTag("WallpaperLog").stream().anyMatch(l -> l.msg.contains("totalFee=990")));
        assertTrue(ShadowLog.getLogsForTag("WallpaperLog").stream().anyMatch(l -> l.msg.equals("result = false")));
        assertFalse(paid());

        // A failing code leaves pay_result false; only ERR_OK sets it, as WXPayEntryActivity's
        // onResp does.
        payAnswer(BaseResp.ErrCode.ERR_COMM);
        assertFalse(paid());
        payAnswer(BaseResp.ErrCode.ERR_OK);
        assertTrue(paid());

        String url = TestSupport.serve("paid.png", TestSupport.PNG);
        PicActivity pic = start(PicActivity.class, new Intent(app, PicActivity.class)
                .putExtra("picPath", url).putExtra("picName", "paid.png"));
        pic.findViewById(R.id.u0).performClick();
        // Once paid, the dialog the download tap shows has no l0 view, and the download goes
        // ahead.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.l0));
        // The download ends on OkHttp's thread; the mlee success line marks it, after which the
        // saved file must equal the served bytes.
        waitFor(() -> ShadowLog.getLogsForTag("mlee").stream().anyMatch(l -> l.msg.equals("onDownloadSuccess")));
        assertArrayEquals(TestSupport.PNG, Files.readAllBytes(new File(pic.getExternalFilesDir(null), "pic/paid.png").toPath()));
    }
}
