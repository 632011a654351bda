/*
 * Exercises home1's security screen against its database. Before each test both mode flags are
 * cleared with SQL sent through SystemService.CallCV, and the screen is opened from the device
 * menu. Its two ListItems are found by view tag: 0 for away and 1 for at-home. The tests click a
 * mode, confirm the dialog, wait for the checkmark and read the column back as a reply string such
 * as 1&1.
 */
package com.landario.ruvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.landario.ss.service.SystemService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Security modes of home1, opened from the device menu; the modes live in home1's MariaDB database. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private Activity screen;
    private ListItem away;
    private ListItem atHome;

    static String sql(String command, String query) {
        // Sends command, home, server address and query to CallCV and returns its reply string
        // unchanged.
        return SystemService.CallCV(new String[]{command, "home1", "127.0.0.2", query});
    }

    static boolean checked(ListItem item) {
        // A mode counts as set when its item's imageView1 is visible.
        return item.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE;
    }

    @Before
    public void openFromMenu() throws Exception {
        // Limits the stored menu to the security row before the menu opens, so its Security row is
        // there to click.
        new Pref(RuntimeEnvironment.getApplication()).setMenuItems(new ArrayList<>(Arrays.asList("security")));
        Activity menu = MenuV1Test.openMenu(MenuV1Test.HOME1);
        // Both flags are reset before the screen loads, so it starts from a known state whatever
        // an earlier test left.
        sql("setMySqlDBInfo", "UPDATE tbl_security SET s_outing = 0");
        sql("setMySqlDBInfo", "UPDATE tbl_security_inhome SET si_prevent = 0");
        screen = AppRun.startIntent(MenuV1Test.click(menu, "Security"));
        away = screen.getWindow().getDecorView().findViewWithTag(0);
        atHome = screen.getWindow().getDecorView().findViewWithTag(1);
        // Waits up to 10 s until the screen has loaded the modes and made the at-home item
        // clickable.
        assertTrue(AppRun.idleUntil(() -> atHome.hasOnClickListeners(), 10000));
    }

    private void setMode(ListItem item) throws Exception {
        item.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Allows 20 s, since the checkmark appears only after the change round-trips to the
        // server.
        assertTrue(AppRun.idleUntil(() -> checked(item), 20000));
    }

    @Test
    public void awayModeSetReadBackAndAtHomeRefused() throws Exception {
        setMode(away);
        assertEquals("1&1", sql("getMySqlDBInfo", "SELECT s_outing FROM tbl_security"));

        // While away mode is on, choosing at-home only shows away_mode_setted, and si_prevent
        // stays 0 in the database.
        atHome.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.away_mode_setted), message.getText().toString());
        assertEquals("1&0", sql("getMySqlDBInfo", "SELECT si_prevent FROM tbl_security_inhome"));
    }

    @Test
    public void atHomeModeSetReadBackAndRefreshed() throws Exception {
        setMode(atHome);
        assertEquals("1&1", sql("getMySqlDBInfo", "SELECT si_prevent FROM tbl_security_inhome"));

        // cleared on the server: the menu's refresh reads it back
        sql("setMySqlDBInfo", "UPDATE tbl_security_inhome SET si_prevent = 0");
        // Refresh puts the item into progress at once. After it reloads, the checkmark follows the
        // value cleared on the server.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        assertTrue(atHome.isProgress());
        assertTrue(AppRun.idleUntil(() -> !atHome.isProgress(), 10000));
        assertFalse(checked(atHome));
    }
}
