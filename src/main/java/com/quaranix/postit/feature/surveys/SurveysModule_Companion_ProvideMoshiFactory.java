/*
 * Dagger factory for the surveys module's Moshi. create always returns one shared factory object,
 * while each get asks the module companion afresh.
 */
package com.quaranix.postit.feature.surveys;

import com.squareup.moshi.Moshi;

public final class SurveysModule_Companion_ProvideMoshiFactory implements dagger.internal.Factory<Moshi> {
  @Override
  public Moshi get() {
    return provideMoshi();
  }

  public static SurveysModule_Companion_ProvideMoshiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Moshi provideMoshi() {
    Moshi moshi = SurveysModule.Companion.provideMoshi();
    // A null Moshi from the module fails here instead of entering the graph.
    dagger.internal.Preconditions.checkNotNullFromProvides(moshi);
    return moshi;
  }

  /**
   * Class initialization creates INSTANCE once, on the first call to create.
   */
  public static final class InstanceHolder {
    static final SurveysModule_Companion_ProvideMoshiFactory INSTANCE = new SurveysModule_Companion_ProvideMoshiFactory();

    private InstanceHolder() {}
  }
}
