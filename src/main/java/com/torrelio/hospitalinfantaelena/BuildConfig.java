package com.torrelio.hospitalinfantaelena;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.torrelio.hospitalinfantaelena";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4110000;
  public static final String VERSION_NAME = "4.11";
}
