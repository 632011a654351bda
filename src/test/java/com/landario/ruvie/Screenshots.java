/*
 * Renders a view, or an activity's whole window, into a PNG file. Pending main-looper work is run
 * first so the drawing shows the current state.
 */
package com.landario.ruvie;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.robolectric.shadows.ShadowLooper;

/** Draws a window's decor view into a Bitmap and writes a PNG (needs @GraphicsMode(NATIVE)). */
public final class Screenshots {
    private Screenshots() {}

    public static File write(View root, String name) throws IOException {
        ShadowLooper.idleMainLooper();
        // Uses the view's laid-out size; if width or height is still 0, createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Output goes to the screenshot.dir system property or to target/screenshots, and an
        // existing file of the same name is overwritten.
        File file = new File(System.getProperty("screenshot.dir", "target/screenshots"), name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static File write(Activity activity, String name) throws IOException {
        return write(activity.getWindow().getDecorView(), name);
    }
}
