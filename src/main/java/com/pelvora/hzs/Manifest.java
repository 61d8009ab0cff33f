/*
 * Constant naming the package-scoped permission used for JPush messages.
 */
package com.pelvora.hzs;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.pelvora.hzs.permission.JPUSH_MESSAGE";
  }
}
