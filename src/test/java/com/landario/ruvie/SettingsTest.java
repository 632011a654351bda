package com.landario.ruvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.landario.hiddenmenu.HiddenMenuActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings opened from the device menu's settings row, with the stored sign-in of account ruvie02
 * (site GS3 in stubs/data/sites.txt), its menu and a push token whose state the web servers'
 * stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MenuV1Activity menu;
    /**
     * The for-result request the menu made, kept so the settings result can be passed back to the
     * menu with receiveResult.
     */
    private ShadowActivity.IntentForResult request;
    private Map<String, Boolean> pushStates;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        standin.WebServers.start();
        // standin.Sites is loaded by name and its static push field read, so the test sees the
        // server side of every push change.
        java.lang.reflect.Field f = Class.forName("standin.Sites").getDeclaredField("push");
        f.setAccessible(true);
        pushStates = (Map<String, Boolean>) f.get(null);
        new Pref(app).setSignInResult("user=ruvie02&password=ruvie5678&device=D0001&home=home1&ls=127.0.0.2"
                + "&code=GS3&mac=001A2B3C4D01&dong=101&ho=0102&supports=cctv#ams&ssl=N");
        new Pref(app).setMenuItems(new ArrayList<>(Collections.singletonList("light")));
    }

    // Opens the menu, clicks its settings row and starts the screen it asks for a result from.
    private SettingsActivity openSettings(String token) throws Exception {
        // Written before the menu starts, so the screens find this token when they make push
        // requests.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("push_token", token).commit();
        menu = (MenuV1Activity) AppRun.startIntent(new Intent(app, MenuV1Activity.class));
        ViewGroup rows = menu.findViewById(R.id.rows);
        // Clicks every row whose label equals the settings string; the loop does not stop at the
        // first match.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.textView1);
            if (label != null && label.getText().toString().equals(app.getString(R.string.settings))) rows.getChildAt(i).performClick();
        }
        // Takes the for-result request, then drains the same start from the plain started-activity
        // list. Later getNextStartedActivity calls on the menu then see only newer starts.
        request = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).getNextStartedActivity();
        SettingsActivity settings = (SettingsActivity) AppRun.startIntent(request.intent);
        // The push row leaves progress once its state query has answered or failed; the result of
        // this wait is ignored.
        AppRun.idleUntil(() -> !row(settings, 1).isProgress(), 5000);
        return settings;
    }

    // the screen's list: header, account, push, header, sign-out, header, version, footer
    private static ViewGroup list(Activity settings) {
        // The list is the first child of the first child of the content view.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static ListItem row(Activity settings, int index) {
        // Maps rows 0 to 3 (account, push, sign-out, version) to list positions 1, 2, 4 and 6,
        // skipping the headers; for example, row(settings, 2) is child 4, the sign-out row.
        return (ListItem) list(settings).getChildAt(new int[] {1, 2, 4, 6}[index]);
    }

    private static String detail(Activity settings, int index) {
        TextView t = row(settings, index).findViewById(R.id.textView2);
        // Returns an empty string when the detail is hidden, so a hidden detail and an empty one
        // read the same.
        return t.isShown() ? t.getText().toString() : "";
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void signOut(SettingsActivity settings) throws Exception {
        row(settings, 2).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out either finishes the screen or shows an error dialog; whichever comes first ends
        // the wait, which lasts at most 5 s.
        AppRun.idleUntil(() -> settings.isFinishing() || dialog().isShowing(), 5000);
    }

    // Runs step with the web servers' proxy pointed at a closed port, so the push server can't be reached.
    private static <T> T pushServerUnreachable(java.util.concurrent.Callable<T> step) throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 and then closing it gives a port nobody listens on, so connections
        // through the proxy are refused quickly.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            return step.call();
        } finally {
            // Restored in finally, so later steps get the proxy back even if step throws.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void showsAccountVersionAndSwitchesPush() throws Exception {
        SettingsActivity settings = openSettings("token-settings1");

        // The account row shows the user from the stored sign-in, and the version row shows
        // 11.9.9.
        assertEquals("ruvie02", detail(settings, 0));
        assertEquals("11.9.9", detail(settings, 3));
        SwitchCompat push = row(settings, 1).switchButton;
        assertTrue(push.isShown());
        // Push starts off for this token. The click sends "on" to the server, seen in pushStates,
        // and the switch reads checked once the row's progress ends.
        assertFalse(push.isChecked());

        push.performClick();
        assertTrue(AppRun.idleUntil(() -> pushStates.get("token-settings1"), 5000));
        AppRun.idleUntil(() -> !row(settings, 1).isProgress(), 5000);
        assertTrue(push.isChecked());
    }

    @Test
    public void pushServerFailureIsShownAsFail() throws Exception {
        SettingsActivity settings = pushServerUnreachable(() -> openSettings("token-settings1"));
        // With the server unreachable, the push row shows the fail string and hides its switch.
        assertEquals(app.getString(R.string.fail), detail(settings, 1));
        assertFalse(row(settings, 1).switchButton.isShown());

        // an HTTP error whose JSON body has no result code
        SettingsActivity busy = AppRun.behindHttpProxy(503, "{\"error\":\"busy\"}", () -> openSettings("token-settings1"));
        assertEquals(app.getString(R.string.fail), detail(busy, 1));
    }

    @Test
    public void signOutDeletesPushAndMenuOpensSignIn() throws Exception {
        SettingsActivity settings = openSettings("token-settings2");
        signOut(settings);

        // A successful sign-out deletes the token's entry on the server and finishes with
        // RESULT_OK. Passing that result to the menu makes it open SigninActivity, finish and
        // clear the stored sign-in.
        assertTrue(settings.isFinishing());
        assertFalse(pushStates.containsKey("token-settings2"));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(menu).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(SigninActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        assertEquals("", new Pref(app).getSignInResult());
    }

    @Test
    public void signOutWithPushServerUnreachableStays() throws Exception {
        SettingsActivity settings = openSettings("token-settings1");
        // Only the sign-out runs while the server is unreachable. The screen stays open with
        // server_connection_error, and the stored sign-in still names ruvie02.
        pushServerUnreachable(() -> {
            signOut(settings);
            return null;
        });

        assertFalse(settings.isFinishing());
        assertEquals(app.getString(R.string.server_connection_error),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("ruvie02", new SignInHelper().parseSigninResult(new Pref(app).getSignInResult()).user);
    }

    // Ten taps on the footer, then the password typed into the prompt and OK.
    private static void enterDebugPassword(SettingsActivity settings, String password) {
        ViewGroup list = list(settings);
        // Each tap goes to the last child, the footer. The tenth tap opens a password prompt whose
        // EditText is the first child of its custom view.
        for (int i = 0; i < 10; i++) list.getChildAt(list.getChildCount() - 1).performClick();
        ViewGroup custom = dialog().findViewById(R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(password);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the password check take effect, such as starting an
        // activity, before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debugPasswordOpensHiddenMenuWhoseLogSwitchIsKept() throws Exception {
        SettingsActivity settings = openSettings("token-settings1");
        enterDebugPassword(settings, "1234");
        // A wrong password starts nothing and leaves the screen open.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());

        // GS3 is accepted: it opens HiddenMenuActivity and finishes settings.
        enterDebugPassword(settings, "GS3");
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(HiddenMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());

        Activity hidden = AppRun.startIntent(next);
        hidden.findViewById(R.id.switch_log).performClick();
        // The flag is cleared by hand after the switch is clicked. Creating IntroActivity sets it
        // back to true from the stored switch, which shows the choice is kept across starts.
        HiddenMenuActivity.USE_LOG_ENABLED = false;
        Robolectric.buildActivity(IntroActivity.class).create();    // a new start reads the kept switch
        assertTrue(HiddenMenuActivity.USE_LOG_ENABLED);
        // Reset so the static flag does not carry into other tests in the same JVM.
        HiddenMenuActivity.USE_LOG_ENABLED = false;
    }
}
