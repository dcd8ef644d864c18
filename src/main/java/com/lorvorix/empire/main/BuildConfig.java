package com.lorvorix.empire.main;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
