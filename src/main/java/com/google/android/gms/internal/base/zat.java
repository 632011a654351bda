/*
 * Keeps one zaq, built at class load, in a volatile field that zaa returns.
 */
package com.google.android.gms.internal.base;

public final class zat {
  private static final zaq a;
  private static volatile zaq b;

  public static zaq zaa() {
    return b;
  }

  static {
    zaq temp = new f_2(null);
    a = temp;
    b = temp;
  }
}
