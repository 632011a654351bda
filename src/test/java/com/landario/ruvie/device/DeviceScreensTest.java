/*
 * Exercises the light, gas valve, bundle switch and curtain screens under Robolectric against the
 * device server, and holds the static helpers that ClimateScreensTest reuses. signInTo points
 * DsRemoteService at a home's address and stores the device counts it reports, and open then
 * starts a screen by intent. Tests click rows, switches and dialogs, then confirm each change
 * twice: through the views, and through record or device, which query the server directly.
 * holdBackgroundTasks pauses the AsyncTask executor so a test can act between a screen's start and
 * its load. Waits go through AppRun.idleUntil and fail the test on timeout.
 */
package com.landario.ruvie.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.ds.service.DsRemoteService;
import com.landario.ruvie.AppRun;
import com.landario.ruvie.ListItem;
import com.landario.ruvie.Pref;
import com.landario.ruvie.R;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.DeviceServer;

/** The device screens as the menu opens them, against the device server's stand-in (stubs/data/devices.txt). */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * Each address selects a home on the device server: HOME1 has working devices, EMPTY has none,
     * and HOME3 has a light that reports an error.
     */
    static final String HOME1 = "127.0.0.2", EMPTY = "127.0.0.3", HOME3 = "127.0.0.4";
    /** A home whose bundle switch and first curtain do not answer. */
    static final String SILENT = "127.0.0.23";

    /** What the device menu sets up from the sign-in: the device server and the stored device counts. */
    static void signInTo(String ls) {
        // One shared service instance is reconfigured for each sign-in; D0001 here also opens
        // every server call that record makes.
        DsRemoteService ds = DsRemoteService.getInstence();
        ds.setServer(ls, "D0001", "101", "0101");
        Pref p = new Pref(RuntimeEnvironment.getApplication());
        // A count is stored for every supported type, so counts left over from an earlier home are
        // overwritten.
        for (String d : ds.getSupportDevices()) p.setDeviceCount(d, ds.getCount(d));
    }

    /** Starts a screen the way its menu row does. */
    static Activity open(Class<? extends Activity> screen) throws Exception {
        return AppRun.startIntent(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The device server's record of a device, split into its fields. */
    static String[] record(String ls, String type, int position) {
        try {
            // The call name is built from the type, for example getLightItem, and the reply's
            // fields are split on "&". Position 1 is the first device, so record(HOME1, "Light",
            // 1)[6] is the first light's field 6.
            return DeviceServer.call(new String[]{"get" + type + "Item", "D0001", ls, String.valueOf(position)}).split("&");
        } catch (IOException e) {
            // The IOException is wrapped so that record can be called inside BooleanSupplier
            // lambdas, which cannot throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    /** Field {@code field} of the device server's record of a device. */
    static String device(String ls, String type, int position, int field) {
        return record(ls, type, position)[field];
    }

    static View lightRow(Activity a, int position) {
        // position + 1 skips the adapter's first item, so lightRow(a, 0) is the first light. The
        // result is null while that row is not bound.
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position + 1);
        return h == null ? null : h.itemView;
    }

    static String text(View v, int id) {
        // A null view gives null, so waits can poll before rows exist.
        return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
    }

    static ListItem item(Activity a, int position) {
        // Rows are found by their position tag, and the result is null when no view carries it.
        return a.getWindow().getDecorView().findViewWithTag(position);
    }

    static void waitFor(java.util.function.BooleanSupplier done, long millis) throws Exception {
        assertTrue(AppRun.idleUntil(done, millis));
    }

    static AlertDialog dialog() {
        // The latest dialog may be null or from an earlier action; the cast fails for a
        // non-AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog d) {
        return text(d.getWindow().getDecorView(), android.R.id.message);
    }

    static void choose(int which) {
        // which is used as both the list position and the id.
        dialog().getListView().performItemClick(null, which, which);
    }

    /** Holds the screens' background tasks until runAll(). */
    static PausedExecutorService holdBackgroundTasks() {
        PausedExecutorService background = new PausedExecutorService();
        // Background tasks queue on this executor and run only when runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(background);
        return background;
    }

    /** Names the first light through the name editor, as the edit menu opens it. */
    static void renameFirstLight(Activity a, String name) throws Exception {
        // Robolectric records the editor's intent, so the editor is started by hand.
        shadowOf(a).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        Activity names = AppRun.startIntent(edit.intent);
        ((EditText) names.findViewById(R.id.editText1)).setText(name);
        // Menu item 0 saves the name, and the editor has to finish as a result.
        shadowOf(names).clickMenuItem(0);
        assertTrue(names.isFinishing());
        // The editor's result code and intent are handed back to the light screen as its activity
        // result.
        shadowOf(a).receiveResult(edit.intent, shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
    }

    @Test
    public void lightsSwitchAndDim() throws Exception {
        signInTo(HOME1);
        Activity a = open(LightActivity.class);
        // The fourth row being bound means all four lights have loaded.
        waitFor(() -> lightRow(a, 3) != null, 5000);
        assertEquals("Light 1", text(lightRow(a, 0), R.id.tv_power_item));
        assertEquals("On", text(lightRow(a, 0), R.id.tv_power_state));

        lightRow(a, 0).findViewById(R.id.btn_power_switch).performClick();
        waitFor(() -> "Off".equals(text(lightRow(a, 0), R.id.tv_power_state)), 5000);
        // Field 6 of the first light's record turns to "0" once it is switched off.
        assertEquals("0", device(HOME1, "Light", 1, 6));
        // the rows were bound again: the on/off light's state opens no brightness dialog
        lightRow(a, 0).findViewById(R.id.tv_power_state).performClick();
        // No AlertDialog opens, although tapping the third light's state does open one.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        assertEquals("50%", text(lightRow(a, 2), R.id.tv_power_state));
        lightRow(a, 2).findViewById(R.id.tv_power_state).performClick();
        // Choosing list position 8 shows 100% on the row and stores "8" in field 4 of the third
        // light.
        choose(8);
        waitFor(() -> "100%".equals(text(lightRow(a, 2), R.id.tv_power_state)), 5000);
        assertEquals("8", device(HOME1, "Light", 3, 4));
    }

    @Test
    public void renamedLightsKeepTheirNames() throws Exception {
        signInTo(HOME1);
        Activity a = open(LightActivity.class);
        waitFor(() -> lightRow(a, 3) != null, 5000);
        renameFirstLight(a, "Hall");
        waitFor(() -> "Hall".equals(text(lightRow(a, 0), R.id.tv_power_item)), 5000);
        // Only the first light was renamed; the second keeps its default name.
        assertEquals("Light 2", text(lightRow(a, 1), R.id.tv_power_item));

        // A second screen shows the new name, so names outlast the activity that set them.
        Activity again = open(LightActivity.class);
        waitFor(() -> "Hall".equals(text(lightRow(again, 0), R.id.tv_power_item)), 5000);
    }

    @Test
    public void renamingWhileTheLightsLoad() throws Exception {
        signInTo(HOME1);
        // Held before open, so the screen's load tasks queue instead of running.
        PausedExecutorService background = holdBackgroundTasks();
        Activity a = open(LightActivity.class);
        // The first runAll lets the adapter appear; the rename below lands before the queued read
        // is released by the second runAll.
        background.runAll();
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter() != null, 5000);
        // the names come back before the lights are read
        renameFirstLight(a, "Hall");
        background.runAll();
        waitFor(() -> "Hall".equals(text(lightRow(a, 0), R.id.tv_power_item)), 5000);
        assertEquals("Light 4", text(lightRow(a, 3), R.id.tv_power_item));
        // Five adapter items for four lights, matching the offset of one in lightRow.
        assertEquals(5, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void gasValveCloses() throws Exception {
        signInTo(HOME1);
        Activity a = open(GasValveActivity.class);
        waitFor(() -> "The gas valve is open".equals(text(item(a, 0), R.id.textView2)), 5000);
        // switchButton is the row's own switch, not the row itself.
        item(a, 0).switchButton.performClick();
        waitFor(() -> "The gas valve is closed".equals(text(item(a, 0), R.id.textView2)), 5000);
        // Field 5 of the first valve's record is "0" once the valve is closed.
        assertEquals("0", device(HOME1, "GasValve", 1, 5));

        // opened again at the valve: a refresh shows it open and sends no close of its own
        DeviceServer.call("setGasValve D0001 127.0.0.2 3 31 41 1 1 1 0 0 0".split(" "));
        // A refresh reads the valve again after it was set on the server.
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        waitFor(() -> "The gas valve is open".equals(text(item(a, 0), R.id.textView2)), 5000);
        // idleUntil has to time out: field 5 never returns to "0", so the refresh sent no close of
        // its own.
        assertFalse(AppRun.idleUntil(() -> "0".equals(device(HOME1, "GasValve", 1, 5)), 2000));
    }

    @Test
    public void bundleSwitchByRowAndBySwitch() throws Exception {
        signInTo(HOME1);
        Activity a = open(BundleSwitchActivity.class);
        waitFor(() -> "All on".equals(text(item(a, 0), R.id.textView2)), 5000);
        // A click on the row and a click on its switch both toggle the bundle, and field 5 follows
        // each toggle.
        item(a, 0).performClick();
        waitFor(() -> "All off".equals(text(item(a, 0), R.id.textView2)), 5000);
        assertEquals("0", device(HOME1, "BundleLight", 1, 5));
        item(a, 0).switchButton.performClick();
        waitFor(() -> "All on".equals(text(item(a, 0), R.id.textView2)), 5000);
        assertEquals("1", device(HOME1, "BundleLight", 1, 5));
    }

    @Test
    public void curtainClosesThroughItsDialog() throws Exception {
        signInTo(HOME1);
        Activity a = open(CurtainActivity.class);
        // Index 1 is the second curtain, which is record position 2.
        waitFor(() -> "Open".equals(text(item(a, 1), R.id.textView2)), 5000);
        item(a, 1).performClick();
        // The close constant is used as the dialog's list position.
        choose(DsRemoteService.CURTAINDO_CLOSE);
        waitFor(() -> "Closed".equals(text(item(a, 1), R.id.textView2)), 5000);
        assertEquals("0", device(HOME1, "Curtain", 2, 5));

        // a tap right after a refresh, before the curtains are read again, does nothing
        PausedExecutorService background = holdBackgroundTasks();
        // With tasks held, the refresh's read has not run when the tap comes.
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        item(a, 1).performClick();
        // The latest dialog is still the earlier, dismissed close dialog, so no new dialog opened.
        assertFalse(dialog().isShowing());
        background.runAll();
        waitFor(() -> "Closed".equals(text(item(a, 1), R.id.textView2)), 5000);
    }

    @Test
    public void devicesThatDoNotAnswerShowFail() throws Exception {
        signInTo(SILENT);
        Activity bundle = open(BundleSwitchActivity.class);
        // A device that does not answer shows "Fail" and no progress.
        waitFor(() -> "Fail".equals(text(item(bundle, 0), R.id.textView2)), 5000);
        assertFalse(item(bundle, 0).isProgress());
        Activity curtains = open(CurtainActivity.class);
        // The second curtain still reads normally while the first one fails.
        waitFor(() -> "Open".equals(text(item(curtains, 1), R.id.textView2)), 5000);
        assertEquals("Fail", text(item(curtains, 0), R.id.textView2));
    }

    @Test
    public void screensWithoutDevicesCloseThroughAnErrorDialog() throws Exception {
        signInTo(EMPTY);
        for (Class<? extends Activity> screen : List.of(LightActivity.class, GasValveActivity.class, BundleSwitchActivity.class)) {
            Activity a = open(screen);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialog().isShowing(), 5000);
            // The light screen uses its own load error text; the other two share error_temporary.
            assertEquals(a.getString(screen == LightActivity.class ? R.string.device_load_error : R.string.error_temporary), message(dialog()));
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(a::isFinishing, 1000);
            // The dialog record is reset so the next screen's wait cannot match this dialog.
            ShadowDialog.reset();
        }
    }

    @Test
    public void lightReportingAnErrorShowsFail() throws Exception {
        signInTo(HOME3);
        Activity a = open(LightActivity.class);
        waitFor(() -> lightRow(a, 1) != null, 5000);
        assertEquals("Off", text(lightRow(a, 0), R.id.tv_power_state));
        assertEquals("Light 2", text(lightRow(a, 1), R.id.tv_power_item));
        assertEquals("Fail", text(lightRow(a, 1), R.id.tv_power_state));
        // A light that reports an error shows "Fail" and hides its switch.
        assertFalse(lightRow(a, 1).findViewById(R.id.btn_power_switch).isShown());
    }

    @Test
    public void lightChangeNeverConfirmedOffersARefresh() throws Exception {
        signInTo(HOME3);
        Activity a = open(LightActivity.class);
        waitFor(() -> lightRow(a, 1) != null, 5000);
        lightRow(a, 0).findViewById(R.id.btn_power_switch).performClick();
        // the light is switched back at the wall before the screen polls it
        waitFor(() -> device(HOME3, "Light", 1, 6).equals("1"), 1000);
        DeviceServer.call("setLight D0003 127.0.0.4 2 31 41 1 0 1 0 4 0 0".split(" "));
        // The longer wait covers the screen's polling until it gives up on confirmation.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000);
        assertEquals(a.getString(R.string.device_load_error_refresh), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog refreshes, and the row shows the light's actual Off state.
        waitFor(() -> "Off".equals(text(lightRow(a, 0), R.id.tv_power_state)), 5000);
    }
}
