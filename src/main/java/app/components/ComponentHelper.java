/*
 * Wraps lookups on a Firebase ComponentContainer in static calls. Class arguments become
 * unqualified keys through Qualified.unqualified, Qualified arguments pass through as given, and
 * each result comes straight from the container.
 */
package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

/**
 * Lookup helpers for a Firebase ComponentContainer
 */
public abstract class ComponentHelper {

    /**
     * Returns null when the container hands back no provider, and otherwise whatever that
     * provider's get yields.
     */
    public static Object getOptional(ComponentContainer container, Qualified qualified) {
        Provider provider = container.getProvider(qualified);

        if (provider == null) {
            return null;
        }

        return provider.get();
    }

    /**
     * Resolves the instance now, unlike getDeferred, which returns a handle for later.
     */
    public static Object getComponent(ComponentContainer container, Class clazz) {
        return container.get(Qualified.unqualified(clazz));
    }

    public static Deferred getDeferred(ComponentContainer container, Class clazz) {
        return container.getDeferred(Qualified.unqualified(clazz));
    }

    public static Provider getProvider(ComponentContainer container, Class clazz) {
        return container.getProvider(Qualified.unqualified(clazz));
    }

    /**
     * Reads the set through its provider and casts the raw result to Set.
     */
    public static Set getSetValue(ComponentContainer container, Qualified qualified) {
        final Provider provider = container.setOfProvider(qualified);
        return (Set) provider.get();
    }

    public static Set getSetOf(ComponentContainer container, Class clazz) {
        return container.setOf(Qualified.unqualified(clazz));
    }

    public static Provider getSetProvider(ComponentContainer container, Class clazz) {
        return container.setOfProvider(Qualified.unqualified(clazz));
    }


}
