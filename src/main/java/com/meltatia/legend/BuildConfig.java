package com.meltatia.legend;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meltatia.legend";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1070204;
  public static final String VERSION_NAME = "1.7.2.677-b1cbe6a";
  public static final String FILE_AUTHORITY = "com.meltatia.legend.files";
  public static final String GIT_SHA = "b1cbe6a";
}
