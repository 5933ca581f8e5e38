/*
 * Generated constants for the app's custom permission name strings, grouped in a nested permission
 * class.
 */
package com.weltarix.shopmanager;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.weltarix.shopmanager.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.weltarix.shopmanager.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.weltarix.shopmanager.permission.MIPUSH_RECEIVE";
  }
}
