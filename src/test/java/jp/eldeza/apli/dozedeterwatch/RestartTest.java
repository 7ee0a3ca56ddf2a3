/*
 * Tests a launch with the alarm flag already saved, under Robolectric's default setup without
 * Host, so MainView gets no drawing surface. The activity must open on the quiz table, and pause
 * then stop must end the drawing thread even though it never drew. A watchdog interrupts the test
 * thread after ten seconds, so a stuck stop fails the assertion instead of hanging the run.
 */
package jp.eldeza.apli.dozedeterwatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

/** A restart during an alarm, under Robolectric's own host, which gives MainView no surface. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {
    @Test
    public void aSavedAlarmOpensOnTheQuizAndLeavingEndsTheDrawingThread() {
        RuntimeEnvironment.getApplication().getSharedPreferences("dozedeterwatch", Context.MODE_PRIVATE)
                .edit().putBoolean("wakeUpflg", true).commit();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = app.get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof TableLayout);

        MainThread thread = ((MainView) ReflectionHelpers.getField(app.get(), "view")).getThread();
        Thread main = Thread.currentThread();
        Timer watchdog = new Timer();
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                main.interrupt(); // ends a join in stopThread that would never return
            }
        }, 10000);
        app.pause().stop();
        // Cancelled once stop returns, so the interrupt cannot reach the rest of this test.
        watchdog.cancel();
        assertFalse(thread.isAlive());
        app.destroy();
    }
}
