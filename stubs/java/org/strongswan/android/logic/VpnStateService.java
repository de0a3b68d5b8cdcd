// Stands in for strongSwan's VpnStateService (org.strongswan.android.logic), which is not
// available here. No tunnel is made: connect() and disconnect() only move through the states.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.strongswan.android.data.VpnProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service holding the IKEv2 connection state, the profile in use and the listeners told of
 * each change. Listeners are called on the main thread.
 */
public class VpnStateService extends Service {

    private final List<VpnStateListener> mListeners = new ArrayList<>();
    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;
    private VpnProfile mProfile;
    private int mConnectionID = 0;

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    }

    public enum ErrorState {
        NO_ERROR,
        AUTH_FAILED,
        UNREACHABLE,
        GENERIC_ERROR,
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerListener(VpnStateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    public State getState() {
        return mState;
    }

    public ErrorState getErrorState() {
        return mError;
    }

    public VpnProfile getProfile() {
        return mProfile;
    }

    /**
     * Grows by one with every connection that comes up.
     */
    public int getConnectionID() {
        return mConnectionID;
    }

    /**
     * CONNECTING now, CONNECTED once the main looper runs again, unless a disconnect came first.
     */
    public void connect(VpnProfile profile) {
        mProfile = profile;
        mError = ErrorState.NO_ERROR;
        setState(State.CONNECTING);
        mHandler.post(() -> {
            if (mState == State.CONNECTING) {
                mConnectionID++;
                setState(State.CONNECTED);
            }
        });
    }

    /**
     * DISCONNECTING now, DISABLED once the main looper runs again, unless a connect came first.
     */
    public void disconnect() {
        setState(State.DISCONNECTING);
        mHandler.post(() -> {
            if (mState == State.DISCONNECTING) {
                setState(State.DISABLED);
            }
        });
    }

    /**
     * Called on the main thread; a listener may unregister itself while being told.
     */
    private void setState(State state) {
        mState = state;
        for (VpnStateListener listener : new ArrayList<>(mListeners)) {
            listener.stateChanged();
        }
    }
}
