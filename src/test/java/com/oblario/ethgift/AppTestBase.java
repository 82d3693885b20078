package com.oblario.ethgift;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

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
}
