// Stand-in for the Firebase Realtime Database client: an in-process database holding one tree of
// nodes, seeded from the classpath resource firebase-seed.json. Listeners run later on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Key order: keys that are 32-bit ints come first, numerically; other keys follow as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;
    private static long lastPushStamp;

    private Object root; // null, a leaf (Long, Double, String, Boolean) or a TreeMap in KEY_ORDER

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            FirebaseDatabase db = new FirebaseDatabase();
            db.root = toNode(loadSeed());
            instance = db;
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    private static JSONObject loadSeed() {
        try (InputStream in = FirebaseDatabase.class.getClassLoader().getResourceAsStream("firebase-seed.json")) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read firebase-seed.json", e);
        }
    }

    /** A copy of the node at path: a leaf, a LinkedHashMap in key order, or null. */
    synchronized Object read(String[] path) {
        Object node = root;
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return copy(node);
    }

    /** Replaces the node at path with node (already converted by toNode); null removes it. */
    synchronized void write(String[] path, Object node) {
        root = put(root, path, 0, node);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        if (value == null && !(node instanceof TreeMap)) return node;
        TreeMap<String, Object> map = node instanceof TreeMap
                ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        Object child = put(map.get(path[i]), path, i + 1, value);
        if (child == null) map.remove(path[i]);
        else map.put(path[i], child);
        return map.isEmpty() ? null : map;
    }

    /** Push keys: fixed-width hex of a strictly increasing stamp, so they sort in time order. */
    static synchronized String nextPushKey() {
        lastPushStamp = Math.max(System.currentTimeMillis() * 1000, lastPushStamp + 1);
        return String.format("-%015x", lastPushStamp);
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    /** Converts a value given to setValue (or parsed from the seed) into a stored node. */
    static Object toNode(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.2e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                putChild(map, key, json.opt(key));
            }
        } else {
            for (Field f : value.getClass().getFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                try {
                    putChild(map, nameOf(f), f.get(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object node = toNode(value);
        if (node != null) map.put(key, node);
    }

    static String nameOf(Field f) {
        PropertyName name = f.getAnnotation(PropertyName.class);
        return name != null ? name.value() : f.getName();
    }

    private static Integer asInt(String key) {
        try {
            int v = Integer.parseInt(key);
            return Integer.toString(v).equals(key) ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
