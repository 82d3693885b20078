// Stand-in for the Firebase Realtime Database client: a read of the in-process database, optionally
// ordered by key or by a child's value, bounded inclusively and cut to the last n children.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    private static final int BY_DEFAULT = 0, BY_KEY = 1, BY_CHILD = 2;

    final FirebaseDatabase db;
    final String[] path;
    private final int order;
    private final String[] orderChild;
    private final String start, end;
    private final int limit;

    Query(FirebaseDatabase db, String[] path) {
        this(db, path, BY_DEFAULT, null, null, null, 0);
    }

    private Query(FirebaseDatabase db, String[] path, int order, String[] orderChild,
            String start, String end, int limit) {
        this.db = db;
        this.path = path;
        this.order = order;
        this.orderChild = orderChild;
        this.start = start;
        this.end = end;
        this.limit = limit;
    }

    public Query orderByChild(String key) {
        // A second order call replaces the first here, whereas the Firebase client throws when a
        // query is ordered twice.
        return new Query(db, path, BY_CHILD, segments(key), start, end, limit);
    }

    public Query orderByKey() {
        return new Query(db, path, BY_KEY, null, start, end, limit);
    }

    /**
     * Bounds can only be strings in this stub, whereas the Firebase client also takes number and
     * boolean bounds.
     */
    public Query startAt(String value) {
        return new Query(db, path, order, orderChild, value, end, limit);
    }

    public Query endAt(String value) {
        return new Query(db, path, order, orderChild, start, value, limit);
    }

    public Query equalTo(String value) {
        return new Query(db, path, order, orderChild, value, value, limit);
    }

    /**
     * A limit of zero or less means no limit here, whereas the Firebase client rejects any limit
     * that is not positive.
     */
    public Query limitToLast(int n) {
        return new Query(db, path, order, orderChild, start, end, n);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        FirebaseDatabase.post(() -> listener.onDataChange(new DataSnapshot(select(db.read(path)))));
    }

    static String[] segments(String pathString) {
        List<String> out = new ArrayList<>();
        for (String s : pathString.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    @SuppressWarnings("unchecked")
    private Object select(Object node) {
        if (!(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            if ((start == null || compareToBound(e, start) >= 0) && (end == null || compareToBound(e, end) <= 0)) {
                kept.add(e);
            }
        }
        Collections.sort(kept, (a, b) -> {
            int c = order == BY_CHILD ? compareValues(childValue(a), childValue(b)) : 0;
            return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        if (limit > 0 && kept.size() > limit) kept = kept.subList(kept.size() - limit, kept.size());
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kept) result.put(e.getKey(), e.getValue());
        return result.isEmpty() ? null : result;
    }

    private int compareToBound(Map.Entry<String, Object> e, String bound) {
        return order == BY_CHILD ? compareValues(childValue(e), bound) : FirebaseDatabase.KEY_ORDER.compare(e.getKey(), bound);
    }

    private Object childValue(Map.Entry<String, Object> e) {
        Object v = e.getValue();
        for (String k : orderChild) v = v instanceof Map ? ((Map<?, ?>) v).get(k) : null;
        return v;
    }

    /** Value order: missing, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Long && b instanceof Long) return ((Long) a).compareTo((Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }
}
