/*
 * Builds and wires a Dagger-style dependency graph for the transport runtime. a() hands out
 * builder b, which takes an application Context and creates c_2 in build(). c_2 creates every
 * provider in c(Context) and exposes two of them, h through a() and n through b(). Providers
 * wrapped in DoubleCheck.provider cache the first object they produce and return it on later
 * calls. The others build a fresh object on each get().
 */
package com.google.android.datatransport.runtime;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory;
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory;
import com.google.android.datatransport.runtime.dagger.internal.DoubleCheck;
import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler_Factory;
import com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule_ConfigFactory;
import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_PackageNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import javax.inject.Provider;

abstract class d {

  /**
   * Returns a new builder each time; setApplicationContext must be called before build(), or
   * build() fails its requirement check.
   */
  public static k_2.a_2 a() {
    return new b();
  }

  private static final class c_2 extends k_2 {
    private final c_2 a = this;

    private Provider b;

    private Provider c;

    private Provider d;

    private Provider e;

    private Provider f;

    private Provider g;

    private Provider h;

    private Provider i;

    private Provider j;

    private Provider k;

    private Provider l;

    private Provider m;

    private Provider n;

    /**
     * All wiring happens once here, so every later call reads providers that are already set.
     */
    private c_2(Context context) {
      c(context);
    }

    /**
     * The order matters because each factory captures the provider references it is given at
     * creation time. A field that has not been assigned yet would be captured as null, so every
     * provider is created after the ones passed to it.
     */
    @SuppressWarnings("unchecked")
    private void c(Context context) {
      // DoubleCheck.provider caches the first result, so b gives the same executor to k, l and m.
      this.b = DoubleCheck.provider(ExecutionModule_ExecutorFactory.create());
      // Wraps the given context so that each get() returns that same object.
      this.c = InstanceFactory.create(context);
      this.d = CreationContextFactory_Factory.create(c,
          TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create());
      this.e = DoubleCheck.provider(MetadataBackendRegistry_Factory.create(c, d));
      this.f = SchemaManager_Factory.create(c, EventStoreModule_DbNameFactory.create(),
          EventStoreModule_SchemaVersionFactory.create());
      this.g = DoubleCheck.provider(EventStoreModule_PackageNameFactory.create(c));
      // h is cached, so the same SQLiteEventStore fills several parameter slots of k, l and m and
      // is also what a() returns.
      this.h = DoubleCheck.provider(SQLiteEventStore_Factory.create(TimeModule_EventClockFactory.create(),
          TimeModule_UptimeClockFactory.create(), EventStoreModule_StoreConfigFactory.create(), f, g));
      this.i = SchedulingConfigModule_ConfigFactory.create(TimeModule_EventClockFactory.create());
      this.j = SchedulingModule_WorkSchedulerFactory.create(c, h, i, TimeModule_UptimeClockFactory.create());
      // k, j, l and m are not wrapped in DoubleCheck, so each get() on them builds a new object.
      this.k = DefaultScheduler_Factory.create(b, e, j, h, h);
      this.l = Uploader_Factory.create(c, e, h, j, b, h, TimeModule_EventClockFactory.create(),
          TimeModule_UptimeClockFactory.create(), h);
      this.m = WorkInitializer_Factory.create(b, h, j, h);
      this.n = DoubleCheck.provider(TransportRuntime_Factory.create(TimeModule_EventClockFactory.create(),
          TimeModule_UptimeClockFactory.create(), k, l, m));
    }

    @Override
    EventStore a() {
      // The providers are raw types, so the cached store has to be cast.
      return (EventStore) h.get();
    }

    @Override
    TransportRuntime b() {
      return (TransportRuntime) n.get();
    }

  }

  private static final class b implements k_2.a_2 {
    private Context a;

    @Override
    public b setApplicationContext(Context applicationContext) {
      // Rejects null as soon as it is passed, not later in build().
      this.a = Preconditions.checkNotNull(applicationContext);
      return this;
    }

    @Override
    public k_2 build() {
      // Throws if setApplicationContext was never called and a is still null.
      Preconditions.checkBuilderRequirement(a, Context.class);
      return new c_2(a);
    }
  }
}
