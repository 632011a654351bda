/*
 * Starts the app through its launcher intent, with nothing stored, with legacy values or with a
 * stored sign-in, and checks which screen IntroActivity leads to. offersRetryWhileUnreachable
 * points a proxy-port system property at a port where nothing listens while the intro first runs,
 * restores it, then taps the error dialog's retry button and expects the matching menu to start.
 */
package com.landario.ruvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    @Test
    public void startWithNothingStoredEndsOnSignIn() throws Exception {
        Activity screen = AppRun.start();

        // With no stored sign-in the first screen that stays is SigninActivity, with its id field,
        // next button and country picker showing.
        assertEquals(SigninActivity.class, screen.getClass());
        assertTrue(screen.findViewById(R.id.et_id).isShown());
        assertTrue(screen.findViewById(R.id.btn_next).isShown());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_country_code).getVisibility());
    }

    @Test
    public void legacyPinUserIsMigratedAndSignedInToDeviceMenu() throws Exception {
        SharedPreferences legacy = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Legacy values go into the default shared preferences; commit() is synchronous, so they
        // are there before the intro starts.
        legacy.edit().putString("pin", "100101").putString("password", "1234").putString("ho", "0101").commit();
        Activity intro = AppRun.startIntent(AppRun.launcherIntent());

        assertEquals(MenuV1Activity.class.getName(), AppRun.waitForStart(intro, System.currentTimeMillis() + 5000).getComponent().getClassName());
        // The migrated pin is removed from the legacy store.
        assertEquals("", legacy.getString("pin", ""));
        // Only the prefix is fixed; more fields follow the home.
        assertTrue(new Pref(intro).getSignInResult().startsWith("user=&pin=100101&password=1234&device=D0001&home=home1"));
        assertEquals("", new Pref(intro).getManifest());
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        offersRetryWhileUnreachable("user=ruvie01&password=ruvie1234", "https.proxyPort", MenuV3Activity.class);
    }

    @Test
    public void unreachablePinServerOffersRetry() throws Exception {
        offersRetryWhileUnreachable("pin=100101&password=1234&ho=0000", "http.proxyPort", MenuV1Activity.class);
    }

    // Starts with the stored sign-in while the proxy (property) points at a closed port, then retries with it back.
    private static void offersRetryWhileUnreachable(String signIn, String property, Class<?> menu) throws Exception {
        new Pref(RuntimeEnvironment.getApplication()).setSignInResult(signIn);
        standin.WebServers.start();
        // The current value is kept so the finally block can put it back.
        String port = System.getProperty(property);
        Activity intro;
        // Port 0 binds any free port; the socket closes when the block ends, leaving a known port
        // where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(property, String.valueOf(closed.getLocalPort()));
        }
        try {
            intro = AppRun.startIntent(AppRun.launcherIntent());
            assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        } finally {
            // Restored before the retry, so only the first attempt uses the closed port.
            System.setProperty(property, port);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(intro.getString(R.string.network_connection_error), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry must get through and start the menu for this kind of sign-in.
        assertEquals(menu.getName(), AppRun.waitForStart(intro, System.currentTimeMillis() + 5000).getComponent().getClassName());
    }
}
