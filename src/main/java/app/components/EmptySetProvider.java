/*
 * Provider whose get always returns the immutable empty set from Collections.emptySet.
 */
package app.components;

import com.google.firebase.inject.Provider;

import java.util.Collections;

public final class EmptySetProvider implements Provider {

    @Override
    public final Object get() {
        return Collections.emptySet();
    }
}
