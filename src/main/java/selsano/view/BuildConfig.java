package selsano.view;

/** Build constants (the Maven build writes no BuildConfig of its own). */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "selsano.view";
  public static final String VERSION_NAME = "4.3.5";
  public static final boolean SHOW_ADS = true;
}
