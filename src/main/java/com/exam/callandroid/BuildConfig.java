package com.exam.callandroid;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
