/*
 * Connects the call screen to cmxCallerService. onCreate binds the service and places a
 * DemoGLSurfaceView in the video frame; after the binding completes, each state callback from the
 * service becomes a panel change on the UI thread. Accept, decline and end run the base view
 * change first and then forward to the service. A four-digit passcode is compared with the
 * service's password, and a match asks the service to unlock the door. Outside the connection
 * callback, each service call is guarded by mBound and mService, so clicks before connection or
 * after unbind reach only the view.
 */
package com.landario.ruvie;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.landario.cmxExtCaller.DemoGLSurfaceView;
import com.landario.cmxExtCaller.cmxCallerService;
import com.landario.common.Log;

public class PhoneCapActivity extends PhoneActivity {
    /**
     * Held so that onDestroy can drop the reference after removing it from the frame.
     */
    private DemoGLSurfaceView mView = null;
    private cmxCallerService mService = null;
    /**
     * True from onServiceConnected until disconnection or onDestroy; it is checked together with
     * mService.
     */
    private boolean mBound = false;
    /**
     * On connect, this registers for state changes and syncs the panels. It leaves for the intro
     * screen unless a call is offering or connected, then applies the unlock setting.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service hands out its own binder type, from which the instance is taken
            // directly.
            mService = ((cmxCallerService.ServiceBinder) service).getService();
            mService.setOnCapStateListener(new cmxCallerService.OnCapStateListener() {
                @Override
                public void onCapState(int state) {
                    Log.d("onState " + state);
                    // refreshCallState posts to the UI thread, so this callback may arrive on any
                    // thread.
                    refreshCallState();
                }
            });
            // Set before refreshCallState runs, because that method finishes the activity when not
            // bound.
            mBound = true;
            refreshCallState();
            returnToIntroIfIdle();
            setUnlockVisibility(mService.isUnlockEnabled());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is bound here and unbound in onDestroy.
        bindService(new Intent(this, cmxCallerService.class), this.serviceConnection, BIND_AUTO_CREATE);
        // Created after super.onCreate so that videoLayout already exists when setVideoFrame adds
        // the view.
        this.mView = new DemoGLSurfaceView(this, null);
        setVideoFrame(this.mView);
    }

    @Override
    public void onBackPressed() {
        if (this.mBound && this.mService != null) {
            int state = this.mService.getCapState();
            // While a call is offering, back is ignored. Otherwise the base handling applies.
            if (state == cmxCallerService.EVENT_OFFERING) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The base onDestroy has already turned speakerphone off; here the binding made in
        // onCreate is released and the video frame is emptied.
        super.onDestroy();
        unbindService(this.serviceConnection);
        this.mBound = false;
        removeVideoFrame();
        this.mView = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void tryMatch(String input) {
        boolean success = false;
        // When not bound or the input differs, this falls through to setNotMatchedView, which
        // counts one failed attempt.
        if (this.mBound && this.mService != null && input.equals(this.mService.getPassword())) {
            success = true;
            // The unlock request comes before the green confirmation view.
            this.mService.unlockDoor();
        }
        if (success) {
            setMatchedView();
        } else {
            setNotMatchedView();
        }
    }

    @Override
    protected void onAcceptClick() {
        super.onAcceptClick();
        if (this.mBound && this.mService != null) {
            this.mService.callAccept();
        }
    }

    @Override
    protected void onDeclineClick() {
        super.onDeclineClick();
        if (this.mBound && this.mService != null) {
            this.mService.callDecline();
        }
    }

    @Override
    protected void onEndClick() {
        super.onEndClick();
        if (this.mBound && this.mService != null) {
            this.mService.callEnd();
        }
    }

    /**
     * Unless a call is offering or connected, this opens IntroActivity by its explicit class name
     * and finishes. The same happens when the service is not bound.
     */
    private void returnToIntroIfIdle() {
        if (this.mBound && this.mService != null) {
            int state = this.mService.getCapState();
            if (state == cmxCallerService.EVENT_OFFERING || state == cmxCallerService.EVENT_CONNECTED) {
                return;
            }
        }
        Intent intent = new Intent();
        intent.setClassName("com.landario.ruvie", "com.landario.ruvie.IntroActivity");
        startActivity(intent);
        finish();
    }

    /**
     * Maps the service's current state onto the panels inside a UI-thread runnable, and finishes
     * the activity if the binding has been lost.
     */
    private void refreshCallState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String callerName;
                if (!mBound || mService == null) {
                    finish();
                    return;
                }
                int state = mService.getCapState();
                switch (state) {
                    case cmxCallerService.EVENT_OFFERING:
                    // Offering and CA change leave the panels as they are, and only the title is updated.
                    case cmxCallerService.EVENT_CA_CHANGE:
                        break;
                    // A connected call switches to the connected panel and shows or hides the
                    // video and unlock areas from the service's flags.
                    case cmxCallerService.EVENT_CONNECTED:
                        setConnectedView();
                        boolean videoFlag = mService.isVideoCall();
                        boolean unlockFlag = mService.isUnlockEnabled();
                        setVideoVisibility(videoFlag);
                        setUnlockVisibility(unlockFlag);
                        break;
                    // Any other state stops the ringing and the notification, then shows the
                    // disconnected view, which finishes the activity after 500 ms.
                    default:
                        mService.stopRing();
                        mService.stopNotify();
                        setDisconnectedView();
                        break;
                }
                // Every path that reaches here, including offering, sets the title to the caller's
                // name.
                callerName = mService.getCallerName();
                setTitle(callerName);
            }
        });
    }
}
