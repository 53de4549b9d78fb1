package com.garvalix.quran_hakim;

/**
 * Holds permission name strings declared for this application package.
 */
public final class Manifest {
  /**
   * Custom permission names carry the application id as their prefix.
   */
  public static final class permission {
    /**
     * Allows an application to receive GCM messages.
     */
    public static final String C2D_MESSAGE = "com.garvalix.quran_hakim.permission.C2D_MESSAGE";
  }
}
