/*
 * Singleton a, with a private constructor, whose zza returns the value of zzoy.zzF().
 */
package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.zzoy;

final class l1 implements y {
  static final l1 a = new l1();

  private l1() {
  }

  @Override
  public final Object zza() {
    zzfw value = zzfx.zza;
    return zzoy.zzF();
  }
}
