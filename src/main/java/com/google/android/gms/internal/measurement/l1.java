/*
 * When a() runs, this task fetches f.a.e() and sends it an activity-stopped call with the wrapped
 * Activity e and the inherited b. Preconditions.checkNotNull throws a NullPointerException if that
 * fetch returns null.
 */
package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Objects;

final class l1 extends e1_2 {
  final Activity e;
  final o1_2 f;

  l1(o1_2 owner, Activity activity) {
    super(owner.a, true);
    this.e = activity;
    Objects.requireNonNull(owner);
    this.f = owner;
  }

  @Override
  final void a() throws RemoteException {
    Preconditions.checkNotNull(f.a.e()).onActivityStoppedByScionActivityInfo(
        zzdf.zza(e), b);
  }
}
