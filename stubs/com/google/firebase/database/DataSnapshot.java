// Stand-in for the Firebase Realtime Database client: an immutable copy of a node (or of a query's
// children, in query order) with plain and class-mapped reads.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value; // null, a leaf, or a LinkedHashMap in display order

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** Long, Double, String, Boolean, a new LinkedHashMap of the children, or null. */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return value == null ? null : (T) convert(value, type);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) out.add(new DataSnapshot(child));
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object v, Class<?> type) {
        if (type == String.class && v instanceof String) return v;
        if ((type == Boolean.class || type == boolean.class) && v instanceof Boolean) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if ((type == Integer.class || type == int.class)
                    && n.doubleValue() >= Integer.MIN_VALUE && n.doubleValue() <= Integer.MAX_VALUE) {
                return n.intValue();
            }
        }
        if (type.isEnum() && v instanceof String) return Enum.valueOf((Class) type, (String) v);
        boolean leafType = type.isPrimitive() || type.isEnum() || type == String.class
                || type == Boolean.class || Number.class.isAssignableFrom(type);
        if (!(v instanceof Map) || leafType) {
            // A failed conversion throws IllegalArgumentException here, whereas the Firebase
            // client throws DatabaseException.
            throw new IllegalArgumentException("Failed to convert value of type "
                    + v.getClass().getName() + " to " + type.getName());
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object obj = constructor.newInstance();
            // Only public fields are filled here, whereas the Firebase client also fills a class
            // through its public setters.
            for (Field f : type.getFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT | Modifier.FINAL)) != 0) continue;
                Object child = ((Map<?, ?>) v).get(FirebaseDatabase.nameOf(f));
                if (child != null) f.set(obj, convert(child, f.getType()));
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }
}
