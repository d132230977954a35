/*
 * Supplies the Trello API's Moshi instance from TrelloApiModule's companion and fails fast if that
 * returns null. The factory takes no inputs, so one shared instance serves every caller of create.
 */
package com.quaranix.postit.feature.trello.api;

import com.squareup.moshi.Moshi;
import kotlinx.coroutines.CoroutineScope;
import app.network2.AppInterceptor;

public final class TrelloApiModule_Companion_ProvideMoshiFactory implements dagger.internal.Factory {
  @Override
  public Moshi get() {
    return provideMoshi();
  }

  public static TrelloApiModule_Companion_ProvideMoshiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Moshi provideMoshi() {
    Moshi moshi = TrelloApiModule.Companion.provideMoshi();
    // The module result passes through c5_2.checkNotNullFromProvides before it is returned to the graph.
    dagger.internal.Preconditions.checkNotNullFromProvides(moshi);
    return moshi;
  }

  /**
   * INSTANCE is built the first time InstanceHolder is touched, which is the first call to create;
   * JVM class initialization makes that step lazy and thread-safe.
   */
  public static final class InstanceHolder {
    static final TrelloApiModule_Companion_ProvideMoshiFactory INSTANCE = new TrelloApiModule_Companion_ProvideMoshiFactory();

    private InstanceHolder() {
    }
  }
}
