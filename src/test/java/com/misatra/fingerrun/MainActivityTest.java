/*
 * Robolectric tests drive MainActivity from its start menu through track choice, a scrolling track
 * list and back navigation. They check visibility, sizes scaled from the display metrics,
 * backgrounds and the kilometre label. Each test gets a fresh activity from launch. Helpers click
 * through to a track and pump the main looper so posted work runs. They also count the lines the
 * ad stubs log under the "Ads" tag. The swipe test builds touch sequences itself and steps the
 * looper in 10 ms slices to sample the speed needle's rotation.
 */
package com.misatra.fingerrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private int displayW;
    private int displayH;

    @Before
    public void launch() {
        // The shared log is cleared first so ad counts cover only this test's activity.
        ShadowLog.clear();
        // setup() runs create, start and resume, so views are laid out and measured before any
        // size is asserted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        displayW = dm.widthPixels;
        displayH = dm.heightPixels;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matching a prefix lets a short string such as "interstitial test-interstitial loaded" count
     * every load whatever test-device text follows.
     */
    private int adLogs(String start) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) if (item.msg.startsWith(start)) n++;
        return n;
    }

    /**
     * Height over width of the drawable's bitmap: a 200 by 100 bitmap gives 0.5, used to predict
     * heights scaled from a fixed width.
     */
    private float bitmapRatio(int drawableId) {
        BitmapDrawable d = (BitmapDrawable) activity.getResources().getDrawable(drawableId);
        return (float) d.getBitmap().getHeight() / d.getBitmap().getWidth();
    }

    /**
     * n picks the button named choose<n> by resource name, so it must be 1 to 4. The looper is
     * idled after each click so posted screen changes have landed before the list is read.
     */
    private ListView playTrack(int n) {
        view(R.id.button1_start).performClick();
        idle();
        view(activity.getResources().getIdentifier("choose" + n, "id", activity.getPackageName())).performClick();
        idle();
        return (ListView) view(R.id.tracklist);
    }

    @Test
    public void launchShowsStartScreen() {
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.choose_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.inner_layout).getVisibility());
        // Widths come from the display height and heights keep the bitmap's aspect: with a height
        // of 800 and a ratio of 0.5, the button is 400 by 200.
        assertEquals((int) (displayH * 0.5), view(R.id.button1_start).getWidth());
        assertEquals((int) (displayH * 0.5 * bitmapRatio(R.drawable.button1_0)), view(R.id.button1_start).getHeight());
        assertEquals((int) (displayH * 0.5 * bitmapRatio(R.drawable.button2_0)), view(R.id.button2_more).getHeight());
        assertEquals((int) (displayW * 0.4), view(R.id.tracklist).getLayoutParams().width);
        assertEquals((int) (displayH * 0.4), view(R.id.speed_layout).getLayoutParams().height);
        // Exactly one interstitial load and one banner load happen at launch.
        assertEquals(1, adLogs("interstitial test-interstitial loaded for test devices [TEST_DEVICE]"));
        assertEquals(1, adLogs("banner loaded for test devices [TEST_DEVICE]"));
    }

    @Test
    public void startShowsTrackChoice() {
        view(R.id.button1_start).performClick();
        idle();
        assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.choose_layout).getVisibility());
    }

    @Test
    public void eachTrackShowsItsBackgroundAndRows() {
        for (int n = 1; n <= 4; n++) {
            ListView lv = playTrack(n);
            int texture = activity.getResources().getIdentifier("choose" + n + "_texture", "drawable", activity.getPackageName());
            int back = activity.getResources().getIdentifier("choose" + n, "drawable", activity.getPackageName());
            assertEquals(View.VISIBLE, view(R.id.inner_layout).getVisibility());
            // While a track plays the root background is cleared, and the track picture is shown
            // in back_img instead.
            assertNull(view(R.id.rootview).getBackground());
            // Drawables are compared through the pixel at (1,1), not by identity, since
            // getDrawable may return a new instance.
            assertEquals(color(activity.getResources().getDrawable(back)), color(((ImageView) view(R.id.back_img)).getDrawable()));
            // The list opens at the adapter's middle position, leaving room to scroll both ways.
            assertEquals(((TrackAdapter) lv.getAdapter()).middleInt(), lv.getFirstVisiblePosition());
            ImageView row = lv.getChildAt(0).findViewById(R.id.ivImage);
            assertEquals(color(activity.getResources().getDrawable(texture)), color(row.getDrawable()));
            assertEquals((int) (displayW * 0.3), row.getWidth());
            // The width is truncated to an int before scaling, as in the layout: 0.3 of 1080 is
            // 324, and a ratio of 0.5 gives 162.
            assertEquals((int) ((int) (displayW * 0.3) * bitmapRatio(texture)), row.getHeight());
            // Going back to the menu lets the next iteration start again from the start button.
            activity.onBackPressed();
            idle();
        }
    }

    /**
     * The drawable must be a BitmapDrawable whose bitmap is at least 2 by 2, or the cast or
     * getPixel throws.
     */
    private static int color(Drawable d) {
        return ((BitmapDrawable) d).getBitmap().getPixel(1, 1);
    }

    @Test
    public void scrollingCountsKilometresEitherWay() {
        ListView lv = playTrack(2);
        int rowHeight = lv.getChildAt(0).getHeight();
        int middle = lv.getFirstVisiblePosition();
        while (lv.getFirstVisiblePosition() < middle + 200) lv.scrollListBy(rowHeight);
        // At least 200 rows forward from the middle reads as 1 km.
        assertEquals("1 km", ((TextView) view(R.id.km)).getText().toString());
        while (lv.getFirstVisiblePosition() > middle - 50) lv.scrollListBy(-rowHeight);
        // Scrolling back past the middle to 50 rows before it raises the label to 2 km rather than
        // lowering it, so rows passed in either direction count.
        assertEquals("2 km", ((TextView) view(R.id.km)).getText().toString());
    }

    /**
     * Sends a down, four moves and an up, 10 ms apart and evenly spaced from start to end,
     * straight to the list. The same events feed a VelocityTracker, which returns the vertical
     * velocity in px/s: 230 px over 50 ms is about 4600 px/s.
     */
    private float fling(ListView lv, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        VelocityTracker tracker = VelocityTracker.obtain();
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0);
            tracker.addMovement(e);
            lv.dispatchTouchEvent(e);
        }
        tracker.computeCurrentVelocity(1000);
        return tracker.getYVelocity();
    }

    /**
     * Advances the main looper 10 ms at a time and keeps the largest needle rotation seen, so a
     * needle that rises and falls back is still caught. Starting from 0 means a negative rotation
     * reports as 0.
     */
    private float highestNeedleOver(int millis) {
        float highest = 0;
        for (int t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            highest = Math.max(highest, view(R.id.speed_arrow).getRotation());
        }
        return highest;
    }

    @Test
    public void downwardFlingTurnsNeedleOtherFlingsDoNot() {
        ListView lv = playTrack(1);
        ShadowChoreographer.setPaused(true);
        int middle = lv.getFirstVisiblePosition();
        float x = lv.getWidth() / 2f;
        // An upward fling (finger moving from 250 to 20) and two sideways ones must leave the
        // needle at 0.
        fling(lv, x, 250, x, 20);
        fling(lv, 5, 100, lv.getWidth() - 5, 110);
        fling(lv, lv.getWidth() - 5, 100, 5, 110);
        assertEquals(0, highestNeedleOver(800), 0.001);
        // A downward fling scrolls the list back below the middle.
        float velocity = fling(lv, x, 20, x, 250);
        assertTrue(lv.getFirstVisiblePosition() < middle);
        // The peak needle angle is |velocity| / 100000 times a third of the display height: 4600
        // px/s on a 1920 px display gives 0.046 × 640 = 29.44 degrees.
        assertEquals(Math.abs(velocity / 100000) * displayH / 3, highestNeedleOver(800), 0.01);
        // Another 800 ms gives the needle time to settle back to 0.
        highestNeedleOver(800);
        assertEquals(0, view(R.id.speed_arrow).getRotation(), 0.001);
        // Pausing must drop the pending rotateRun from rotateHdl, and resuming must post it again.
        controller.pause();
        assertFalse(activity.rotateHdl.hasCallbacks(activity.rotateRun));
        controller.resume();
        assertTrue(activity.rotateHdl.hasCallbacks(activity.rotateRun));
    }

    @Test
    public void backReturnsToStartThenFinishes() {
        playTrack(3);
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.inner_layout).getVisibility());
        // Going back restores the bg drawable on the root and resets the needle.
        assertEquals(color(activity.getResources().getDrawable(R.drawable.bg)), color(view(R.id.rootview).getBackground()));
        assertEquals(0, view(R.id.speed_arrow).getRotation(), 0.001);
        assertFalse(activity.isFinishing());
        // A second back from the menu finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreGamesOpensMarketElseWebPage() {
        view(R.id.button2_more).performClick();
        // With no resolver check the market intent starts as is.
        assertEquals(Uri.parse("market://search?q=pub:MisaTra"), shadowOf(activity).getNextStartedActivity().getData());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:MisaTra"));
        // With activity checks on, only intents with a registered resolver can start, so the
        // market intent fails and the click must fall back to the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);
        view(R.id.button2_more).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void everySecondScreenChangeShowsInterstitial() {
        // Counting across screen changes: start gives 0 shows, choosing a track 1, back still 1,
        // and start again 2, so every second change shows an ad.
        String shown = "interstitial test-interstitial shown";
        view(R.id.button1_start).performClick();
        idle();
        assertEquals(0, adLogs(shown));
        view(R.id.choose2).performClick();
        idle();
        assertEquals(1, adLogs(shown));
        activity.onBackPressed();
        idle();
        assertEquals(1, adLogs(shown));
        view(R.id.button1_start).performClick();
        idle();
        assertEquals(2, adLogs(shown));
        // Three loads after two shows: the launch load plus one per show, which the stub's
        // immediate close makes possible.
        assertEquals(3, adLogs("interstitial test-interstitial loaded"));

        // showAD(500) delays the show by 500 ms: nothing has appeared at 499 ms, and it appears at
        // 500.
        new GAdv(activity).showAD(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(2, adLogs(shown));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(3, adLogs(shown));
    }
}
