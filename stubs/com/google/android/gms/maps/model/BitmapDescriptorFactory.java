// Stand-in for Google Maps' BitmapDescriptorFactory (a renderer).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Descriptors here just keep the bitmap or hue.
 */
public class BitmapDescriptorFactory {
  public static final float HUE_AZURE = 210.0f;

  public static BitmapDescriptor defaultMarker(float hue) {
    return new BitmapDescriptor(null, hue);
  }

  public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
    return new BitmapDescriptor(bitmap, 0);
  }
}
