/*
 * Bound service that plays a looping sound and, on request, switches the ringer to vibrate and
 * vibrates, until stopped through the IMainService binder it returns from onBind. start calls stop
 * first, so player, vibrator, saved ringer mode and timer are released before new ones are made;
 * stop releases each only when its field is non-null and then nulls it, so calling it twice does
 * nothing more. onDestroy calls the same stop.
 */
package jp.eldeza.apli.dozedeterwatch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

public class MainService extends Service {
    private Vibrator vib = null;
    private AudioManager mAudio = null;
    /**
     * Ringer mode saved before switching to vibrate; stop restores it only when mAudio was set,
     * that is only after a start with vibration.
     */
    private int ringerMode = 0;
    private MediaPlayer mp = new MediaPlayer();
    private Timer timerLife = null;
    private TimerTask taskLife = null;

    private IMainService.Stub ifsvc = new IMainService.Stub(){
        @Override
        public void start(boolean vibration) throws RemoteException{
            try{
                // An earlier start is stopped first, so its player, vibration and timer are released.
                stop();
                mp = MediaPlayer.create(getApplicationContext(), R.raw.sound);
                mp.setLooping(true);
                mp.start();
                if(vibration){
                    vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                    mAudio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                    ringerMode = mAudio.getRingerMode();
                    mAudio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    // Timings are in milliseconds: no delay, then one vibration of 60*60*1000 =
                    // 3,600,000 ms, one hour; repeat index -1 means the pattern plays once.
                    VibrationEffect ve = VibrationEffect.createWaveform(new long[]{0, 60 * 60 * 1000},
                            -1);
                    vib.vibrate(ve);
                }
                timerLife = new Timer();
                taskLife = new TimerTask() {
                    @Override
                    public void run() {
                        // Short no-op loop run every 100 ms
                        for(int ii=0; ii<10; ii++){
                        }
                    }
                };
                timerLife.schedule(taskLife, 0, 100);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void stop() throws RemoteException{
            try{
                if(mp!=null){
                    // Reset before release; mp becomes null so a later stop or start skips it.
                    mp.reset();
                    mp.release();
                    mp = null;
                }
                if (vib != null) {
                    vib.cancel();
                    vib = null;
                }
                if (mAudio != null) {
                    mAudio.setRingerMode(ringerMode);
                    mAudio = null;
                }
                if(timerLife != null){
                    timerLife.cancel();
                    timerLife = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public void onDestroy(){
        // Once the last client has unbound, the alarm is stopped so it does not outlive the service.
        try{
            ifsvc.stop();
        }catch (RemoteException e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent){
        return this.ifsvc;
    }

    @Override
    public void onRebind(Intent intent){
        return;
    }

    @Override
    public void onStart(Intent intent, int startId){
        return;
    }

    @Override
    public boolean onUnbind(Intent intent){
        // Returning true asks the system to call onRebind instead of onBind when a client binds
        // again.
        return true;
    }
}
