// Stand-in for Google Maps' GoogleMap (a renderer): it draws nothing, but keeps its markers, its
// camera and its marker-click listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
  private final List<Marker> markers = new ArrayList<>();
  private CameraUpdate camera;
  private OnMarkerClickListener markerClickListener;

  public void animateCamera(CameraUpdate update) {
    camera = update;
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options);
    markers.add(marker);
    return marker;
  }

  public List<Marker> getMarkers() {
    return markers;
  }

  public void clear() {
    markers.clear();
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    markerClickListener = listener;
  }

  /** What a tap on the marker does. */
  public boolean click(Marker marker) {
    return markerClickListener != null && markerClickListener.onMarkerClick(marker);
  }

  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }
}
