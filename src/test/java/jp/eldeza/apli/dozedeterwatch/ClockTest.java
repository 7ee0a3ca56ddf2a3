/*
 * Tests the clock screen by touching it and reading pixels from the frames that Host's surface
 * captures, with the saved prefs and the music stream volume as the lasting effects of each touch.
 * start launches through Host and keeps the controller, so the lifecycle tests can pause, stop,
 * restart and destroy the same activity. Coordinates are offsets from CENTER, and the layout is
 * checked only through sample pixels and white bands.
 */
package jp.eldeza.apli.dozedeterwatch;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The clock screen: launch, slider, vibration switch, options menu, leaving and coming back. */
public class ClockTest extends Host {
    /** Half the width of the screen that Host gives. */
    private static final int CENTER = 240;
    private MainActivity activity;
    private MainView view;

    private ActivityController<MainActivity> app;
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("dozedeterwatch", Context.MODE_PRIVATE);
    private final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.AUDIO_SERVICE);

    private void start() {
        app = launch();
        activity = app.get();
        view = ReflectionHelpers.getField(activity, "view");
    }

    /**
     * Sends a lone ACTION_DOWN; each action these tests expect comes from that alone.
     */
    private void touch(int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /**
     * Mirrors the volume the app is expected to set, with volPos running 0 to 200 over the stream
     * maximum: with a maximum of 15, a volPos of 150 gives 15 * 150 / 200 = 11.25, cut to 11.
     */
    private int volume(float volPos) {
        return (int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volPos / 200);
    }

    /**
     * Reports whether any pixel in rows top to bottom - 1 is pure white, a loose sign that text
     * was drawn in that band.
     */
    private static boolean anyWhite(Bitmap screen, int top, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (screen.getPixel(x, y) == Color.WHITE) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void launchShowsTheClockWithTheServiceConnected() throws Exception {
        start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The view sits inside a container that is itself the content's first child.
        assertSame(view, ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        // The drawing thread holds the same binder the service hands out, so the connection
        // reached it.
        assertSame(service.onBind(null), ReflectionHelpers.getField(view.getThread(), "ims"));
        int flags = FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON;
        // Masks out other window flags so only fullscreen and keep-screen-on are compared.
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);

        Bitmap screen = frame();
        // Date and time are checked only for some white in their bands, not for exact text.
        assertTrue("date", anyWhite(screen, 50, 82));
        assertTrue("time", anyWhite(screen, 100, 152));
        assertEquals("vibration box", Color.WHITE, screen.getPixel(CENTER - 55, 245));
        assertEquals("volume", Color.YELLOW, screen.getPixel(CENTER - 50, 340));
        assertEquals("slider outline", Color.WHITE, screen.getPixel(CENTER + 100, 340));
    }

    @Test
    public void aTouchOnTheSliderSetsAndSavesTheVolume() throws Exception {
        start();
        // A touch 50 past CENTER on the slider row is expected to save volPos 150, which fits a
        // slider from CENTER - 100 at 0 to CENTER + 100 at 200.
        touch(CENTER + 50, 340);
        assertEquals(150, prefs.getFloat("volPos", 0), 0);
        assertEquals(volume(150), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The yellow fill now reaches at least CENTER + 40.
        assertEquals("volume", Color.YELLOW, frame().getPixel(CENTER + 40, 340));
    }

    @Test
    public void theSliderClampsAtItsEndsAndTouchesOutsideChangeNothing() throws Exception {
        start();
        frame();
        // Touches 15 past either end, and 10 above or below the sampled row, still hit the slider
        // and clamp to 200 and 0.
        touch(CENTER + 115, 330);
        assertEquals(200, prefs.getFloat("volPos", 0), 0);
        assertEquals(volume(200), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(CENTER - 115, 350);
        assertEquals(0, prefs.getFloat("volPos", -1), 0);
        assertEquals(volume(0), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // These three touches miss both the slider and the box, so volPos stays 0 and vibFlg is
        // never written.
        touch(CENTER, 300);
        touch(CENTER + 65, 260);
        touch(CENTER - 125, 340);
        assertEquals(0, prefs.getFloat("volPos", -1), 0);
        assertFalse(prefs.contains("vibFlg"));
    }

    @Test
    public void aTouchOnTheBoxSwitchesVibration() throws Exception {
        start();
        frame();
        // Each touch on the box flips vibFlg and turns the box's fill between yellow and white.
        touch(CENTER, 260);
        assertTrue(prefs.getBoolean("vibFlg", false));
        assertEquals(Color.YELLOW, frame().getPixel(CENTER - 55, 245));
        touch(CENTER, 260);
        assertFalse(prefs.getBoolean("vibFlg", true));
        assertEquals(Color.WHITE, frame().getPixel(CENTER - 55, 245));
    }

    @Test
    public void theMenuOpensThePolicyAndTheHomePage() {
        start();
        // The first item opens a page with JavaScript off and the second one with it on; the
        // WebView is looked up again after each click.
        shadowOf(activity).clickMenuItem(1);
        WebView page = activity.findViewById(R.id.webview);
        assertEquals("https://www.vendor.example/android_appli/ex/privacy_policy.html",
                shadowOf(page).getLastLoadedUrl());
        assertFalse(page.getSettings().getJavaScriptEnabled());

        shadowOf(activity).clickMenuItem(2);
        page = activity.findViewById(R.id.webview);
        assertEquals("https://www.vendor.example/home/", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void leavingRestoresTheVolumeAndReleasesWhatTheScreenHeld() throws Exception {
        start();
        MainThread thread = view.getThread();
        // The music volume before any touch, which pausing must bring back.
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        frame();
        // A touch at the slider's top end raises music to the stream maximum.
        touch(CENTER + 100, 340);
        assertEquals(volume(200), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Pausing restores the earlier volume, drops the blink timer and the player and clears
        // keep-screen-on; stopping then ends the drawing thread.
        app.pause();
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(ReflectionHelpers.getField(thread, "timerBlink"));
        assertNull(ReflectionHelpers.getField(thread, "mp"));
        assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        app.stop();
        assertFalse(thread.isAlive());

        // Coming back builds a new view whose thread is alive and draws again; idling the main
        // looper first runs the work the restart left waiting.
        app.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        view = ReflectionHelpers.getField(activity, "view");
        assertTrue(view.getThread().isAlive());
        assertNotNull(frame());
        // Destroying must unbind the same serviceConnection the activity holds.
        app.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
                .contains(ReflectionHelpers.getField(activity, "serviceConnection")));
    }

    @Test
    public void aPauseWithoutAStopEndsTheDrawingThreadAndResumeDrawsAgain() throws Exception {
        start();
        MainThread thread = view.getThread();
        // Resuming straight after a pause still needs a new thread, since the old one has ended,
        // so the view is fetched again.
        app.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(thread.isAlive());
        view = ReflectionHelpers.getField(activity, "view");
        assertTrue(view.getThread().isAlive());
        assertNotNull(frame());
    }
}
