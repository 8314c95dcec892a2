/*
 * Robolectric tests that drive MainActivity's home, category and member tabs through real clicks
 * and check the item counts, started intents and popups that follow. Each test starts a fresh
 * MainActivity with startMain. Small static helpers read adapter sizes, trigger the next page by
 * scrolling to the last row, fetch the app's newest PopupWindow from the shadow application, and
 * find a carousel page by its bitmap. Work that waits on time, such as the delayed ad check or the
 * next page of a list, runs only when a test advances the main looper's clock with idleFor.
 */
package com.mx.brirarix;

import static android.os.Looper.getMainLooper;
import static com.mx.brirarix.TestSupport.agreeRules;
import static com.mx.brirarix.TestSupport.idle;
import static com.mx.brirarix.TestSupport.logIn;
import static com.mx.brirarix.TestSupport.start;
import static com.mx.brirarix.TestSupport.startMain;
import static com.mx.brirarix.TestSupport.tap;
import static com.mx.brirarix.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mx.brirarix.activity.EmojiActivity;
import com.mx.brirarix.activity.EmojiListActivity;
import com.mx.brirarix.activity.HeaderListActivity;
import com.mx.brirarix.activity.MainActivity;
import com.mx.brirarix.activity.OrderActivity;
import com.mx.brirarix.activity.PicActivity;
import com.mx.brirarix.activity.PicListActivity;
import com.mx.brirarix.activity.VideoListActivity;
import com.mx.brirarix.widget.carousel.CarouselFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import bean.PicItem;

