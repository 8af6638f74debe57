package geso.best.opv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "geso.best.opv";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20231027;
  public static final String VERSION_NAME = "75";
}
