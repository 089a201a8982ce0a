package valrario.abus.com.valrario;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "valrario.abus.com.valrario";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Publish";
  public static final int VERSION_CODE = 1753;
  public static final String VERSION_NAME = "1.7.24";
}
