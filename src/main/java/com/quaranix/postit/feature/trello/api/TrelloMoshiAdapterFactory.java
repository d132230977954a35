package com.quaranix.postit.feature.trello.api;

import java.lang.reflect.Type;
import java.util.Set;

import rl.d0_2;

/**
 * Moshi adapter factory that passes every request to TrelloAdapterFactory.INSTANCE.
 */
public final class TrelloMoshiAdapterFactory implements rl.j_2 {
  public static final TrelloMoshiAdapterFactory instance = new TrelloMoshiAdapterFactory();

  @Override
  public final rl.k_2 create(Type type, Set annotations, d0_2 moshi) {
    return TrelloAdapterFactory.INSTANCE.create(type, annotations, moshi);
  }
}
