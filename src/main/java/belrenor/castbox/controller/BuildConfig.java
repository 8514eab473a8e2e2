package belrenor.castbox.controller;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
