package app.reflect;

import java.lang.reflect.Type;

import app.types.TypeUtils;

public final class TypeKey {
    public final int hash;

    public final Type canonicalType;
    public final Class rawType;

    public TypeKey(Type paramType) {
        // Called only to throw NullPointerException early when paramType is null.
        paramType.getClass();
        canonicalType = TypeUtils.canonicalize(paramType);
        rawType = TypeUtils.rawType(canonicalType);
        hash = canonicalType.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Compares canonical forms only; rawType and the cached hash play no part here.
        return o instanceof TypeKey && TypeUtils.typesEqual(canonicalType, ((TypeKey) o).canonicalType);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return TypeUtils.typeToString(canonicalType);
    }
}
