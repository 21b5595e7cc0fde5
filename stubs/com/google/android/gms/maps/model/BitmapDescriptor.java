// Stand-in for Google Maps' BitmapDescriptor (a renderer): a marker's image or hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
  final Bitmap bitmap;
  final float hue;

  BitmapDescriptor(Bitmap bitmap, float hue) {
    this.bitmap = bitmap;
    this.hue = hue;
  }
}
