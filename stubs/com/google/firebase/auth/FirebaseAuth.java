// Stand-in for Firebase Authentication (a sign-in service that can't be had here): anonymous
// sign-in always succeeds with a generated uid, kept for the rest of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseAuth {
  private static final FirebaseAuth INSTANCE = new FirebaseAuth();
  private FirebaseUser currentUser;

  public static FirebaseAuth getInstance() {
    return INSTANCE;
  }

  public FirebaseUser getCurrentUser() {
    return currentUser;
  }

  public Task<AuthResult> signInAnonymously() {
    if (currentUser == null) currentUser = new FirebaseUser(UUID.randomUUID().toString());
    return new Task<>(new AuthResult(currentUser));
  }
}
