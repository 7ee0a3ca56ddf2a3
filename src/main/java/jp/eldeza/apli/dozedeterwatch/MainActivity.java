/*
 * Fullscreen activity that binds to MainService and passes the resulting interface to a MainThread
 * made from a fresh MainView on each resume. onResume builds the view and thread, binds the
 * service and keeps the screen on; onPause stops the thread and drops the screen-on flag, so the
 * two must stay paired. The interface reaches the thread either from the connection callback or
 * directly in onResume when a connection is already held. An options menu swaps the content for a
 * WebView page.
 */
package jp.eldeza.apli.dozedeterwatch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

public class MainActivity extends Activity {
    private Window window = null;
    private MainThread thread = null;
    private MainView view = null;
    private IMainService ims = null;
    private Intent intent = null;

    private ServiceConnection serviceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName comp, IBinder binder){
            // Converts the raw binder into the interface and hands it to the current thread, which
            // must already exist; onResume creates it right after binding.
            ims = IMainService.Stub.asInterface(binder);
            thread.accessService(ims);
        }

        @Override
        public void onServiceDisconnected(ComponentName comp) {
            // Cleared only on an unexpected disconnect; the thread keeps the reference it was
            // given.
            ims = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FORCE_NOT_FULLSCREEN overrides FULLSCREEN, so it is cleared first for the fullscreen
        // flag to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setTheme(android.R.style.Theme_Holo);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new view and thread are built on every resume; onPause stops the thread of the current
        // view.
        this.view = new MainView(this);
        this.intent = new Intent(this, MainService.class);
        this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);

        this.thread = view.startThread();
        thread.dspTopLayout(this.view);
        // When a connection from an earlier resume is still held, the new thread gets the
        // interface now instead of waiting for a callback.
        if(this.ims != null){
            this.thread.accessService(this.ims);
        }
        this.thread.onResume();

        // Kept in the field because onPause clears the screen-on flag through it.
        this.window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.stopThread();
        thread.onPause();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        view.stopThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unbindService(this.serviceConnection);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /* オプションメニューの実装 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        //メニュー・アイテムの追加 引数の意味は グループID，ID，表示順，タイトル
        menu.add(0,  1, 0, "プライバシーポリシー");
        // Item IDs 1 and 2 are the cases matched in onOptionsItemSelected.
        menu.add(0,  2, 0, "Sample Studio Home Page");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1:
                // Replaces the activity's whole content with the WebView layout; only the second
                // page gets JavaScript enabled.
                setContentView(R.layout.main);
                WebView wv = findViewById(R.id.webview);
                wv.loadUrl("https://www.vendor.example/android_appli/ex/privacy_policy.html");
                break;
            case 2:
                setContentView(R.layout.main);
                WebView wv2 = findViewById(R.id.webview);
                wv2.getSettings().setJavaScriptEnabled(true);
                wv2.loadUrl("https://www.vendor.example/home/");
                break;
        }
        // Returns true for every item, including IDs not matched above.
        return true;
    }
}
