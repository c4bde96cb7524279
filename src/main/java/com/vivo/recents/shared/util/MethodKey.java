/*
 * Pairs a method name with its parameter types as a value object. Equality, hashing and the text
 * form all compare the type array by content, so two keys built from separate but equal arrays
 * match and share one cached lookup.
 */
package com.vivo.recents.shared.util;

import java.util.Arrays;
import java.util.Objects;

/** A method's name and parameter types: what ReflectUtils looks a method up by, and caches it under. */
public class MethodKey {
    public final String name;
    public final Class<?>[] argTypes;

    public MethodKey(String name) {
        this(name, new Class<?>[0]);
    }

    public MethodKey(String name, Class<?>[] argTypes) {
        this.name = name;
        // A null array becomes an empty one, so equals, hashCode and toString never see null, and
        // a key built with null equals the one-argument constructor's key.
        this.argTypes = argTypes == null ? new Class<?>[0] : argTypes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MethodKey && name.equals(((MethodKey) o).name)
                && Arrays.equals(argTypes, ((MethodKey) o).argTypes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, Arrays.hashCode(argTypes));
    }

    @Override
    public String toString() {
        return name + Arrays.toString(argTypes);
    }
}
