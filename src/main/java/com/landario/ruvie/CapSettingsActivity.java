/*
 * Shows two status rows, one for the server connection and one for home registration, both driven
 * by a bound cmxCallerService. onCreate builds the rows with placeholder text and binds the
 * service. Once onServiceConnected fires, the activity registers a state listener and reads the
 * current state. Both paths feed updateCapStatus, which maps an event code to detail text for the
 * two rows. onResume re-reads the state while bound, and onDestroy unbinds.
 */
package com.landario.ruvie;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.landario.cmxExtCaller.cmxCallerService;
import com.landario.common.Log;
import com.landario.ruvie.base.BaseActivity;

public class CapSettingsActivity extends BaseActivity {
    private Context context;
    private LinearLayout container;
    /**
     * serverItem shows the connection state and homeItem the registration state. Both are created
     * in onCreate before the bind, so state callbacks can write to them.
     */
    ListItem serverItem;
    ListItem homeItem;

    private cmxCallerService callerService;
    /**
     * Set in onServiceConnected and cleared on disconnect or destroy. Together with a non-null
     * callerService, it gates the direct state reads.
     */
    private boolean bound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The cast only works for a binder of type cmxCallerService.ServiceBinder; any other
            // binder throws ClassCastException.
            cmxCallerService.ServiceBinder binder = (cmxCallerService.ServiceBinder) service;
            callerService = binder.getService();

            // The listener pushes later state changes to the rows, and the direct read below
            // covers the state that was current before registration.
            callerService.setOnCapStateListener(new cmxCallerService.OnCapStateListener() {
                @Override
                public void onCapState(int state) {
                    Log.d("state: " + state);
                    updateCapStatus(state);
                }
            });
            bound = true;
            int state = callerService.getCapState();
            updateCapStatus(state);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            bound = false;
        }
    };

    /**
     * Offering, connected and disconnected events all show the server as connected and registered.
     * Closed and user-maxed events reset registration to "-". A failed registration still shows
     * the server as connected. Unknown codes leave both rows as they were.
     */
    private void updateCapStatus(int state) {
        switch (state) {
            case cmxCallerService.EVENT_OFFERING:
            case cmxCallerService.EVENT_CONNECTED:
            case cmxCallerService.EVENT_DISCONNECTED:
                serverItem.setDetailText(R.string.server_connected);
                homeItem.setDetailText(R.string.server_reg_ok);
                break;
            case cmxCallerService.EVENT_SERVER_CLOSED:
                serverItem.setDetailText(R.string.server_disconnected);
                homeItem.setDetailText("-");
                break;
            case cmxCallerService.EVENT_USER_MAXED:
                serverItem.setDetailText(R.string.server_con_max);
                homeItem.setDetailText("-");
                break;
            case cmxCallerService.EVENT_REG_FAILED:
                serverItem.setDetailText(R.string.server_connected);
                homeItem.setDetailText(R.string.server_reg_fail);
                break;
            case cmxCallerService.EVENT_REG_REGISTERED:
                serverItem.setDetailText(R.string.server_connected);
                homeItem.setDetailText(R.string.server_reg_ok);
                break;
            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getSupportActionBar().getThemedContext();
        setTitle(R.string.cap);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setDividerDrawable(getResources().getDrawable(R.drawable.divider));
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(container);
        setContentView(scrollView);

        container.addView(new ListItemHeader(context));

        serverItem = new ListItem(context);
        serverItem.setText(R.string.cap_server);
        serverItem.setDetailText(R.string.server_connecting);
        container.addView(serverItem);

        homeItem = new ListItem(context);
        homeItem.setText(R.string.cap_home);
        homeItem.setDetailText("-");
        container.addView(homeItem);

        container.addView(new ListItemFooter(context));

        final Intent intent = new Intent(context, cmxCallerService.class);
        // BIND_AUTO_CREATE starts the service if needed. The connection callback arrives later, so
        // the check below reads the state only if the service is already bound.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        if(bound&&callerService!=null) {

            int state = callerService.getCapState();
            updateCapStatus(state);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the bind in onCreate. bound is cleared here because onServiceDisconnected is
        // not called for a normal unbind.
        unbindService(serviceConnection);
        bound = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(bound&&callerService!=null) {

            int state = callerService.getCapState();
            updateCapStatus(state);
        }
    }

    /**
     * Scales a BitmapDrawable to a square whose side is the back icon's intrinsic height, without
     * filtering or keeping the aspect ratio. Any other Drawable type makes the cast throw.
     */
    protected Drawable resize(Context context, Drawable image) {
        Resources res = context.getResources();
        Drawable dummyImage = res.getDrawable(R.drawable.abc_ic_ab_back_material);
        int height = dummyImage.getIntrinsicHeight();

        Bitmap d = ((BitmapDrawable)image).getBitmap();
        Bitmap scaled = Bitmap.createScaledBitmap(d, height, height, false);
        return new BitmapDrawable(res, scaled);
    }
}
