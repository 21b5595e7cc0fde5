// Stand-in for the Firebase Realtime Database's DatabaseReference (a server that can't be had
// here): a path in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference extends Query {

  DatabaseReference(FirebaseDatabase database, String path) {
    super(database, path, null, null);
  }

  public DatabaseReference child(String child) {
    return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
  }

  /** A child under a new unique key; keys sort by the time they were made. */
  public DatabaseReference push() {
    return child(database.newKey());
  }

  public String getKey() {
    return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
  }

  public void setValue(Object value) {
    database.write(path, value);
  }
}
