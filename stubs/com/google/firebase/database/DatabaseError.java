// Stand-in for the Firebase Realtime Database's DatabaseError (a server that can't be had here).
package com.google.firebase.database;

public class DatabaseError {
  private final String message;

  public DatabaseError(String message) {
    this.message = message;
  }

  public RuntimeException toException() {
    return new RuntimeException(message);
  }
}
