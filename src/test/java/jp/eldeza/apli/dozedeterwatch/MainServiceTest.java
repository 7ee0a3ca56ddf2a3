/*
 * Tests MainService through an IMainService proxy, so each call is marshalled into parcels and
 * sent through the service's binder as a remote client's would be. connect wraps that binder in a
 * plain Binder that forwards every transaction, and asInterface finds no local interface on it, so
 * it builds a proxy. The tests then read the service's player and timer fields, its vibration and
 * the ringer mode after each start and stop.
 */
package jp.eldeza.apli.dozedeterwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** MainService reached through its binder, as from another process. */
public class MainServiceTest extends Host {
    private IBinder stub;
    private IMainService proxy;

    @Before
    public void connect() {
        stub = service.onBind(null);
        // A binder in front of the service's, as another process sees it.
        proxy = IMainService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                // Forwards code, data, reply and flags unchanged, so the stub's own dispatch
                // handles each call.
                return stub.transact(code, data, reply, flags);
            }
        });
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private MediaPlayer sound() {
        return ReflectionHelpers.getField(service, "mp");
    }

    @Test
    public void aProxyStartsAndStopsTheAlarmAndTheStubNamesItsInterface() throws Exception {
        // The proxy must not be the stub itself, or the calls would skip marshalling.
        assertNotSame(stub, proxy);
        proxy.start(true);
        assertTrue(sound().isPlaying());
        assertTrue(vibrating());
        proxy.stop();
        assertNull(sound());
        assertFalse(vibrating());
        assertNull(ReflectionHelpers.getField(service, "timerLife"));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // An INTERFACE_TRANSACTION replies with the interface descriptor, which must be
        // IMainService's.
        assertTrue(stub.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        assertEquals(IMainService.DESCRIPTOR, reply.readString());
    }

    @Test
    public void withoutVibrationOnlyTheSoundPlaysAndAStopTwiceDoesNoHarm() throws Exception {
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        int ringer = audio.getRingerMode();
        proxy.start(false);
        assertTrue(sound().isLooping());
        assertFalse(vibrating());
        // Without vibration the ringer mode is left as it was.
        assertEquals(ringer, audio.getRingerMode());
        proxy.stop();
        // A second stop with nothing playing must not throw, and a start after it plays again.
        proxy.stop();
        assertNull(sound());
        proxy.start(false);
        assertTrue(sound().isPlaying());
    }
}
