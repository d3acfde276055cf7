package jp.co.fenrator.smartplate;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.co.fenrator.smartplate";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 24091301;
  public static final String VERSION_NAME = "2.3.1";
}
