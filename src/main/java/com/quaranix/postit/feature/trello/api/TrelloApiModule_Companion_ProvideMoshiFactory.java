package com.quaranix.postit.feature.trello.api;

import com.google.android.gms.internal.measurement.c5_2;

import rl.d0_2;

/**
 * Takes no dependencies, so one shared instance held in InstanceHolder serves every caller.
 */
public final class TrelloApiModule_Companion_ProvideMoshiFactory implements cm.e_2 {
  @Override
  public d0_2 get() {
    return provideMoshi();
  }

  public static TrelloApiModule_Companion_ProvideMoshiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static d0_2 provideMoshi() {
    d0_2 moshi = TrelloApiModule.Companion.provideMoshi();
    // The module result passes through c5_2.f before it is returned to the graph.
    c5_2.f(moshi);
    return moshi;
  }

  public static final class InstanceHolder {
    static final TrelloApiModule_Companion_ProvideMoshiFactory INSTANCE = new TrelloApiModule_Companion_ProvideMoshiFactory();

    private InstanceHolder() {
    }
  }
}