/**
 * The home tab (ad, grid, shortcuts, login, carousel), then the lists it and the other tabs open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Reads the adapter's item count, which includes rows that are not laid out on screen; a list
     * with no adapter yet throws NullPointerException here.
     */
    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    static void scrollToEnd(RecyclerView list) {
        // The tests rely on reaching the last position to make the screen ask for its next page,
        // as the counts checked after each call show; an empty adapter would ask for position -1.
        list.scrollToPosition(count(list) - 1);
        idle();
    }

    static PopupWindow latestPopup() {
        // The shadow application remembers the last PopupWindow shown anywhere in the app, so a
        // test can reach a fragment's popup without holding a reference to it; this is null if
        // none was shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Home: the feed ad fills ad_container once the rules are agreed, at start or at the delayed check, which a closed screen drops. */
    @Test
    public void homeAdLoadsOnceTheRulesAreAgreed() {
        // This screen is set up before the rules are agreed and torn down before the delay
        // elapses. Its pending check therefore comes due on a destroyed activity, and the test
        // still expects the live screen to end with exactly one ad view.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = startMain();
        FrameLayout ads = main.findViewById(R.id.ad_container);
        assertEquals(0, ads.getChildCount());
        agreeRules();
        // Agreeing alone does not fill the container; the ad appears only once the delayed check
        // has run.
        assertEquals(0, ads.getChildCount());
        closed.pause().stop().destroy();
        // Advancing the main looper's clock by 10 seconds lets the delayed check run for every
        // screen still waiting on it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, ads.getChildCount());

        // A screen started after the rules were agreed shows its ad as soon as startMain returns,
        // without any clock advance.
        FrameLayout later = startMain().findViewById(R.id.ad_container);
        assertEquals(1, later.getChildCount());
    }

    /** Home tab: 18 pictures, a tap opens PicActivity, the shortcuts open their lists. */
    @Test
    public void homeGridAndShortcutsOpenTheirScreens() {
        MainActivity main = startMain();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        assertEquals(18, count(grid));
        tap(grid, 4);
        Intent pic = started(main, PicActivity.class);
        // The grid's position 4 corresponds to index 4 of the fragment's picUrls, so the expected
        // extras come from that list.
        String path = main.wallFragment.picUrls.get(4);
        assertEquals(path, pic.getStringExtra("picPath"));
        // picName is the last path segment, for example "a/b/c.jpg" gives "c.jpg"; a path with no
        // slash gives the whole string, because lastIndexOf returns -1.
        assertEquals(path.substring(path.lastIndexOf('/') + 1), pic.getStringExtra("picName"));

        main.findViewById(R.id.tv_video).performClick();
        started(main, VideoListActivity.class);
        main.findViewById(R.id.tv_lock_screen).performClick();
        // The lock-screen shortcut sends type 18 and the background shortcut type 19; the default
        // of 0 makes a missing extra fail rather than match.
        assertEquals(18, started(main, PicListActivity.class).getIntExtra("type", 0));
        main.findViewById(R.id.tv_background).performClick();
        assertEquals(19, started(main, PicListActivity.class).getIntExtra("type", 0));
        main.findViewById(R.id.tv_header).performClick();
        started(main, HeaderListActivity.class);
        main.findViewById(R.id.tv_emoji).performClick();
        started(main, EmojiListActivity.class);
    }

    /** Home tab: rl_login shows the login popup (no WeChat: a toast), or the order screen once logged in. */
    @Test
    public void homeLoginShowsThePopupOrTheOrderScreen() {
        MainActivity main = startMain();
        main.findViewById(R.id.rl_login).performClick();
        PopupWindow popup = latestPopup();
        assertSame(main.wallFragment.loginPopup, popup);
        assertTrue(popup.isShowing());
        // E0 in the popup's content closes the popup, and because no such client is installed
        // under Robolectric, the toast checked next appears.
        popup.getContentView().findViewById(R.id.E0).performClick();
        assertFalse(popup.isShowing());
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // After logIn, the same rl_login click takes the logged-in branch and starts OrderActivity
        // instead of showing the popup.
        logIn("小明");
        main.findViewById(R.id.rl_login).performClick();
        started(main, OrderActivity.class);
    }

    /** Carousel: the second real banner opens the emoji screen on the gif; paging past the end wraps. */
    @Test
    public void carouselOpensTheEmojiScreenAndWraps() {
        MainActivity main = startMain();
        CarouselFragment carousel = main.wallFragment.carouselFragment;
        ViewPager pager = carousel.viewPager;
        // Paging to 5 later lands back on item 1 with indicator 0 selected, so item 1 is the first
        // real banner and the page past the last one maps back to it.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        idle();
        // page() is needed because ViewPager's child order need not follow adapter position; it
        // finds the view for bitmap index 2.
        page(pager, carousel, 2).performClick();
        Intent emoji = started(main, EmojiActivity.class);
        assertEquals(1, emoji.getIntExtra("type", 0));
        assertEquals("https://www.wallpaper.example/wp-content/uploads/2023/06/emoji_g-_3_.gif",
                emoji.getStringExtra("path"));

        pager.setCurrentItem(4);
        idle();
        pager.setCurrentItem(5);
        idle();
        // Going from 4 to 5 wraps to 1, and the first indicator dot is selected again.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(carousel.indicatorLayout.getChildAt(0).isSelected());
    }

    /**
     * Walks only the children the pager currently has attached, so a page outside its offscreen
     * window cannot be found. Each child is cast to ImageView holding a BitmapDrawable, which
     * throws ClassCastException otherwise. The bitmap is compared by reference with
     * carousel.bitmaps at index, and an AssertionError names the index when no page matches.
     */
    static View page(ViewGroup pager, CarouselFragment carousel, int index) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            if (((BitmapDrawable) page.getDrawable()).getBitmap() == carousel.bitmaps.get(index)) {
                return page;
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** Category list (type 7, 33 pictures, from the first banner): 15, 30, 33, still 33, a refresh 15; a tap opens PicActivity. */
    @Test
    public void categoryListLoadsMoreRefreshesAndOpensAPicture() {
        MainActivity main = startMain();
        // Bitmap index 1, the first real banner, opens the category list with type 7.
        page(main.wallFragment.carouselFragment.viewPager, main.wallFragment.carouselFragment, 1).performClick();
        Intent intent = started(main, PicListActivity.class);
        assertEquals(7, intent.getIntExtra("type", 0));
        PicListActivity list = start(PicListActivity.class, intent);
        RecyclerView pics = list.findViewById(R.id.P);
        // The list loads 15 at a time. The first scroll gives 30, the next gives the last 3 of 33,
        // and a further scroll adds nothing.
        assertEquals(15, count(pics));
        scrollToEnd(pics);
        assertEquals(30, count(pics));
        // Each later scroll comes after 1.5 s of main-looper time, and the counts that follow
        // depend on that wait between loads.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        scrollToEnd(pics);
        assertEquals(33, count(pics));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        scrollToEnd(pics);
        assertEquals(33, count(pics));

        // The refresh is triggered by calling the layout's delegate directly rather than by a pull
        // gesture; it resets the list to its first 15 items.
        list.refreshLayout.delegate.onBeginRefreshing(list.refreshLayout);
        idle();
        assertEquals(15, count(pics));
        tap(pics, 2);
        Intent pic = started(list, PicActivity.class);
        // After the refresh, picList index 2 matches the tapped row 2.
        String path = list.picList.get(2).getUrl();
        assertEquals(path, pic.getStringExtra("picPath"));
        assertEquals(path.substring(path.lastIndexOf('/') + 1), pic.getStringExtra("picName"));
    }

    /** Categories: 18 entries; position 11 opens PicListActivity 浪漫爱情, type 11. */
    @Test
    public void categoriesOpenTheirList() {
        MainActivity main = startMain();
        main.findViewById(R.id.tv_tab_classes).performClick();
        idle();
        // The tab's fragment must be attached before R can be found through the activity, hence
        // the idle after the tab click.
        RecyclerView classes = main.findViewById(R.id.R);
        assertEquals(18, count(classes));
        tap(classes, 11);
        Intent intent = started(main, PicListActivity.class);
        assertEquals("浪漫爱情", intent.getStringExtra("title"));
        // Position 11 carries both the title 浪漫爱情 and type 11.
        assertEquals(11, intent.getIntExtra("type", 0));
    }

    /** Member tab: 92 pictures (77 older, 15 newer), load-more adds 15, q0 asks to log in. */
    @Test
    public void memberTabLoadsMoreAndAsksToLogIn() {
        MainActivity main = startMain();
        main.findViewById(R.id.tv_tab_vip).performClick();
        idle();
        // The search runs through the member fragment's own view, so any other view with id P
        // elsewhere in the activity cannot be picked up.
        RecyclerView pics = main.vipFragment.getView().findViewById(R.id.P);
        assertEquals(92, count(pics));
        int older = 0;
        for (PicItem item : main.vipFragment.picList) {
            // Counts the URLs containing that path segment: 77 of the 92 do, and the other 15 make
            // up the newer set.
            older += item.getUrl().contains("/2022/11/") ? 1 : 0;
        }
        assertEquals(77, older);
        scrollToEnd(pics);
        // One page of 15 is appended: 92 + 15 = 107.
        assertEquals(107, count(pics));

        // Without a login, q0 shows the member fragment's own loginPopup.
        main.findViewById(R.id.q0).performClick();
        assertSame(main.vipFragment.loginPopup, latestPopup());
        assertTrue(latestPopup().isShowing());
    }
}
