/*
 * Creates a ShortcutInfo.Builder for the given context and shortcut id, and leaves all further
 * setup to callers.
 */
package app.shortcut;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutBuilder {

    public static ShortcutInfo.Builder createBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }
}
