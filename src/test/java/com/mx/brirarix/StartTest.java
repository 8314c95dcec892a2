/*
 * Drives the launch flow through Robolectric: each test starts SplashActivity, taps a rules button
 * or restarts MainActivity, then reads the intents the shadows record and WallApplication's
 * initialized flag. TestSupport.started pops the next started intent and checks its target, so
 * each check sees only intents launched since the previous one.
 */
package com.mx.brirarix;

import static com.mx.brirarix.TestSupport.idle;
import static com.mx.brirarix.TestSupport.start;
import static com.mx.brirarix.TestSupport.started;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mx.brirarix.activity.MainActivity;
import com.mx.brirarix.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher: a first start shows the rules, agreeing opens the home tab, declining leaves; a
 * screen restarted before the app is initialized goes back through it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreeingToTheRulesOpensTheHomeTabAndTabsSwitch() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertNotNull(splash.findViewById(R.id.tv_agree));
        // Robolectric makes a fresh application for each test, so the flag stays false until a
        // button here is tapped.
        assertFalse(WallApplication.isInitialized());

        splash.findViewById(R.id.tv_agree).performClick();
        assertTrue(WallApplication.isInitialized());
        assertTrue(splash.isFinishing());
        // MainActivity is built from the very intent the splash started, as the app itself would
        // launch it.
        MainActivity main = start(MainActivity.class, started(splash, MainActivity.class));
        assertSame(main.wallFragment, main.currentFragment);
        assertTrue(main.wallFragment.isVisible());

        main.findViewById(R.id.tv_tab_classes).performClick();
        // Draining the main looper lets the work posted by the tab click run before the fragments
        // are checked.
        idle();
        assertSame(main.classesFragment, main.currentFragment);
        assertTrue(main.classesFragment.isVisible());
        assertTrue(main.wallFragment.isHidden());

        // a later start goes straight on
        SplashActivity again = Robolectric.setupActivity(SplashActivity.class);
        // No tap is made on this splash, so its MainActivity intent shows the earlier agreement
        // was kept.
        started(again, MainActivity.class);
    }

    @Test
    public void decliningTheRulesFinishes() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.findViewById(R.id.tv_decline).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(WallApplication.isInitialized());
    }

    /** BaseActivity: a screen restarted while the app is not initialized goes back through the launcher. */
    @Test
    public void restartingBeforeInitializingGoesThroughTheLauncher() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop().restart();
        started(main.get(), SplashActivity.class);

        TestSupport.agreeRules();
        main.pause().stop().restart();
        // Null reflects only the second restart, because started above already popped the first
        // intent.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
