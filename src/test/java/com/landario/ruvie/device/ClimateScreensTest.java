/*
 * Drives the heating, fan and air-quality screens under Robolectric through their views and
 * dialogs, then checks both what the screens show and what the device server has recorded. Each
 * test starts a screen through open, which sets the site code and signs in to a home address, so
 * the home and site together decide which rows and readings appear. Changes are made by clicking
 * views or picking from choice dialogs, and waitFor idles the app until a condition holds, because
 * the screens load and confirm on background work. The helpers walk the recycler view's tree
 * parent first to find views by id or by visible text, in layout order.
 */
package com.landario.ruvie.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.landario.common.Constant;
import com.landario.ruvie.AppRun;
import com.landario.ruvie.ListItem;
import com.landario.ruvie.Pref;
import com.landario.ruvie.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceServer;

/** The heating, ventilation and air quality screens, opened as the device menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class ClimateScreensTest {
    /**
     * Each address picks the home the device server answers for, and the same address passed to
     * record reads that home's stored fields back.
     */
    private static final String HOME1 = "127.0.0.2";
    private static final String HOME3 = "127.0.0.4";
    private static final String HOME24 = "127.0.0.24";

    @Test
    public void heatingChangesReachTheControllersAndShow() throws Exception {
        Activity screen = open(HeatingControllerActivity.class, HOME1, "TS1");
        // The away label is read only after the first load has filled it, so later assertions see
        // loaded rows rather than placeholders.
        waitFor(() -> awayState(screen).equals("Off"));
        // The rows appear in adapter order: the first controller, then the second.
        assertEquals(Arrays.asList("Set 24 / Current 22", "Set 22 / Current 21"), textsOf(views(screen, R.id.tv_temperature_state)));

        screen.findViewById(R.id.btn_away_switch).performClick();
        waitFor(() -> awayState(screen).equals("On"));
        // The label and field 11 of the first boiler record are both checked, so the change was
        // sent to the server as well as shown.
        assertEquals("4", DeviceScreensTest.record(HOME1, "Boiler", 1)[11]);

        // List index 1 is the second controller, and its record is read at position 2, so record
        // positions start at 1.
        views(screen, R.id.btn_power_switch).get(1).performClick();
        waitFor(() -> textsOf(views(screen, R.id.tv_power_state)).equals(Arrays.asList("On", "On")));
        assertEquals("1", DeviceScreensTest.record(HOME1, "Boiler", 2)[9]);

        // The test expects choice 15 to produce a set point of 25, both on the row and in field 5
        // of the first record.
        pick(views(screen, R.id.ll_temperature).get(0), 15);
        waitFor(screen, "Set 25 / Current 22");
        assertEquals("25", DeviceScreensTest.record(HOME1, "Boiler", 1)[5]);

        // renaming: the names come back from NameActivity and head the rows
        rename(screen, "Living room").run();
        // The result is delivered when the Runnable runs, so the wait can only pass after that.
        waitFor(screen, "Living room");
        // Only the first controller was renamed, so the second keeps its default header.
        assertEquals(Arrays.asList("Living room", "Heating 2"), textsOf(views(screen, R.id.tv_header)));
    }

    @Test
    public void fanChangesReachTheUnitAndShow() throws Exception {
        Activity screen = open(FanSystemActivity.class, HOME1, "GS3");
        waitFor(screen, "Mode");
        // At this home and site the list has four rows, including Mode, in this order.
        assertEquals(Arrays.asList("Power", "Speed", "Reservation", "Mode"), textsOf(views(screen, R.id.tv_item)));

        pick(row(screen, "Speed"), 2);
        // Waiting on both the record and the text proves that the command reached the server and
        // that the row was rebound with the result.
        waitFor(() -> DeviceScreensTest.record(HOME1, "Fansystem", 1)[14].equals("31") && texts(screen).contains("High"));

        // pick returns the dialog title, which shows the Reservation row opened its own dialog and
        // not some other row's dialog.
        assertEquals("Reservation", pick(row(screen, "Reservation"), 1));
        waitFor(() -> DeviceScreensTest.record(HOME1, "Fansystem", 1)[16].equals("36") && texts(screen).contains("60"));
        // subList(18, 20) takes fields 18 and 19 of the same record.
        assertEquals(Arrays.asList("1", "0"), Arrays.asList(DeviceScreensTest.record(HOME1, "Fansystem", 1)).subList(18, 20));

        pick(row(screen, "Mode"), 2);
        waitFor(() -> DeviceScreensTest.record(HOME1, "Fansystem", 1)[12].equals("27") && texts(screen).contains("Bypass"));

        // a click while the last command still runs is turned back, so click until this one runs
        View power = screen.findViewById(R.id.btn_switch);
        // Because of &&, performClick runs on every poll, so one click is sent per check until the
        // power progress view shows.
        waitFor(() -> power.performClick() && screen.findViewById(R.id.progress_power).isShown());
        waitFor(() -> DeviceScreensTest.record(HOME1, "Fansystem", 1)[10].equals("17") && texts(screen).contains("Off"));
    }

    @Test
    public void fanElsewhereHasNoModeRowAndRaisesTheFilterAlarm() throws Exception {
        // The same screen at HOME3 with site TS3 lists no Mode row and raises an alarm while it
        // loads.
        Activity screen = open(FanSystemActivity.class, HOME3, "TS3");
        waitFor(screen, "Reservation");
        assertEquals(Arrays.asList("Power", "Speed", "Reservation"), textsOf(views(screen, R.id.tv_item)));
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        // Both alarm lines arrive in one message, separated by a blank line.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                "Filter alarm: change the filter\n\nFilter alarm: call for service"));
    }

    @Test
    public void airQualityShowsReadingsWithStates() throws Exception {
        // the sensors are headed with the names given to the fan units
        new Pref(RuntimeEnvironment.getApplication()).setDeviceName("fansystem", new ArrayList<>(Arrays.asList("Fan A", "Fan B")));
        Activity screen = open(EnvSensorActivity.class, HOME1, "TS1");
        // 1200 ppm is the last reading, so waiting for it means both sensors have been bound.
        waitFor(screen, "1200 ppm");
        // Each sensor lists its header, then a name, a state and a value for each reading, in tree
        // order; 14 entries cover both sensors.
        assertEquals(Arrays.asList("Fan A", "CO2", "Good", "650 ppm", "PM2.5", "Good", "18 µg/m³",
                "PM10", "Good", "35 µg/m³", "Fan B", "CO2", "Bad", "1200 ppm"), texts(screen).subList(0, 14));
        // Index 3 is the fourth state view, Fan B's CO2 "Bad", counting the three "Good" states
        // before it.
        TextView bad = (TextView) views(screen, R.id.tv_state).get(3);
        // A bad state is drawn in colorAccent.
        assertEquals(screen.getColor(R.color.colorAccent), bad.getCurrentTextColor());

        // a sensor without PM10 still shows its other states
        Activity noPm10 = open(EnvSensorActivity.class, HOME24, "TS1");
        waitFor(noPm10, "1200 ppm");
        // subList(1, 7) skips the header at index 0 and shows that only PM10 is absent.
        assertEquals(Arrays.asList("CO2", "Bad", "1200 ppm", "PM2.5", "Moderate", "40 µg/m³"), texts(noPm10).subList(1, 7));
    }

    @Test
    @Config(qualifiers = "h1000dp") // every unit's rows on the screen
    public void unitsShowWhatTheyReportAndKeep() throws Exception {
        // the first unit's message ends in an empty field
        Activity fans = open(FanSystemActivity.class, HOME24, "TS1");
        // "High" belongs to the third unit, so the wait ends once all three units are bound.
        waitFor(() -> texts(fans).contains("High"));
        // Three state views per unit; the third of each is empty.
        assertEquals(Arrays.asList("On", "Low", "", "On", "Medium", "", "On", "High", ""), textsOf(views(fans, R.id.tv_state)));

        // the controllers are renamed while away mode is being changed
        Activity heating = open(HeatingControllerActivity.class, HOME24, "TS1");
        waitFor(() -> awayState(heating).equals("Off"));
        // rename returns before the names are delivered, so the away click at the next line falls
        // between the edit and its result.
        Runnable named = rename(heating, "Hall zone");
        heating.findViewById(R.id.btn_away_switch).performClick();
        // The names are handed back while the away change is still running.
        named.run();
        waitFor(() -> awayState(heating).equals("On") && texts(heating).contains("Hall zone"));
        // A null latest dialog means neither change ended in the retry dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // the wallpad turns away mode on again before the app asks: the change is not confirmed
        heating.findViewById(R.id.btn_away_switch).performClick();
        // Field 11 reaching 5 shows that the app's away command has landed on the server.
        waitFor(() -> DeviceScreensTest.record(HOME24, "Boiler", 1)[11].equals("5"));
        // The call is built from the current record: three leading arguments, then every field.
        // Record field 11 is therefore list index 14 (3 + 11).
        List<String> set = new ArrayList<>(Arrays.asList("setBoiler", "D0001", HOME24));
        set.addAll(Arrays.asList(DeviceScreensTest.record(HOME24, "Boiler", 1)));
        set.set(3 + 11, "4");
        // Writing the old value back means the app's poll never sees the value it sent, which
        // brings up the retry dialog.
        DeviceServer.call(set.toArray(new String[0]));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The device did not answer. Try again?"));
    }

    @Test
    public void errorsEndInADialog() throws Exception {
        // a sensor reporting an error ends the load; OK closes the screen
        Activity sensors = open(EnvSensorActivity.class, HOME3, "TS3");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Loading stops with this message instead of showing readings.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This user ID is not supported by the app."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing OK has to finish the activity.
        waitFor(sensors::isFinishing);

        // a controller reporting an error takes no change, which is never confirmed
        Activity heating = open(HeatingControllerActivity.class, HOME3, "TS3");
        waitFor(() -> awayState(heating).equals("Off"));
        // The previous dialog is kept so that the wait only passes on a new one.
        Object before = ShadowDialog.getLatestDialog();
        heating.findViewById(R.id.btn_away_switch).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The device did not answer. Try again?"));
        // Field 11 stays at 5: the away click did not change the record.
        assertEquals("5", DeviceScreensTest.record(HOME3, "Boiler", 1)[11]);
    }

    /** Sets up what the device menu sets up from the sign-in (server, site, counts), then opens the screen. */
    private static Activity open(Class<? extends Activity> cls, String ls, String site) throws Exception {
        // Constant.siteCode is static, so it keeps this value for later screens and tests until it
        // is set again; it is set before sign-in and before the screen starts.
        Constant.siteCode = site;
        DeviceScreensTest.signInTo(ls);
        return DeviceScreensTest.open(cls);
    }

    /** Renames the first unit through EDIT NAME, as the user does; the step returned hands the names back. */
    private static Runnable rename(Activity screen, String name) throws Exception {
        // Robolectric records the started activity rather than running it, so the name screen is
        // started by hand from the recorded intent.
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity names = AppRun.startIntent(edit);
        List<View> items = new ArrayList<>();
        // The name screen lists one ListItem per unit; the first is the first unit.
        collect(names.getWindow().getDecorView(), v -> v instanceof ListItem, items);
        ((ListItem) items.get(0)).setEditText(name);
        // Menu item 0 saves the names into the name screen's result intent.
        shadowOf(names).clickMenuItem(0);
        // The caller decides when the result arrives, which lets a test interleave other clicks
        // before it.
        return () -> shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(names).getResultIntent());
    }

    private static String awayState(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_away_state)).getText().toString();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The test fails if the condition does not hold within the limit passed to idleUntil.
        assertTrue(AppRun.idleUntil(done, 20000));
    }

    private static void waitFor(Activity screen, String text) throws InterruptedException {
        waitFor(() -> texts(screen).contains(text));
    }

    /** Clicks v until it opens a choice dialog (none opens while a change runs), picks item, returns the title. */
    private static String pick(View v, int item) throws InterruptedException {
        // Comparing with the previous latest dialog is how a newly opened dialog is detected.
        Object before = ShadowDialog.getLatestDialog();
        waitFor(() -> v.performClick() && ShadowDialog.getLatestDialog() != before);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read from appcompat's alertTitle view inside the dialog.
        String title = ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
        // The item number is passed as both the position and the id.
        d.getListView().performItemClick(null, item, item);
        return title;
    }

    private static View row(Activity screen, String name) {
        for (View v : views(screen, R.id.ll_main)) {
            // Only an exact label match counts. An AssertionError naming the row is thrown when no
            // row matches.
            if (((TextView) v.findViewById(R.id.tv_item)).getText().toString().equals(name)) return v;
        }
        throw new AssertionError(name);
    }

    private static List<View> views(Activity screen, int id) {
        List<View> found = new ArrayList<>();
        // The search is limited to the recycler view, so views outside the list are never matched.
        collect(screen.findViewById(R.id.recycler_view), v -> v.getId() == id, found);
        return found;
    }

    private static List<String> texts(Activity screen) {
        return texts(screen.findViewById(R.id.recycler_view));
    }

    private static List<String> texts(View root) {
        List<View> found = new ArrayList<>();
        // Only shown TextViews are kept, so hidden labels drop out of the list.
        collect(root, v -> v instanceof TextView && v.isShown(), found);
        return textsOf(found);
    }

    private static List<String> textsOf(List<View> views) {
        List<String> texts = new ArrayList<>();
        // Every view passed in must be a TextView, or the cast fails.
        for (View v : views) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    /**
     * Preorder traversal: a parent before its children, and children in index order, so results
     * follow the layout order.
     */
    private static void collect(View v, java.util.function.Predicate<View> match, List<View> found) {
        if (match.test(v)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), match, found);
        }
    }
}
