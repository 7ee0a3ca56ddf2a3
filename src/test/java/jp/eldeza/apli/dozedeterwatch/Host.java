package jp.eldeza.apli.dozedeterwatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Host helper: does the part of the device that Robolectric lacks, and no more. It gives MainView
 * a drawing surface, hands bindService MainService's own binder, and gives the app's two sounds
 * media info, since Robolectric decodes no media. Tests and StartApp extend it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.Surface.class, qualifiers = "w480dp-h800dp")
public abstract class Host {
    /** The service that bindService hands MainActivity. */
    protected MainService service;
    /**
     * Kept so that closeApp can close the activity.
     */
    private ActivityController<MainActivity> launched;

    /** Launches MainActivity as Android does; it is closed after the test. */
    protected ActivityController<MainActivity> launch() {
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        return launched;
    }

    /**
     * Public so a test can close the app before asserting; with no launch there is nothing to
     * close.
     */
    @After
    public void closeApp() {
        if (launched != null) {
            launched.close();
        }
    }

    @Before
    public void provideHost() {
        Application app = RuntimeEnvironment.getApplication();
        // A new service each test, registered as the binder that bindService returns.
        service = Robolectric.setupService(MainService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MainService.class), service.onBind(null));
        // ShadowMediaPlayer needs media info for each data source, or preparing a player fails.
        for (int sound : new int[] {R.raw.sound, R.raw.sound2}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                    "android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo());
        }
        // The surface state is static, so it is reset between tests.
        Surface.bitmap = null;
        Surface.posted = 0;
    }

    /** Waits for a whole frame to be drawn and returns a copy of it, or null if none comes. */
    static Bitmap frame() throws InterruptedException {
        // Waits for two posts after the call, since the first may finish a frame begun earlier;
        // gives up after 500 × 10 ms, about 5 seconds.
        int seen = Surface.posted;
        for (int i = 0; i < 500 && Surface.posted < seen + 2; i++) {
            Thread.sleep(10);
        }
        // Holding the lock keeps the copy from racing a frame that is being drawn.
        Surface.lock.lock();
        try {
            return Surface.posted < seen + 2 ? null : Surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        } finally {
            Surface.lock.unlock();
        }
    }

    /**
     * A surface over a bitmap the size of the view while it is shown; the holder stays locked from
     * lockCanvas to unlockCanvasAndPost, which waits about a frame as a display would.
     */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        /**
         * Held from lockCanvas to unlockCanvasAndPost, so a copy never sees half a frame.
         */
        static final ReentrantLock lock = new ReentrantLock();
        static volatile Bitmap bitmap;
        static volatile int posted;

        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                int width = realView.getWidth();
                int height = realView.getHeight();
                // No canvas while detached or of zero size, and the lock is not taken then, so no
                // unlock is owed.
                if (!realView.isAttachedToWindow() || width == 0 || height == 0) {
                    return null;
                }
                lock.lock();
                // The bitmap is reused unless the view's size has changed.
                if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                return new Canvas(bitmap);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // Counted before the unlock, so frame sees the count together with the finished
                // bitmap.
                posted++;
                lock.unlock();
                try {
                    // Sleeping after the unlock keeps the drawing loop from spinning and lets
                    // frame take the lock between frames.
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    // The interrupt is kept, so a thread being stopped still sees it.
                    Thread.currentThread().interrupt();
                }
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }
}
