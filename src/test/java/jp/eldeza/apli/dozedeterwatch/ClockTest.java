package jp.eldeza.apli.dozedeterwatch;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The clock screen: launch, slider, vibration switch, options menu, leaving and coming back. */
public class ClockTest extends Host {
    private MainActivity activity;
    private MainView view;

    private void start() {
        activity = launch().get();
        view = ReflectionHelpers.getField(activity, "view");
    }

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
        assertSame(view, ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        assertSame(service.onBind(null), ReflectionHelpers.getField(view.getThread(), "ims"));
        int flags = FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON;
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);

        Bitmap screen = frame();
        int centerX = screen.getWidth() / 2;
        assertTrue("date", anyWhite(screen, 50, 82));
        assertTrue("time", anyWhite(screen, 100, 152));
        assertEquals("vibration box", Color.WHITE, screen.getPixel(centerX - 55, 245));
        assertEquals("volume", Color.YELLOW, screen.getPixel(centerX - 50, 340));
        assertEquals("slider outline", Color.WHITE, screen.getPixel(centerX + 100, 340));
    }
}
