// Stand-in for Google Play services' GoogleApiClient (a host program the machines lack): it
// connects at once, on the main thread, to the device's own services.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
  private final Context context;
  private final ConnectionCallbacks callbacks;
  private boolean connected;
  private boolean connecting;

  private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
    this.context = context;
    this.callbacks = callbacks;
  }

  public Context getContext() {
    return context;
  }

  public void connect() {
    connecting = true;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (!connecting) return; // disconnected meanwhile
      connecting = false;
      connected = true;
      if (callbacks != null) callbacks.onConnected(null);
    });
  }

  public boolean isConnected() {
    return connected;
  }

  public boolean isConnecting() {
    return connecting;
  }

  public void disconnect() {
    connected = false;
    connecting = false;
  }

  public interface ConnectionCallbacks {
    void onConnected(Bundle bundle);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static class Builder {
    private final Context context;
    private ConnectionCallbacks callbacks;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      this.callbacks = callbacks;
      return this;
    }

    /**
     * The listener is dropped, so a failure is never reported. Play services calls it when
     * connecting fails.
     */
    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    public Builder addApi(Object api) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(context, callbacks);
    }
  }
}
