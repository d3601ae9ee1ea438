package com.google.android.gms.maps;

public final class R {
  private R() {}

  public static final class attr {
    public static final int ambientEnabled = 0x7f03002d;

    public static final int backgroundColor = 0x7f03003e;

    public static final int cameraBearing = 0x7f03007e;

    public static final int cameraMaxZoomPreference = 0x7f03007f;

    public static final int cameraMinZoomPreference = 0x7f030080;

    public static final int cameraTargetLat = 0x7f030081;

    public static final int cameraTargetLng = 0x7f030082;

    public static final int cameraTilt = 0x7f030083;

    public static final int cameraZoom = 0x7f030084;

    public static final int latLngBoundsNorthEastLatitude = 0x7f030207;

    public static final int latLngBoundsNorthEastLongitude = 0x7f030208;

    public static final int latLngBoundsSouthWestLatitude = 0x7f030209;

    public static final int latLngBoundsSouthWestLongitude = 0x7f03020a;

    public static final int liteMode = 0x7f030262;

    public static final int mapId = 0x7f030265;

    public static final int mapType = 0x7f030266;

    public static final int uiCompass = 0x7f0303e4;

    public static final int uiMapToolbar = 0x7f0303e5;

    public static final int uiRotateGestures = 0x7f0303e6;

    public static final int uiScrollGestures = 0x7f0303e7;

    public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f0303e8;

    public static final int uiTiltGestures = 0x7f0303e9;

    public static final int uiZoomControls = 0x7f0303ea;

    public static final int uiZoomGestures = 0x7f0303eb;

    public static final int useViewLifecycle = 0x7f0303ee;

    public static final int zOrderOnTop = 0x7f030408;

    private attr() {}
  }

  public static final class id {
    public static final int hybrid = 0x7f08011e;

    public static final int none = 0x7f080200;

    public static final int normal = 0x7f080201;

    public static final int satellite = 0x7f08024a;

    public static final int terrain = 0x7f0802f9;

    private id() {}
  }

  public static final class styleable {
    public static final int MapAttrs[] = { 0x7f03002d, 0x7f03003e, 0x7f03007e, 0x7f03007f, 0x7f030080, 0x7f030081, 0x7f030082, 0x7f030083, 0x7f030084, 0x7f030207, 0x7f030208, 0x7f030209, 0x7f03020a, 0x7f030262, 0x7f030265, 0x7f030266, 0x7f0303e4, 0x7f0303e5, 0x7f0303e6, 0x7f0303e7, 0x7f0303e8, 0x7f0303e9, 0x7f0303ea, 0x7f0303eb, 0x7f0303ee, 0x7f030408 };

    public static final int MapAttrs_ambientEnabled = 0;

    public static final int MapAttrs_backgroundColor = 1;

    public static final int MapAttrs_cameraBearing = 2;

    public static final int MapAttrs_cameraMaxZoomPreference = 3;

    public static final int MapAttrs_cameraMinZoomPreference = 4;

    public static final int MapAttrs_cameraTargetLat = 5;

    public static final int MapAttrs_cameraTargetLng = 6;

    public static final int MapAttrs_cameraTilt = 7;

    public static final int MapAttrs_cameraZoom = 8;

    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;

    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;

    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;

    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;

    public static final int MapAttrs_liteMode = 13;

    public static final int MapAttrs_mapId = 14;

    public static final int MapAttrs_mapType = 15;

    public static final int MapAttrs_uiCompass = 16;

    public static final int MapAttrs_uiMapToolbar = 17;

    public static final int MapAttrs_uiRotateGestures = 18;

    public static final int MapAttrs_uiScrollGestures = 19;

    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;

    public static final int MapAttrs_uiTiltGestures = 21;

    public static final int MapAttrs_uiZoomControls = 22;

    public static final int MapAttrs_uiZoomGestures = 23;

    public static final int MapAttrs_useViewLifecycle = 24;

    public static final int MapAttrs_zOrderOnTop = 25;

    private styleable() {}
  }
}
