// Stand-in for Google Play services' location API (a host program the machines lack): the last
// location is the device's most recent last known location from Android's LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
  public static final Object API = new Object();
  public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

  public static class FusedLocationProviderApi {
    @SuppressLint("MissingPermission")
    public Location getLastLocation(GoogleApiClient client) {
      LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
      Location last = null;
      for (String provider : manager.getAllProviders()) {
        Location location = manager.getLastKnownLocation(provider);
        if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
      }
      return last;
    }
  }
}
