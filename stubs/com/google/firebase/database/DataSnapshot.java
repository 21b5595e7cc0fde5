// Stand-in for the Firebase Realtime Database's DataSnapshot (a server that can't be had here).
package com.google.firebase.database;

public class DataSnapshot {
  private final Object value;

  DataSnapshot(Object value) {
    this.value = value;
  }

  /** A String, a number, or a HashMap of the children; null where nothing is stored. */
  public Object getValue() {
    return value;
  }
}
