/*
 * Tests the doze check, the alarm and its quiz by driving the app's own timer task and views by
 * hand instead of waiting for real time. start launches MainActivity through Host and takes the
 * drawing thread; check reads that thread's pending task and checks its delay; alarm runs the task
 * 120 times and returns the quiz shown then. press, enter, shown and solve work the quiz as a user
 * would, reading the question text and computing its answer, so each test works whatever question
 * appears. SharedPreferences written before launch pick the starting state.
 */
package jp.eldeza.apli.dozedeterwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimerTask;

/** The doze check, the wake-up alarm and its quiz. */
public class AlarmTest extends Host {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            context.getSharedPreferences("dozedeterwatch", Context.MODE_PRIVATE);
    private MainActivity activity;
    /**
     * The drawing thread taken from MainActivity's view; the private fields these tests read and
     * set by reflection live on it.
     */
    private MainThread thread;

    /**
     * Launches through Host and takes the thread from the view; every test needs this, directly or
     * through alarm.
     */
    private void start() {
        activity = launch().get();
        thread = ((MainView) ReflectionHelpers.getField(activity, "view")).getThread();
    }

    /** The pending doze check, after checking that it waits 15 to 29 minutes. */
    private TimerTask check() {
        // Reads the task the thread scheduled; each run by hand is one blink, with no waiting for
        // the timer.
        TimerTask task = ReflectionHelpers.getField(thread, "taskBlink");
        // The half second is slack for the time spent since scheduling: a task due 20 minutes
        // after scheduling, checked 30 ms later, gives 1,200,470 ms, between 840,000 and
        // 1,740,000.
        long wait = task.scheduledExecutionTime() + 500 - System.currentTimeMillis();
        assertTrue(wait > 14 * 60000 && wait <= 29 * 60000);
        return task;
    }

    /** Blinks 120 times unanswered, as the timer would, and returns the quiz shown then. */
    private TableLayout alarm() {
        start();
        TimerTask task = check();
        // The task runs on the test thread here, so all 120 unanswered blinks happen at once, and
        // that many are enough for these tests to find the alarm sounding.
        for (int i = 0; i < 120; i++) {
            task.run();
        }
        // Runs the work waiting on the main looper so the quiz brought up by the blinks is in
        // place before the content is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (TableLayout) content().getChildAt(0);
    }

    /**
     * The activity's content frame, whose first child is whichever screen is shown, the quiz table
     * or the clock.
     */
    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Reads the mp player of either the drawing thread or the service; the tests expect it to be
     * null once its owner has released it.
     */
    private MediaPlayer sound(Object owner) {
        return ReflectionHelpers.getField(owner, "mp");
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * The ringer mode, which the alarm sets to vibrate and the right answer sets back to normal.
     */
    private int ringer() {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    /**
     * Finds a key by its label across the quiz rows and clicks it; rows that are not ViewGroups,
     * such as the question and answer lines that shown reads, are skipped.
     */
    private void press(TableLayout quiz, String key) {
        for (int row = 0; row < quiz.getChildCount(); row++) {
            View child = quiz.getChildAt(row);
            if (child instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                    TextView button = (TextView) ((ViewGroup) child).getChildAt(i);
                    // Labels are trimmed, so padding around a key's text does not stop a match.
                    if (button.getText().toString().trim().equals(key)) {
                        button.performClick();
                        return;
                    }
                }
            }
        }
        // A missing label fails the test here instead of a press silently doing nothing.
        throw new AssertionError("no key " + key);
    }

    /**
     * Types a number from a cleared answer: digit keys for its absolute value, then the minus key
     * after the digits for a negative number, the order that theKeypadCapsTheAnswerAndEditsIt
     * shows giving -5.
     */
    private void enter(TableLayout quiz, int number) {
        press(quiz, "クリア");
        for (char digit : String.valueOf(Math.abs(number)).toCharArray()) {
            // The keys carry full-width digits, so each ASCII digit is shifted by its offset from
            // '0': '7' becomes '７'.
            press(quiz, String.valueOf((char) ('０' + digit - '0')));
        }
        if (number < 0) {
            press(quiz, "－");
        }
    }

    /**
     * Row 0 holds the question and row 2 the answer line.
     */
    private static String shown(TableLayout quiz, int row) {
        return ((TextView) quiz.getChildAt(row)).getText().toString();
    }

    /** Works the question out as written, × before ＋ and －. */
    private static int solve(String question) {
        // Strips the question prefix and splits the rest on spaces into number, operator, number
        // and so on.
        String[] token = question.replace("問題 ： ", "").split(" ");
        int sum = 0;
        int sign = 1;
        int term = Integer.parseInt(token[0]);
        // Keeps a sum of finished terms and the term being built: for 2 ＋ 3 × 5 － 7, term 2 is
        // added on ＋, 3 is multiplied to 15, 15 is added on －, and the end gives 17 - 7 = 10.
        for (int i = 1; i < token.length; i += 2) {
            int number = Integer.parseInt(token[i + 1]);
            if (token[i].equals("×")) {
                term *= number;
            } else {
                sum += sign * term;
                // Any operator other than × and ＋ counts as minus.
                sign = token[i].equals("＋") ? 1 : -1;
                term = number;
            }
        }
        // The last term is only added here, since no operator follows it.
        return sum + sign * term;
    }

    @Test
    public void theDozeCheckBlinksWithABeepUntilATouch() throws Exception {
        start();
        TimerTask task = check();
        // Each run swaps the sampled pixel between yellow and black, so three runs end on yellow.
        task.run();
        assertEquals(Color.YELLOW, frame().getPixel(10, 400));
        task.run();
        assertEquals(Color.BLACK, frame().getPixel(10, 400));
        task.run();
        assertEquals(Color.YELLOW, frame().getPixel(10, 400));
        MediaPlayer beep = sound(thread);
        assertEquals(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/"
                + R.raw.sound2), shadowOf(beep).getDataSource());
        assertTrue(beep.isPlaying());

        View view = ReflectionHelpers.getField(activity, "view");
        // A touch on the view answers the check: the beep is released to END, the frame goes black
        // and a fresh task replaces the one that ran.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());
        assertEquals(Color.BLACK, frame().getPixel(10, 400));
        assertNotSame(task, check());
    }

