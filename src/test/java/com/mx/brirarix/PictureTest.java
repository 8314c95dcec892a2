/*
 * Robolectric tests, run on a w360dp-h780dp screen, for PicActivity and PaperActivity: the reward
 * gate before an unpaid download, a paid user's set-wallpaper and gallery save, the storage
 * permission answer, and search leading to a web page's picture. Each picture is opened from the
 * home grid after its first URL is overwritten, so every test picks the served file that the
 * screen downloads. Success is read from the shadow WallpaperManager's system bitmap, from files
 * under getExternalFilesDir "pic/" and from the toasts awaited with waitForToast. One test swaps
 * DownloadManager's static client and puts it back in finally.
 */
package com.mx.brirarix;

import static com.mx.brirarix.TestSupport.serve;
import static com.mx.brirarix.TestSupport.start;
import static com.mx.brirarix.TestSupport.started;
import static com.mx.brirarix.TestSupport.tap;
import static com.mx.brirarix.TestSupport.waitFor;
import static com.mx.brirarix.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.mx.brirarix.activity.MainActivity;
import com.mx.brirarix.activity.PaperActivity;
import com.mx.brirarix.activity.PicActivity;
import com.mx.brirarix.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import ad.AdManager;
import okhttp3.OkHttpClient;
import utils.DownloadManager;

