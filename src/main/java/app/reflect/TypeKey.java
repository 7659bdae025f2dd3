/*
 * Wraps a reflective Type as a map key that compares and hashes by Gson's canonical form, caching
 * the hash and raw class at construction.
 */
package app.reflect;

import java.lang.reflect.Type;

import com.google.gson.internal.$Gson$Types;

public final class TypeKey {
    public final int hash;

    public final Type canonicalType;
    public final Class rawType;

    public TypeKey(Type paramType) {
        // Called only for its side effect: a null argument throws NullPointerException here.
        paramType.getClass();
        canonicalType = $Gson$Types.canonicalize(paramType);
        rawType = $Gson$Types.getRawType(canonicalType);
        hash = canonicalType.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypeKey && $Gson$Types.equals(canonicalType, ((TypeKey) o).canonicalType);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return $Gson$Types.typeToString(canonicalType);
    }
}
