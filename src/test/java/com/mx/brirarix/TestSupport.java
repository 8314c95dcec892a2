package com.mx.brirarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;


import com.mx.brirarix.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import server.StubServer;
import utils.PreferenceStore;

/**
 * What the tests share: the stand-in server with a /files/ folder of bytes that a test makes
 * (anything else under /files/ answers 404), and waiting for the app's background work.
 */
public final class TestSupport {

    /**
     * Reads a file as a stream: Robolectric's legacy decoder lacks SDK 35's file entry, which
     * MediaStore.Images.Media.insertImage(path) takes. robolectric.properties registers it.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
            return nCreate(new FileInputStream(fd), new byte[8192], animated, source);
        }
    }

    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==");
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public static HttpServer server;

    /** The address of path on the local server, which is started once and named by the settings. */
    public static synchronized String url(String path) {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/files/", exchange -> {
                byte[] body = files.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (body != null) {
                        out.write(body);
                    }
                }
            });
            String base = "http://localhost:" + server.getAddress().getPort();
            System.setProperty("brirarix.order.url", base + "/v1/weixin/apppay.json");
            System.setProperty("brirarix.wechat.api", base);
            System.setProperty("brirarix.search.url", base + "/files/search?s=");
        }
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /** Serves body at /files/name and gives its address. */
    public static String serve(String name, byte[] body) {
        String url = url("/files/" + name);
        files.put("/files/" + name, body);
        return url;
    }

    /** Runs the main looper until condition holds, while background threads do their work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the list's item at position, as the user does once it is on screen. */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user has agreed to the rules, so the app and its ads are initialized. */
    public static void agreeRules() {
        PreferenceStore.put(RuntimeEnvironment.getApplication(), "wall_data", "firstRule", true);
        WallApplication.init();
        idle();
    }

    /** Only a test's own call sets the purchase flag. */
    public static void pay() {
        PreferenceStore.put(RuntimeEnvironment.getApplication(), "wall_data", "pay_result", true);
    }

    public static void logIn(String nickname) {
        PreferenceStore.put(RuntimeEnvironment.getApplication(), "user_data", "nickname", nickname);
    }

    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Asserts that activity started target next, and gives the intent. */
    public static Intent started(Activity activity, Class<?> target) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
