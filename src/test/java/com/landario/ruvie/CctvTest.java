package com.landario.ruvie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** CctvActivity started as the menus' cctv rows start it, with the sites of stubs/data/sites.txt. */
@RunWith(RobolectricTestRunner.class)
public class CctvTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the whole class, before any test builds an activity, so the addresses
        // the tests pass as ls have something answering them.
        standin.WebServers.start();
    }

    private static ActivityController<CctvActivity> start(String ls, String code) {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before the activity is built so the sign-in is already in place when setup() runs
        // onCreate; pin is left empty and dong/ho are fixed at 103/0301 for every site.
        new Pref(app).setSignInResult("user=u&pin=&password=p&ls=" + ls + "&code=" + code + "&dong=103&ho=0301");
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be queried as soon as this returns.
        return Robolectric.buildActivity(CctvActivity.class, new Intent(app, CctvActivity.class).putExtra("ls", ls)).setup();
    }

    /**
     * Collects labels in child order from R.id.layout, so DVR header rows and channel rows come
     * out interleaved just as they are shown.
     */
    private static List<String> rows(Activity cctv) {
        ViewGroup list = cctv.findViewById(R.id.layout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.textView1);
            // Children without a textView1, or with an empty one, are left out, so only labelled
            // rows count.
            if (label != null && label.getText().length() > 0) texts.add(label.getText().toString());
        }
        return texts;
    }

    /**
     * Every child whose label equals name exactly is clicked; if no row matches, nothing happens
     * and the test's later wait runs out instead.
     */
    private static void tap(Activity cctv, String name) {
        ViewGroup list = cctv.findViewById(R.id.layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.textView1);
            if (label != null && name.equals(label.getText().toString())) list.getChildAt(i).performClick();
        }
    }

    private static Bitmap frame(ImageView image) {
        // Returns null while no drawable is set, which the tests use as "no frame shown"; any
        // non-null drawable must be a BitmapDrawable or the cast throws.
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void channelsFromLocalServerAndTapPlaysFramesUntilStopped() throws Exception {
        ActivityController<CctvActivity> controller = start("127.0.0.4", "TS3");
        CctvActivity cctv = controller.get();
        assertTrue(AppRun.idleUntil(() -> rows(cctv).contains("Bike shed"), 10000));
        assertEquals(Arrays.asList("DVR 1", "Entrance", "Lobby", "Playground", "DVR 2", "Gate", "Parking B1", "Bike shed"), rows(cctv));
        // Compared as one exact string, so both the order and the '&' separators matter; the six
        // values line up with the six channel rows above, not counting the two DVR headers.
        assertEquals("0&1&3&16&18&21", new Pref(cctv).getString("cctv"));

        tap(cctv, "Parking B1");
        ImageView image = cctv.findViewById(R.id.imageView1);
        assertTrue(AppRun.idleUntil(() -> frame(image) != null, 10000));
        assertEquals(320, frame(image).getWidth());
        // After pause() the test waits for the image to be cleared again, so frames must stop and
        // the last one be removed when the activity leaves the foreground.
        controller.pause();
        assertTrue(AppRun.idleUntil(() -> frame(image) == null, 10000));
    }

    @Test
    public void siteWithoutChannelsSaysSo() throws Exception {
        saysNoChannelAndSavesNone(start("127.0.0.3", "TS2").get());
    }

    @Test
    public void loneChannelOtherThanFirstKept() throws Exception {
        CctvActivity cctv = start("127.0.0.8", "TS5").get();
        assertTrue(AppRun.idleUntil(() -> rows(cctv).contains("Lift"), 10000));
        assertEquals(Arrays.asList("DVR 1", "Lift"), rows(cctv));
        // A single kept channel is saved as a lone value with no separator.
        assertEquals("4", new Pref(cctv).getString("cctv"));
    }

    @Test
    public void listFailingAtSecondDvrNotSaved() throws Exception {
        // TS4's server counts two DVRs but has no list for the second (DVR 1)
        saysNoChannelAndSavesNone(start("127.0.0.7", "TS4").get());
    }

    private static void saysNoChannelAndSavesNone(CctvActivity cctv) throws Exception {
        // Looked up from the activity rather than from a row, so this is the screen's own message
        // view.
        TextView message = cctv.findViewById(R.id.textView1);

        assertTrue(AppRun.idleUntil(() -> message.getVisibility() == View.VISIBLE, 10000));
        assertEquals(cctv.getString(R.string.cctv_no_channel), message.getText().toString());
        // An empty string means nothing was saved; for TS4 this also means channels already read
        // from the first DVR are not kept once the second fails.
        assertEquals("", new Pref(cctv).getString("cctv"));
    }

    @Test
    public void refusedFrameConnectionShowsMessage() throws Exception {
        // stored channels of a local server address where nothing answers
        new Pref(RuntimeEnvironment.getApplication()).putString("cctv", "0&1");
        // Rows are asserted right after setup without waiting, so they come from the stored "0&1"
        // preference rather than from a server reply.
        CctvActivity cctv = start("127.0.0.9", "TS9").get();
        assertEquals(Arrays.asList("DVR 1", "Ch 1", "Ch 2"), rows(cctv));

        tap(cctv, "Ch 2");
        TextView message = cctv.findViewById(R.id.textView1);
        assertTrue(AppRun.idleUntil(() -> message.getVisibility() == View.VISIBLE, 10000));
        // No frame is drawn when the connection is refused; only the message view becomes visible.
        assertNull(frame(cctv.findViewById(R.id.imageView1)));
    }
}
