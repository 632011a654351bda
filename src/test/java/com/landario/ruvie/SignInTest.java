package com.landario.ruvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screens from the app's start, against the web servers' stand-in (stubs/data/sites.txt). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Replaced at each step with the activity now in front; enter and started act on whichever
     * activity it holds.
     */
    private Activity screen;

    private void enter(int editId, String text, int buttonId) {
        ((TextView) screen.findViewById(editId)).setText(text);
        screen.findViewById(buttonId).performClick();
    }

    private Intent started() throws Exception {
        // Waits up to 5 s for the current screen to start an activity.
        return AppRun.waitForStart(screen, System.currentTimeMillis() + 5000);
    }

    /** The message of the dialog the screen shows next (null if none within 5 s). */
    private String dialog() throws Exception {
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        // Dismissed before its message is returned, so the next call waits for a newer dialog
        // instead of finding this one still showing.
        d.dismiss();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** From the app's start: types the user id on the sign-in screen and follows Next. */
    private Intent signIn(String userId, Class<?> expected) throws Exception {
        screen = AppRun.start();
        enter(R.id.et_id, userId, R.id.btn_next);
        Intent intent = started();
        // The started activity must be of the expected class before it becomes the new screen.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        screen = AppRun.startIntent(intent);
        return intent;
    }

    @Test
    public void pinUserSignsIn() throws Exception {
        // User 100101 goes to the PIN screen with ho 0000 in the intent; the unit field editText3
        // stays hidden for this user.
        assertEquals("0000", signIn("100101", SignInPinActivity.class).getStringExtra("ho"));
        assertFalse(screen.findViewById(R.id.editText3).isShown());

        enter(R.id.editText4, "1234", R.id.button1);
        assertEquals(IntroActivity.class.getName(), started().getComponent().getClassName());
        // The stored result starts with pin, password and ho, followed by home1's device, home, ls
        // and code fields.
        assertTrue(new Pref(screen).getSignInResult().startsWith("pin=100101&password=1234&ho=0000&device=D0001&home=home1&ls=127.0.0.2&code=GS3"));
    }

    @Test
    public void passwordWithAmpersandAndEqualsSignsInAgainAtStart() throws Exception {
        signIn("100102", SignInPinActivity.class);
        // The password contains & and =, the separators of the stored result.
        enter(R.id.editText4, "12&34=5", R.id.button1);
        assertEquals(IntroActivity.class.getName(), started().getComponent().getClassName());

        // A relaunch reaches MenuV1Activity from the stored sign-in, and parsing it gives the
        // password back intact, so storing it must keep it apart from the separators.
        screen = AppRun.startIntent(AppRun.launcherIntent());
        assertEquals(MenuV1Activity.class.getName(), started().getComponent().getClassName());
        assertEquals("12&34=5", new SignInHelper().parseSigninResult(new Pref(screen).getSignInResult()).password);
    }

    @Test
    public void unitUserSignsInWithUnitAndPassword() throws Exception {
        // User 200202 also gets the unit field; 201 is typed as the unit.
        signIn("200202", SignInPinActivity.class);
        ((TextView) screen.findViewById(R.id.editText3)).setText("201");

        enter(R.id.editText4, "2202", R.id.button1);
        // The wrong password is refused with signin_pin_invalid, and nothing is stored.
        assertEquals(screen.getString(R.string.signin_pin_invalid), dialog());
        assertEquals("", new Pref(screen).getSignInResult());

        enter(R.id.editText4, "2201", R.id.button1);
        assertEquals(IntroActivity.class.getName(), started().getComponent().getClassName());
        // With 2201 the stored ho is 0201, which is unit 201 padded to four digits.
        assertTrue(new Pref(screen).getSignInResult().startsWith("pin=200202&password=2201&ho=0201&device=D0002"));
    }

    @Test
    public void accountUserSignsInThroughIntroToManifestMenu() throws Exception {
        signIn("ruvie01", SignInRuvieActivity.class);

        enter(R.id.et_pw, "ruvie4321", R.id.btn_sign_in);
        // A wrong password for ruvie01 shows signin_ruvie_invalid.
        assertEquals(screen.getString(R.string.signin_ruvie_invalid), dialog());

        enter(R.id.et_pw, "ruvie1234", R.id.btn_sign_in);
        // The right password starts IntroActivity. It in turn starts MenuV3Activity and leaves a
        // manifest with a portal entry in Pref.
        screen = AppRun.startIntent(started());
        assertEquals(IntroActivity.class, screen.getClass());
        assertEquals(MenuV3Activity.class.getName(), started().getComponent().getClassName());
        assertTrue(new Pref(screen).getSignInResult().startsWith("user=ruvie01&pin=&password=ruvie1234&device=D0003"));
        assertTrue(new Pref(screen).getManifest().contains("\"id\":\"portal\""));
    }

    @Test
    public void userIdErrors() throws Exception {
        screen = AppRun.start();
        enter(R.id.et_id, "12345", R.id.btn_next);
        // A five-digit id gets an animation on the field, and the progress bar stays invisible.
        assertNotNull(screen.findViewById(R.id.et_id).getAnimation());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar).getVisibility());

        enter(R.id.et_id, "notsupported01", R.id.btn_next);
        // notsupported01 and nobody01 get different messages, and neither starts another screen.
        assertEquals(screen.getString(R.string.signin_userid_notsupported), dialog());
        enter(R.id.et_id, "nobody01", R.id.btn_next);
        assertEquals(screen.getString(R.string.signin_userid_unrecognized), dialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void countryPickStoresCapServer() throws Exception {
        screen = AppRun.start();
        screen.findViewById(R.id.iv_country_code).performClick();
        screen = AppRun.startIntent(shadowOf(screen).getNextStartedActivity());
        ListView list = screen.findViewById(R.id.setting_country_listview);
        assertTrue(AppRun.idleUntil(() -> list.isShown() && list.getChildCount() == 3, 5000));

        list.getChildAt(1).performClick();
        SharedPreferences prefs = screen.getSharedPreferences(screen.getPackageName(), Context.MODE_PRIVATE);
        assertEquals("US", prefs.getString("capserverCode", ""));
        assertEquals("127.0.0.5", prefs.getString("capserverUrl", ""));
        assertTrue(prefs.getBoolean("capserverIsChanged", false));
    }

    @Test
    public void countryListErrorPageEndsWithNetworkError() throws Exception {
        screen = AppRun.start();
        screen.findViewById(R.id.iv_country_code).performClick();
        Intent countries = shadowOf(screen).getNextStartedActivity();
        // The proxy answers 200 with an HTML page instead of list data; the list screen finishes
        // and shows a Network Error toast.
        screen = AppRun.behindHttpProxy(200, "<html><body><h1>Service unavailable</h1></body></html>", () -> {
            Activity list = AppRun.startIntent(countries);
            assertTrue(AppRun.idleUntil(list::isFinishing, 5000));
            return list;
        });
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensHelpPage() throws Exception {
        screen = AppRun.start();
        // Menu item id 0 on the first screen opens help in a WebViewActivity titled with the help
        // string.
        shadowOf(screen).clickMenuItem(0);
        screen = AppRun.startIntent(shadowOf(screen).getNextStartedActivity());

        assertEquals(WebViewActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.help), screen.getTitle().toString());
        // The WebView is the first child of the first child of the content view.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("http://sw1.service.example/app/help/index.php?lang=en", shadowOf(web).getLastLoadedUrl());
    }
}
