/*
 * Exposes one shared SearchState, INSTANCE, built by passing SearchStateLambda.INSTANCE to
 * SqlUtil's constructor.
 */
package app.state;

import an.Function1;
import ap.SqlUtil;

public final class SearchState extends SqlUtil {
  public static final SearchState INSTANCE = new SearchState(SearchStateLambda.INSTANCE);

  public SearchState(Function1 block) {
    super(block);
  }
}
