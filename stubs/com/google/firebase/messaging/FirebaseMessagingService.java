// Stand-in for Firebase Cloud Messaging's service base class (it needs Google's servers): the
// host hands incoming messages to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
  public void onMessageReceived(RemoteMessage remoteMessage) {}

  public void onDeletedMessages() {}

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
