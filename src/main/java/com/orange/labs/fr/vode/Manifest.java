/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.orange.labs.fr.vode;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.orange.labs.fr.vode.permission.C2D_MESSAGE";
  }
}
