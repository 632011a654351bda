/*
 * Drives the manifest menu screen under Robolectric. Each test stores a sign-in result and a
 * manifest JSON in Pref, starts MenuV3Activity and waits until its "Import menu" row appears. It
 * then clicks rows found by their exact label text and checks the intents the menu starts. The
 * helpers row, iconPixel and open all find rows the same way, by scanning the children of
 * R.id.rows. Because open pops the next started intent, each click must be followed by its own
 * open before the next one.
 */
package com.landario.ruvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The manifest menu of site TS3 (stubs/data/sites.txt), started as IntroActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class MenuV3Test {
    // the sign-in result as IntroActivity stores it: the account's fields, then the server's answer
    static final String TS3 = "user=ruvie01&pin=&password=ruvie1234&device=D0003&home=home3&ls=127.0.0.4&code=TS3"
            + "&mac=001A2B3C4D03&dong=103&ho=0301&supports=&ssl=N";

    @BeforeClass
    public static void servers() throws Exception {
        standin.WebServers.start();
    }

    private static Activity startMenu(String signIn, String manifest) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both values are stored before the activity starts, so it finds them already in Pref, as
        // IntroActivity would leave them.
        new Pref(app).setSignInResult(signIn);
        new Pref(app).setManifest(manifest);
        Activity menu = AppRun.startIntent(new Intent(app, MenuV3Activity.class));
        // The rows are built asynchronously, and the Import menu row is taken as the sign that the
        // list is ready. The wait's result is ignored, so if the row never shows, the call still
        // returns after 10 s and the test fails at its own assertions.
        AppRun.idleUntil(() -> row(menu, "Import menu") != null, 10000);
        return menu;
    }

    /**
     * Returns the first direct child whose textView1 text equals title exactly, skipping children
     * without that label. Null means no match, which tests use to assert that a row is gone.
     */
    static View row(Activity activity, String title) {
        ViewGroup rows = activity.findViewById(R.id.rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.textView1);
            if (label != null && title.equals(label.getText().toString())) return rows.getChildAt(i);
        }
        return null;
    }

    private static int iconPixel(Activity menu, String title) {
        TextView label = row(menu, title).findViewById(R.id.textView1);
        // Samples pixel (5, 5) of the label's left compound drawable. This assumes the row exists
        // and its icon is a BitmapDrawable at least 6 pixels on each side, or the call throws.
        return ((BitmapDrawable) label.getCompoundDrawables()[0]).getBitmap().getPixel(5, 5);
    }

    private static Intent open(Activity menu, String title) {
        row(menu, title).performClick();
        // Returns the next activity the menu started, or null if the click started none. Each call
        // consumes one recorded start.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void storedManifestRowsOpenTheirScreens() throws Exception {
        Activity menu = startMenu(TS3, new SignInHelper().getManifest("TS3"));

        // each icon downloaded from its own URL (a placeholder would be the same for all)
        assertNotEquals(iconPixel(menu, "Portal"), iconPixel(menu, "Community"));
        Intent portal = open(menu, "Portal");
        assertEquals(WebViewActivity.class.getName(), portal.getComponent().getClassName());
        assertEquals("http://127.0.0.4/m/index.php?dong=103&ho=0301&mobile=y", portal.getStringExtra("url"));
        Intent page = open(menu, "Community");
        assertEquals(WebViewJsActivity.class.getName(), page.getComponent().getClassName());
        // Community opens the JavaScript-enabled page class, and its URL also carries lang=en.
        assertEquals("http://127.0.0.4/m/community.php?dong=103&ho=0301&lang=en", page.getStringExtra("url"));
        assertEquals(CctvActivity.class.getName(), open(menu, "CCTV").getComponent().getClassName());
        assertEquals(ModumCctvActivity.class.getName(), open(menu, "Modum CCTV").getComponent().getClassName());
    }

    @Test
    public void wallpadAndDeviceAddressesFillTheirOwnFields() throws Exception {
        // A one-row manifest whose URL has three %@ markers, filled in order from the sign-in.
        Activity menu = startMenu(TS3, "{\"menu\":[{\"id\":\"portal\",\"title\":[{\"locale\":\"en\",\"text\":\"Wallpad\"}],"
                + "\"url\":\"http://%@/m/index.php?wpip=%@&deip=%@\"}]}");

        assertEquals("http://127.0.0.4/m/index.php?wpip=home3&deip=D0003", open(menu, "Wallpad").getStringExtra("url"));
    }

    @Test
    public void importRowImportsAgainAndOpensNotice() throws Exception {
        // Starts from a one-row manifest titled Old, so its absence after the import proves the
        // stored manifest was replaced.
        Activity menu = startMenu(TS3, "{\"menu\":[{\"id\":\"portal\",\"title\":[{\"locale\":\"en\",\"text\":\"Old\"}],\"url\":\"http://%@/\"}]}");
        // Import asks for confirmation first; the positive button of the latest dialog starts it.
        row(menu, "Import menu").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits up to 15 s for the notice page. Its unit value 103-0301 joins dong and ho with a
        // dash.
        Intent notice = AppRun.waitForStart(menu, System.currentTimeMillis() + 15000);
        assertEquals(WebViewActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("http://127.0.0.4/ces/notice.php?unit=103-0301", notice.getStringExtra("url"));
        assertNull(row(menu, "Old"));
        assertTrue(row(menu, "Community") != null);
        // After the import, Pref holds exactly the manifest SignInHelper gives for TS3, the same
        // one the first test starts with.
        assertEquals(new SignInHelper().getManifest("TS3"), new Pref(menu).getManifest());
    }

    @Test
    public void importWithoutNoticeOpensNoPage() throws Exception {
        // Account of site TS4 with an empty stored manifest. The Portal row shows the menu fetched
        // a manifest itself, and nothing starting within 3 s shows no notice page follows.
        Activity menu = startMenu("user=ruvie04&pin=&password=x&device=D0004&home=home4&ls=127.0.0.7&code=TS4"
                + "&mac=001A2B3C4D04&dong=104&ho=0401&supports=&ssl=N", "");

        assertTrue(row(menu, "Portal") != null);
        assertNull(AppRun.waitForStart(menu, System.currentTimeMillis() + 3000));
    }

    @Test
    public void manifestWithoutMenuShowsErrorAndFinishes() throws Exception {
        // A manifest with no menu array makes the screen show error_temporary; confirming that
        // dialog finishes the activity.
        Activity menu = startMenu(TS3, "{\"cap\":{\"server\":\"\"}}");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.error_temporary), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.idleUntil(menu::isFinishing, 3000));
    }

    @Test
    public void jsBridgeGivesSignInAndSignsOut() throws Exception {
        Activity menu = startMenu(TS3, new SignInHelper().getManifest("TS3"));
        Intent intent = open(menu, "Community");
        Activity page = AppRun.startIntent(intent);
        // The WebView is the first child of the first child of the content view, so this lookup
        // follows the page's layout.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // The object the page registered under the JavaScript name android. Its methods are
        // reached by reflection because its class is not named here.
        Object bridge = shadowOf(web).getJavascriptInterface("android");

        assertEquals("127.0.0.4", bridge.getClass().getMethod("getLs").invoke(bridge));
        // A result of 0 for pushpopup and pushpopupwake turns off the popup and wake flags in
        // Pref.
        bridge.getClass().getMethod("setCallLsResult", String.class, String.class).invoke(bridge, "pushpopup", "0");
        bridge.getClass().getMethod("setCallLsResult", String.class, String.class).invoke(bridge, "pushpopupwake", "0");
        assertFalse(new Pref(page).isPopupEnabled());
        assertFalse(new Pref(page).isWakeEnabled());
        // signout finishes the page. Its result code and intent are then handed back to the menu
        // by hand through receiveResult.
        bridge.getClass().getMethod("setCallLsResult", String.class, String.class).invoke(bridge, "signout", "");
        assertTrue(page.isFinishing());

        shadowOf(menu).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // On that result the menu opens SigninActivity, clears the stored sign-in and finishes
        // itself.
        assertEquals(SigninActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new Pref(menu).getSignInResult());
        assertTrue(menu.isFinishing());
    }
}
