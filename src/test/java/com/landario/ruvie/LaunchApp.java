package com.landario.ruvie;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: "start the app". Starts the manifest's launcher activity (or -Dactivity=FQCN) with the
 * stand-ins running, follows each screen it starts to the one that stays, writes
 * target/screenshots/launch.png and prints that screen's views with their ids and texts.
 * Run: mvn -B test -Prun (its name does not match surefire's default includes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Intent intent = AppRun.launcherIntent();
        String name = System.getProperty("activity");
        if (name != null && !name.isEmpty()) intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        standin.Wallpad.start(); // the wallpads and their MQTT broker, for Modum CCTV (AppRun starts the rest)
        Activity activity = AppRun.start(intent);
        File png = Screenshots.write(activity, "launch");
        System.out.println("Launched " + intent.getComponent().getClassName() + " -> " + activity.getClass().getName()
                + " -> screenshot " + png.getAbsolutePath());
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
