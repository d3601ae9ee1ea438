package com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 410;
  public static final String VERSION_NAME = "4.0.1";
}
