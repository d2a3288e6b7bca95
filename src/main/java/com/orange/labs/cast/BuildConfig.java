package com.orange.labs.cast;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.orange.labs.cast";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dial";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "2.0.0";
  public static final boolean USE_SSL = false;
  public static final int WS_PORT = 4434;
  public static final String DISCOVERY_URN = "urn:vucast-cavium-org:service:vucast:1";
}