/**
 * The picture screens: the reward gate, a paid user's set and save, the permission answer, and
 * search leading to the web-page picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class PictureTest {

    /** Opens PicActivity from the home grid's first item, which shows url. */
    private static PicActivity openPicture(String url) {
        MainActivity main = TestSupport.startMain();
        // The grid passes picUrls' current entry to PicActivity, so overwriting index 0 before the
        // tap makes the screen receive url.
        main.wallFragment.picUrls.set(0, url);
        tap(main.wallFragment.recyclerView, 0);
        return start(PicActivity.class, started(main, PicActivity.class));
    }

    private static boolean wallpaperSet(Activity activity) {
        // Counts as set only when a bitmap was applied with FLAG_SYSTEM; a lock-screen-only
        // wallpaper would not count.
        return shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null;
    }

    /** An unpaid user's download waits for the reward ad; with no ad ready, a load starts. */
    @Test
    public void rewardAdGatesTheUnpaidDownload() {
        TestSupport.agreeRules();
        PicActivity pic = openPicture(serve("gate.png", TestSupport.PNG));
        // Once the rules are agreed, a reward ad is already ready when the picture screen opens.
        assertTrue(AdManager.getInstance().rewardVideoReady);

        pic.findViewById(R.id.u0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.l0).performClick();
        // The first gated attempt uses up the held ad, and the wallpaper is not set right away.
        assertNull(AdManager.getInstance().rewardVideoAd);
        assertFalse(wallpaperSet(pic));

        pic.findViewById(R.id.u0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.l0).performClick();
        // A second attempt finds no ad ready, so it shows the toast and leaves rewardVideoReady
        // false.
        assertEquals("请先加载广告", ShadowToast.getTextOfLatestToast());
        assertFalse(AdManager.getInstance().rewardVideoReady);

        // In the end the wallpaper is set, and a new ad is ready and held again.
        waitForToast("壁纸设置成功");
        assertTrue(wallpaperSet(pic));
        assertTrue(AdManager.getInstance().rewardVideoReady);
        assertNotNull(AdManager.getInstance().rewardVideoAd);
    }

    /** A paid user sets the wallpaper and saves to the gallery; a 404 says the download failed. */
    @Test
    public void paidUserSetsAndSavesThePicture() {
        TestSupport.pay();
        PicActivity pic = openPicture(serve("paid.png", TestSupport.PNG));
        // A paid user's u0 press downloads and sets the wallpaper with no reward dialog.
        pic.findViewById(R.id.u0).performClick();
        waitForToast("壁纸设置成功");
        assertTrue(wallpaperSet(pic));
        assertTrue(new File(pic.getExternalFilesDir(null), "pic/paid.png").isFile());

        pic.findViewById(R.id.w0).performClick();
        waitForToast("已保存系统相册");
        ShadowContentResolver resolver = shadowOf(pic.getContentResolver());
        // The gallery save is the resolver's first insert, into external images, with the
        // downloaded file's name as DISPLAY_NAME.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals("paid.png", resolver.getInsertStatements().get(0).getContentValues().get(MediaStore.MediaColumns.DISPLAY_NAME));

        // missing.png is never served, so setting it ends with the failure toast.
        PicActivity missing = openPicture(TestSupport.url("/files/missing.png"));
        missing.findViewById(R.id.u0).performClick();
        waitForToast("下载失败，请检查网络");
    }

    /** The system's answer to request code 10000 starts the download once granted, not when denied. */
    @Test
    public void permissionAnswerStartsTheDownload() {
        TestSupport.pay();
        PicActivity pic = openPicture(serve("granted.png", TestSupport.PNG));
        // Request code 10000 with READ_MEDIA_IMAGES is the answer the screen handles; the denied
        // and granted calls share it.
        String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES};
        DownloadManager downloads = DownloadManager.getInstance();
        OkHttpClient client = downloads.client;
        AtomicInteger requests = new AtomicInteger();
        // Counts every request made through the shared client; after both answers the count must
        // be exactly 1, from the grant alone.
        downloads.client = client.newBuilder().addInterceptor(chain -> {
            requests.incrementAndGet();
            return chain.proceed(chain.request());
        }).build();
        try {
            pic.onRequestPermissionsResult(10000, permissions, new int[]{PackageManager.PERMISSION_DENIED});
            pic.onRequestPermissionsResult(10000, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
            waitForToast("壁纸设置成功");
            assertEquals(1, requests.get());
        } finally {
            downloads.client = client;
        }
        // The file was already written before the toast appeared, so checking it after the client
        // is restored is still valid.
        assertTrue(new File(pic.getExternalFilesDir(null), "pic/granted.png").isFile());
    }

    /** Search lists a page's pictures, a result's page previews its picture and sets it. */
    @Test
    public void searchOpensTheWebPagePicture() {
        TestSupport.pay();
        String full = serve("full.png", TestSupport.PNG);
        // The page's picture sits in an img inside a table within detail-section-main, which is
        // where PaperActivity looks for the full image.
        serve("page", ("<div id=detail-section-main><table><tr><td><img src=" + full
                + "></td></tr></table></div>").getBytes(StandardCharsets.UTF_8));
        // Two anchors give two results. Their relative hrefs resolve against /files/search, so
        // "page" becomes /files/page, and picName comes from the thumbnail's last segment.
        serve("search", ("<a href=page><img src=thumbs/small.png></a>"
                + "<a href=other><img src=thumbs/other.png></a>").getBytes(StandardCharsets.UTF_8));
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.search_bar).performClick();
        SearchActivity search = start(SearchActivity.class, started(main, SearchActivity.class));
        ((EditText) search.findViewById(R.id.et_keyword)).setText("猫");
        search.findViewById(R.id.tv_search).performClick();
        waitFor(() -> search.adapter.getItemCount() == 2);

        tap(search.recyclerView, 0);
        Intent intent = started(search, PaperActivity.class);
        assertEquals(TestSupport.url("/files/page"), intent.getStringExtra("picPath"));
        assertEquals("small.png", intent.getStringExtra("picName"));
        PaperActivity paper = start(PaperActivity.class, intent);
        // The page is fetched and parsed after the screen starts, so the test waits for the
        // preview to get a controller.
        waitFor(() -> paper.previewImage.getController() != null);
        assertEquals(full, paper.picUrl);
        assertTrue(paper.previewImage.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(full).build()));
        paper.findViewById(R.id.u0).performClick();
        waitForToast("壁纸设置成功");
        assertTrue(wallpaperSet(paper));
        // The file is saved under the thumbnail's name, small.png, even though full.png is what
        // was downloaded.
        assertTrue(new File(paper.getExternalFilesDir(null), "pic/small.png").isFile());

        // Serving "search" again replaces its body, so the same keyword now finds no results.
        serve("search", "<p>none</p>".getBytes(StandardCharsets.UTF_8));
        search.findViewById(R.id.tv_search).performClick();
        waitForToast("没有找到相关壁纸");

        // A page without the picture's section closes the loading dialog and says so;
        // setting its missing picture then fails aloud
        PaperActivity blank = start(PaperActivity.class, new Intent(search, PaperActivity.class)
                .putExtra("picPath", serve("blank", "<p>none</p>".getBytes(StandardCharsets.UTF_8))).putExtra("picName", "blank.png"));
        waitForToast("加载失败，请检查网络");
        // The loading dialog is closed even when the page has no picture section.
        assertFalse(blank.loadingDialog.isShowing());
        blank.findViewById(R.id.u0).performClick();
        // With no picture URL found, pressing u0 fails with the download-failure toast.
        waitForToast("下载失败，请检查网络");
    }
}
