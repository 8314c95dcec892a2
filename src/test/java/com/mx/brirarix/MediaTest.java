/*
 * Robolectric tests that follow the emoji, avatar and live-wallpaper flows from their list screens
 * into the detail screens, then through download, save, share and wallpaper hand-off. Files come
 * from TestSupport.serve. Results are checked on disk under getExternalFilesDir, in toasts awaited
 * with waitForToast, and in the intents each shadow activity records. Gated actions either pass
 * through passRewardDialog or are unlocked first with TestSupport.pay. Two kinds of static state
 * outlive a single test, FileProvider's root cache and DownloadManager's shared client. A @Before
 * step clears the cache, and the avatar download test restores the client in finally.
 */
package com.mx.brirarix;

import static android.os.Looper.getMainLooper;
import static com.mx.brirarix.TestSupport.agreeRules;
import static com.mx.brirarix.TestSupport.idle;
import static com.mx.brirarix.TestSupport.serve;
import static com.mx.brirarix.TestSupport.start;
import static com.mx.brirarix.TestSupport.started;
import static com.mx.brirarix.TestSupport.tap;
import static com.mx.brirarix.TestSupport.waitFor;
import static com.mx.brirarix.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mx.brirarix.activity.EmojiActivity;
import com.mx.brirarix.activity.EmojiListActivity;
import com.mx.brirarix.activity.HeaderActivity;
import com.mx.brirarix.activity.HeaderListActivity;
import com.mx.brirarix.activity.VideoActivity;
import com.mx.brirarix.activity.VideoListActivity;
import com.mx.brirarix.util.VideoWallpaper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import utils.DownloadManager;
import utils.PreferenceStore;