    @Test
    public void unansweredBlinkingSoundsTheAlarmAndShowsTheQuiz() {
        // With vibration on, the alarm is expected to vibrate and switch the ringer to vibrate
        // mode as well as sound.
        prefs.edit().putBoolean("vibFlg", true).commit();
        alarm();
        assertTrue(prefs.getBoolean("wakeUpflg", false));
        // The alarm sound belongs to the service, not the drawing thread, and loops until stopped.
        assertTrue(sound(service).isLooping());
        assertTrue(sound(service).isPlaying());
        assertTrue(vibrating());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ringer());
    }

    @Test
    public void closingTheAppEndsASoundingAlarm() {
        prefs.edit().putBoolean("vibFlg", true).commit();
        alarm();
        // Once the activity has closed, the service's own teardown has to stop sound, vibration
        // and the timerLife timer.
        closeApp();
        service.onDestroy(); // as Android does once the service's only client has unbound
        assertNull(sound(service));
        assertFalse(vibrating());
        assertNull(ReflectionHelpers.getField(service, "timerLife"));
    }

    @Test
    public void theRightAnswerEndsTheAlarm() {
        prefs.edit().putBoolean("vibFlg", true).commit();
        TableLayout quiz = alarm();
        int answer = solve(shown(quiz, 0));
        // One more than the answer is always wrong, so the first try checks rejection: a toast,
        // and the same quiz kept on screen.
        enter(quiz, answer + 1);
        press(quiz, "決定");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("答えが違います", ShadowToast.getTextOfLatestToast());
        assertSame(quiz, content().getChildAt(0));

        // The right answer ends everything the alarm started and puts the clock view back two
        // levels under content, where launch placed it.
        enter(quiz, answer);
        press(quiz, "決定");
        assertFalse(prefs.getBoolean("wakeUpflg", true));
        assertNull(sound(service));
        assertFalse(vibrating());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringer());
        assertNull(ReflectionHelpers.getField(service, "timerLife"));
        assertSame(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                ((View) ReflectionHelpers.getField(activity, "view")).getParent().getParent());
        // A new doze check must be scheduled again within the usual range.
        check();
    }

    @Test
    public void everyQuestionKindHoldsTheAnswerItShows() {
        // A saved wakeUpflg makes the launch open straight on the quiz, so no blinking is needed.
        prefs.edit().putBoolean("wakeUpflg", true).commit();
        start();
        TableLayout quiz = (TableLayout) content().getChildAt(0);
        // Fixed, distinct operands make each question kind give one known answer.
        ReflectionHelpers.setField(thread, "operandA", 2);
        ReflectionHelpers.setField(thread, "operandB", 3);
        ReflectionHelpers.setField(thread, "operandC", 5);
        ReflectionHelpers.setField(thread, "operandD", 7);
        for (int type = 0; type < 6; type++) {
            ReflectionHelpers.setField(thread, "type", type);
            // selShiki rebuilds the question for the current type along with ansRgt; the question
            // text is the failure message, so a wrong kind names itself.
            thread.selShiki();
            assertEquals(shown(quiz, 0), solve(shown(quiz, 0)),
                    (int) ReflectionHelpers.getField(thread, "ansRgt"));
        }
    }

    @Test
    public void theKeypadCapsTheAnswerAndEditsIt() {
        prefs.edit().putBoolean("wakeUpflg", true).commit();
        start();
        TableLayout quiz = (TableLayout) content().getChildAt(0);
        // Seven digits go in, but the answer keeps only the first six.
        enter(quiz, 1234567);
        assertEquals("答 ： 123456", shown(quiz, 2));
        // The clear key brings the answer back to 0.
        press(quiz, "クリア");
        assertEquals("答 ： 0", shown(quiz, 2));
        enter(quiz, -5);
        assertEquals("答 ： -5", shown(quiz, 2));
        // The arrow key takes -5 back to 0.
        press(quiz, "→");
        assertEquals("答 ： 0", shown(quiz, 2));
    }
}
