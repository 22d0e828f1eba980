package ir.rallevan.salesman;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.rallevan.salesman";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.0.19";
  public static final int VERSION_CODE = 21;
}