/**
 * The emoji, avatar and live-wallpaper screens, from their lists to the files they save and hand on.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** FileProvider keeps the first test's folders in a static cache; each test has new ones. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider caches its path roots per authority in the static sCache. Each test gets a
        // new application whose files folder differs, so a root cached in an earlier test would
        // build URIs against that test's folders. getDeclaredField throws NoSuchFieldException if
        // the library has no field by this name.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static void passRewardDialog() {
        // Clicks l0 on whichever dialog was shown last, so it must follow right after the action
        // that opens the reward prompt; with no dialog shown, getLatestDialog gives null and this
        // throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.l0).performClick();
        idle();
    }

    static String last(String url) {
        // For example "a/b/smile.png" gives "smile.png"; a string with no slash comes back whole.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    static void assertPlays(SimpleDraweeView view, String url) {
        // The check expects the controller's toString to contain the image request as
        // "ImageRequest{uri=...,". The trailing comma stops a URL that is only a prefix of the
        // shown one from matching.
        String controller = view.getController().toString();
        assertTrue(controller, controller.contains("ImageRequest{uri=" + url + ","));
    }

    static void assertProvided(Uri uri, String folder, String name) {
        // Both parts must hold: the authority is the app's fileprovider, and the path ends in
        // folder/name, for example ".../emoji/smile.png".
        assertEquals("com.mx.brirarix.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/" + folder + "/" + name));
    }

    /** Emoji list: 814 entries; a tap opens the emoji screen, whose save and save-and-share work. */
    @Test
    public void emojiListOpensTheEmojiScreenWhichSavesAndShares() throws Exception {
        agreeRules();
        EmojiListActivity emojiList = start(EmojiListActivity.class, new Intent());
        assertEquals(814, list(emojiList, R.id.Q).getAdapter().getItemCount());
        tap(list(emojiList, R.id.Q), 5);
        Intent intent = started(emojiList, EmojiActivity.class);
        assertEquals(0, intent.getIntExtra("type", -1));
        assertEquals(emojiList.urls.get(5), intent.getStringExtra("path"));

        // The path extra is replaced with a locally served PNG so the download reaches the test
        // server, while type 0 from the list's intent stays in place.
        EmojiActivity emoji = start(EmojiActivity.class, intent.putExtra("path", serve("smile.png", TestSupport.PNG)));
        emoji.findViewById(R.id.e0).performClick();
        passRewardDialog();
        waitForToast("下载成功，已保存本地");
        File saved = new File(emoji.getExternalFilesDir(null), "emoji/smile.png");
        // Matching the PNG's byte length shows the whole body was written to emoji/smile.png.
        assertEquals(TestSupport.PNG.length, saved.length());

        ComponentName sharer = new ComponentName("share.app", "share.app.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(emoji.getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(emoji.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        // After pay(), the v0 press runs without passRewardDialog.
        TestSupport.pay();
        emoji.findViewById(R.id.v0).performClick();
        // The chooser is not started by the click itself, so the test polls until one is queued;
        // peek leaves it in place for getNextStartedActivity below.
        waitFor(() -> shadowOf(emoji).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(emoji).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared intent sits inside the chooser as EXTRA_INTENT, and its stream must be a
        // provided URI for emoji/smile.png.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertProvided(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class), "emoji", "smile.png");
    }

    /** Emoji screen type 1: the preview plays the gif path; refresh draws 8 of the 143 gifs. */
    @Test
    public void gifEmojiScreenPreviewsTheGifAndRefreshesPicks() {
        agreeRules();
        // This gif is never served, because the test checks only the preview's image request and
        // not a download.
        String gif = TestSupport.url("/files/party.gif");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmojiActivity.class);
        EmojiActivity emoji = start(EmojiActivity.class, intent.putExtra("type", 1).putExtra("path", gif));
        SimpleDraweeView preview = emoji.findViewById(R.id.k);
        assertPlays(preview, gif);

        // A copy is taken so that a change made in place to selectedUrls still compares as
        // different afterwards.
        List<String> before = new ArrayList<>(emoji.selectedUrls);
        emoji.findViewById(R.id.A0).performClick();
        idle();
        assertNotEquals(before, emoji.selectedUrls);
        RecyclerView picks = list(emoji, R.id.O);
        // The picks list shows 8 entries, all drawn from the 143 gif URLs in allUrls.
        assertEquals(8, picks.getAdapter().getItemCount());
        assertEquals(143, emoji.allUrls.size());
        assertTrue(emoji.allUrls.stream().allMatch(url -> url.endsWith(".gif")));
        assertTrue(emoji.allUrls.containsAll(emoji.selectedUrls));
        tap(list(emoji, R.id.O), 2);
        // Tapping pick 2 switches the preview to that pick's URL.
        assertPlays(preview, emoji.selectedUrls.get(2));
    }

    /** Avatar list: 519 entries; a tap opens the avatar screen, whose set opens the saved file. */
    @Test
    public void avatarListOpensTheAvatarScreenWhoseSetOpensTheFile() {
        agreeRules();
        HeaderListActivity headerList = start(HeaderListActivity.class, new Intent());
        assertEquals(519, list(headerList, R.id.Q).getAdapter().getItemCount());
        tap(list(headerList, R.id.Q), 3);
        Intent intent = started(headerList, HeaderActivity.class);
        assertEquals(headerList.headerUrls.get(3), intent.getStringExtra("headerPath"));

        // headerPath is replaced with a served PNG so that saving can succeed against the test
        // server.
        HeaderActivity header = start(HeaderActivity.class, intent.putExtra("headerPath", serve("face.png", TestSupport.PNG)));
        header.findViewById(R.id.v0).performClick();
        passRewardDialog();
        // The view intent is started only after the file is saved, so the test polls for it and
        // then checks that header/face.png exists on disk.
        waitFor(() -> shadowOf(header).peekNextStartedActivity() != null);
        Intent view = shadowOf(header).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertProvided(view.getData(), "header", "face.png");
        assertTrue(new File(header.getExternalFilesDir(null), "header/face.png").exists());
    }

    /** Avatar screen: shuffle redraws 8 picks; a 404 download says so; download saves the tapped pick. */
    @Test
    public void avatarScreenShufflesAndDownloadsTheTappedPick() {
        agreeRules();
        DownloadManager downloads = DownloadManager.getInstance();
        // DownloadManager is a shared instance, so the original client is kept here and put back
        // in finally; otherwise the rewrite would reach later tests.
        OkHttpClient client = downloads.client;
        // the picks' host is the local server, which serves /files/<last segment>
        downloads.client = client.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(TestSupport.url("/files/" + last(chain.request().url().toString()))).build())).build();
        try {
            // gone.jpeg is never passed to serve, so the first e0 download fails and shows the
            // network-failure toast.
            HeaderActivity header = start(HeaderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    HeaderActivity.class).putExtra("headerPath", TestSupport.url("/files/gone.jpeg")));
            RecyclerView picks = list(header, R.id.N);
            assertEquals(8, picks.getAdapter().getItemCount());
            List<String> before = new ArrayList<>(header.selectedUrls);
            header.findViewById(R.id.A0).performClick();
            idle();
            assertNotEquals(before, header.selectedUrls);
            // A shuffle replaces the picks but keeps the count at 8.
            assertEquals(8, picks.getAdapter().getItemCount());

            header.findViewById(R.id.e0).performClick();
            passRewardDialog();
            waitForToast("下载失败，请检查网络");

            // Only pick 2's last segment is served. The interceptor routes the pick's real URL to
            // /files/<that segment>, so the download after the tap succeeds.
            String pick = header.selectedUrls.get(2);
            serve(last(pick), TestSupport.PNG);
            tap(list(header, R.id.N), 2);
            header.findViewById(R.id.e0).performClick();
            passRewardDialog();
            waitForToast("下载成功，已保存本地");
            assertTrue(new File(header.getExternalFilesDir(null), "header/" + last(pick)).exists());
        } finally {
            downloads.client = client;
        }
    }

    /** Live wallpapers: the video screen caches and picks VideoWallpaper, whose engine plays it. */
    @Test
    public void videoListCachesTheVideoAndTheLiveWallpaperPlaysIt() throws Exception {
        agreeRules();
        VideoListActivity videoList = start(VideoListActivity.class, new Intent());
        // The video list holds 75 entries, and position 0's path ends in "/s-_75_.mp4".
        assertEquals(75, list(videoList, R.id.video_list).getAdapter().getItemCount());
        tap(list(videoList, R.id.video_list), 0);
        Intent intent = started(videoList, VideoActivity.class);
        assertTrue(intent.getStringExtra("videoPath").endsWith("/s-_75_.mp4"));

        // A 3-byte body is enough, because the cache check compares only the length.
        VideoActivity video = start(VideoActivity.class, intent.putExtra("videoPath", serve("sea.mp4", new byte[] {1, 2, 3})));
        waitForToast("缓存完成");
        File cached = new File(video.getExternalFilesDir(null), "video/sea.mp4");
        assertEquals(3, cached.length());

        TestSupport.pay();
        // Once paid, the long press starts the live-wallpaper picker for VideoWallpaper instead of
        // showing the reward prompt.
        video.findViewById(R.id.player_sv).performLongClick();
        Intent picker = shadowOf(video).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(video, VideoWallpaper.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName.class));
        // The cached file's path is stored under wall_data / dynamic_key, and the same path is
        // later matched against the engine's data source.
        String path = (String) PreferenceStore.get(video, "wall_data", "dynamic_key", "");
        assertEquals(cached.getPath(), path);

        // ShadowMediaPlayer needs MediaInfo registered for a data source before the player
        // prepares it; here that is 1000 ms of duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaper.class).onCreateEngine();
        // Handing the engine a surface starts playback, and the next checks expect it to loop from
        // the cached path.
        engine.onSurfaceCreated(new SurfaceView(video).getHolder());
        MediaPlayer player = ((VideoWallpaper.VideoEngine) engine).mediaPlayer;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        // When the wallpaper is hidden, the engine stops playing.
        engine.onVisibilityChanged(false);
        assertFalse(player.isPlaying());
    }

    /** Video screen: a long press keeps the screen and its reward prompt; back from another screen, it plays again. */
    @Test
    public void videoScreenKeepsItsLongPressAndPlaysAgainWhenItComesBack() throws Exception {
        agreeRules();
        String url = serve("wave.mp4", new byte[] {1, 2, 3});
        // MediaInfo is registered before setup, because the activity's player is given this URL
        // while the screen starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("videoPath", url)).setup();
        VideoActivity video = controller.get();
        waitForToast("缓存完成");
        SurfaceView surface = video.findViewById(R.id.player_sv);
        long down = SystemClock.uptimeMillis();
        // A down event, then looper time past the long-press timeout plus 100 ms, then an up
        // event: the platform's long-press callback comes due during that wait. An unpaid user
        // then sees the reward prompt, and the screen stays open.
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(video.isFinishing());

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // mediaPlayer is private, so it is read through reflection each time; the surface
        // callbacks may leave a different player in the field.
        Field player = VideoActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // as on a device, a call that the player's state doesn't allow throws
        shadowOf((MediaPlayer) player.get(video)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Calls every registered surfaceCreated, as the system does when the surface appears.
        holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
        idle();
        assertTrue(((MediaPlayer) player.get(video)).isPlaying());
        // Leaving and returning runs pause, stop, restart and resume. The second surfaceCreated
        // must restart playback without a call that the player's state forbids, which EMULATE
        // would turn into an exception.
        controller.pause().stop().restart().resume();
        holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
        idle();
        assertTrue(((MediaPlayer) player.get(video)).isPlaying());
    }
}
