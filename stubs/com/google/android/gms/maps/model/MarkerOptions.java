// Stand-in for Google Maps' MarkerOptions (a renderer).
package com.google.android.gms.maps.model;

/**
 * Keeps only title, position and icon, with no getters.
 */
public class MarkerOptions {
  String title;
  LatLng position;
  BitmapDescriptor icon;

  public MarkerOptions title(String title) {
    this.title = title;
    return this;
  }

  public MarkerOptions position(LatLng position) {
    this.position = position;
    return this;
  }

  public MarkerOptions icon(BitmapDescriptor icon) {
    this.icon = icon;
    return this;
  }
}
