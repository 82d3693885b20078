package com.oblario.ethgift;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;

import org.junit.After;

/**
 * A real app process starts with a fresh database connection and analytics; tests share one JVM,
 * so each test ends by clearing those singletons (the next MainApplication starts them anew).
 */
public abstract class AppTestBase {
    @After
    public void clearProcessState() throws Exception {
        clear(FirebaseDatabase.class);
        clear(AnalyticsTrackers.class);
        System.clearProperty("ethgift.email");
    }

    private static void clear(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs what the database and the screens posted to the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the database holds at path: a value, a map of children, or null. */
    protected static Object read(String path) {
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
                    @Override public void onCancelled(DatabaseError e) { }
                });
        idle();
        return out[0];
    }
}
