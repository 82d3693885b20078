// Stand-in for the Firebase Realtime Database client: a location in the in-process database. Writes
// apply at once; the completion listener is called later on the main looper.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String[] path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        String[] more = segments(pathString);
        String[] full = new String[path.length + more.length];
        System.arraycopy(path, 0, full, 0, path.length);
        System.arraycopy(more, 0, full, path.length, more.length);
        return new DatabaseReference(db, full);
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.nextPushKey());
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, final CompletionListener listener) {
        db.write(path, FirebaseDatabase.toNode(value));
        if (listener != null) FirebaseDatabase.post(() -> listener.onComplete(null, this));
    }
}
