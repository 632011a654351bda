package com.landario.ruvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.landario.custom.CmxSharedPreferences;
import com.landario.ruvie.device.BundleSwitchActivity;
import com.landario.ruvie.device.CurtainActivity;
import com.landario.ruvie.device.EnvSensorActivity;
import com.landario.ruvie.device.FanSystemActivity;
import com.landario.ruvie.device.GasValveActivity;
import com.landario.ruvie.device.HeatingControllerActivity;
import com.landario.ruvie.device.LightActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device menu as IntroActivity opens it after a sign-in (home1: devices and security;
 * home2: none), with the device and system servers' stand-ins and the local server's.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuV1Test {
    /**
     * Both sign-ins end with "supports=" so a test can append its '#'-separated services, such as
     * "cctv#ams".
     */
    static final String HOME1 = "device=D0001&home=home1&ls=127.0.0.2&code=TS1&mac=001A2B3C4D01&dong=101&ho=0101&ssl=N&supports=";
    static final String HOME2 = "device=D0002&home=home2&ls=127.0.0.3&code=TS2&mac=001A2B3C4D02&dong=102&ho=0201&ssl=N&supports=";

    @Before
    public void startLocalServers() throws Exception {
        // Started before every test; the menu's rows depend on these servers answering.
        standin.WebServers.start();
    }

    /** Stores the sign-in result and starts the menu the way IntroActivity.goToMenuV1 does. */
    static Activity openMenu(String signIn) throws Exception {
        new Pref(RuntimeEnvironment.getApplication()).setSignInResult(signIn);
        Activity menu = AppRun.startIntent(new Intent(RuntimeEnvironment.getApplication(), MenuV1Activity.class));
        // Every menu ends with a "Settings" row, so its appearance marks the rows as built; up to
        // 20 seconds are allowed.
        assertTrue(AppRun.idleUntil(() -> rows(menu).contains("Settings"), 20000));
        return menu;
    }

    static List<String> rows(Activity menu) {
        List<String> texts = new ArrayList<>();
        ViewGroup rows = menu.findViewById(R.id.rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.textView1);
            // Only labels that are shown count, so hidden rows are left out.
            if (text != null && text.getVisibility() == View.VISIBLE) texts.add(text.getText().toString());
        }
        return texts;
    }

    static Intent click(Activity menu, String row) throws Exception {
        ViewGroup rows = menu.findViewById(R.id.rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.textView1);
            // Every row with this exact label is clicked; if none matches, waitForStart runs until
            // its deadline.
            if (text != null && text.getText().toString().equals(row)) rows.getChildAt(i).performClick();
        }
        // Returns the intent of the next activity the menu starts, waiting up to 10 seconds.
        return AppRun.waitForStart(menu, System.currentTimeMillis() + 10000);
    }

    @Test
    public void menuFromDeviceServerAndServicesOpensEachRow() throws Exception {
        Activity menu = openMenu(HOME1 + "cctv#ams");

        List<String> names = Arrays.asList("Light", "Gas valve", "Heating", "Bundle switch", "Curtain", "Ventilation",
                "Air quality", "Security", "CCTV", "Meter reading", "Portal");
        List<String> expected = new ArrayList<>(names);
        expected.addAll(Arrays.asList("Settings", "Import menu"));
        // Eleven service rows, then "Settings" and "Import menu" always last.
        assertEquals(expected, rows(menu));
        Pref pref = new Pref(menu);
        // Counts per device type are stored in Pref while the menu is built from the device
        // server.
        assertEquals(4, pref.getDeviceCount("light"));
        assertEquals(2, pref.getDeviceCount("boiler"));
        assertEquals(1, pref.getDeviceCount("bundlelight"));
        // CCTV channels are saved through CmxSharedPreferences as an '&'-joined string.
        assertEquals("0&1", new CmxSharedPreferences(menu).getString("cctv"));

        Class<?>[] screens = {LightActivity.class, GasValveActivity.class, HeatingControllerActivity.class,
                BundleSwitchActivity.class, CurtainActivity.class, FanSystemActivity.class, EnvSensorActivity.class,
                SecurityActivity.class, CctvActivity.class, WebViewActivity.class, WebViewActivity.class,
                SettingsActivity.class};
        Intent opened = null;
        // screens has twelve entries, so every row except the last, "Import menu", is opened; the
        // intent left in opened is the one for "Settings", used below to sign out.
        for (int i = 0; i < screens.length; i++) {
            opened = click(menu, expected.get(i));
            // The row label is the failure message, so a mismatch names the row.
            assertEquals(expected.get(i), screens[i].getName(), opened.getComponent().getClassName());
            // Index 9 is "Meter reading" and index 10 is "Portal".
            if (i == 9) {
                // the local server answers /wsl/checkenc with 200 for home1: the encoded remote page
                assertTrue(opened.getStringExtra("url").startsWith("http://127.0.0.2/m/remote/index.php?enc_code="));
            } else if (i == 10) {
                // The portal URL is compared whole, with code, mac, wpip and deip empty and
                // dong/ho taken from HOME1.
                assertEquals("http://127.0.0.2/m/index.php?code=&mac=&dong=101&ho=0101&wpip=&deip=&mobile=y",
                        opened.getStringExtra("url"));
            }
        }

        // the settings screen signs out
        shadowOf(menu).receiveResult(opened, Activity.RESULT_OK, new Intent("signout"));
        // A "signout" result from settings starts SigninActivity, finishes the menu and clears the
        // stored sign-in.
        assertEquals(SigninActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        assertEquals("", new Pref(menu).getSignInResult());
    }

    @Test
    public void importRowRefreshesStoredMenu() throws Exception {
        // A stored menu of just "light" wins over what the servers offer until the menu is
        // imported again.
        new Pref(RuntimeEnvironment.getApplication()).setMenuItems(new ArrayList<>(Arrays.asList("light")));
        Activity menu = openMenu(HOME1);
        assertEquals(Arrays.asList("Light", "Settings", "Import menu"), rows(menu));

        click(menu, "Import menu");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the import is confirmed, rows are rebuilt from the servers; "Security" appearing
        // marks the refresh.
        assertTrue(AppRun.idleUntil(() -> rows(menu).contains("Security"), 20000));
        // Ten labelled rows after the import.
        assertEquals(10, rows(menu).size());
    }

    @Test
    public void homeWithoutDevicesGetsServicesAndPortal() throws Exception {
        // no devices, no security tables; ams brings the portal, a key without a row is dropped
        Activity menu = openMenu(HOME2 + "ams#freepass");

        assertEquals(Arrays.asList("Meter reading", "Portal", "Settings", "Import menu"), rows(menu));
        // The stored items keep "freepass" though it has no row, and "portal" is added after the
        // services named.
        assertEquals(Arrays.asList("ams", "freepass", "portal"), new Pref(menu).getMenuItems());
    }

    @Test
    public void serviceStringNamingOneServiceAddsIt() throws Exception {
        Activity menu = openMenu(HOME2 + "ams");

        // A services string without any '#' still gives the same rows as "ams#freepass" above.
        assertEquals(Arrays.asList("Meter reading", "Portal", "Settings", "Import menu"), rows(menu));
    }
}
