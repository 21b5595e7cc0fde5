// Stand-in for Firebase Instance ID (it needs Google's servers): one token for this install,
// made on first use.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
  private final String token = "fcm-" + UUID.randomUUID();

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  public String getToken() {
    return token;
  }
}
