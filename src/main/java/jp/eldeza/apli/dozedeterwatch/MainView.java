/*
 * A SurfaceView that owns a MainThread. startThread creates and starts a new thread when none
 * exists or the last one has terminated, touches are forwarded to it, and stopThread ends its loop
 * and waits for it to finish. The surface and focus callbacks do nothing.
 */
package jp.eldeza.apli.dozedeterwatch;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainView extends SurfaceView implements SurfaceHolder.Callback {
    private MainThread thread;
    private Activity context = null;
    private SurfaceHolder holder;

    public MainView(Activity context) {
        super(context);

        this.context = context;

        // サーフェイスホルダーを取得
        holder = getHolder();

        // コールバック登録
        holder.addCallback(this);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    /**
     * タッチ処理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // startThread must have run before any touch arrives, since thread starts out null.
        return thread.onTouchEvent(event);
    }

    /**
     * スレッドの開始
     */
    public MainThread startThread() {
        // A terminated thread cannot be restarted, so a new one is built with handlers bound to
        // the calling thread's looper.
        if (thread == null || thread.getState() == Thread.State.TERMINATED) {
            thread = new MainThread(holder, context, new Handler(),
                    new Handler());

            thread.start();
        }
        return thread;
    }

    /**
     * スレッドの停止
     */
    public void stopThread() {
        try {
        	thread.exit();
            thread.setThreadLoop(false);
            // Waits for the current frame and the loop to finish before returning.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public MainThread getThread() {
        return thread;
    }
}
