/*
 * A Moshi adapter factory that forwards each create call, with its type, annotations and Moshi, to
 * TrelloAdapterFactory.INSTANCE and returns that answer unchanged. instance is the single shared
 * copy.
 */
package com.quaranix.postit.feature.trello.api;

import java.lang.reflect.Type;
import java.util.Set;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

public final class TrelloMoshiAdapterFactory implements JsonAdapter.Factory {
  public static final TrelloMoshiAdapterFactory instance = new TrelloMoshiAdapterFactory();

  @Override
  public final JsonAdapter<?> create(Type type, Set<? extends java.lang.annotation.Annotation> annotations, Moshi moshi) {
    return TrelloAdapterFactory.INSTANCE.create(type, annotations, moshi);
  }
}
