/*
 * Supplies Moshi from MiroApiModule's companion through one shared factory, which keeps no state.
 */
package com.quaranix.postit.feature.miro.api;

import com.squareup.moshi.Moshi;
import kotlinx.coroutines.CoroutineScope;
import app.network2.AppInterceptor;

public final class MiroApiModule_Companion_ProvideMoshiFactory implements dagger.internal.Factory {
  @Override
  public Moshi get() {
    return provideMoshi();
  }

  public static MiroApiModule_Companion_ProvideMoshiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * A null returned by the module stops here with an exception instead of reaching callers.
   */
  public static Moshi provideMoshi() {
    Moshi instance = MiroApiModule.Companion.provideMoshi();
    // The module result is passed to c5_2.checkNotNullFromProvides before return.
    dagger.internal.Preconditions.checkNotNullFromProvides(instance);
    return instance;
  }

  /**
   * The JVM initializes this holder on first use, in create, and publishes the single instance to
   * all threads.
   */
  public static final class InstanceHolder {
    static final MiroApiModule_Companion_ProvideMoshiFactory INSTANCE = new MiroApiModule_Companion_ProvideMoshiFactory();

    private InstanceHolder() {}
  }
}
