package app.storage;

import appsupport.Benchmark;
import app.persistence.Database;

import app.callback.d_2;

import up.a0_2;
import up.q_2;

/**
 * Unit of work that BoardStore runs against the database.
 */
public abstract class Task {
  /**
   * Minus one means the start time is not yet set.
   */
  public long startTime = -1L;

  public final q_2 scope = a0_2.b();

  @Override
  public String toString() {
    // The simple class name is used for logging.
    return this.getClass().getSimpleName();
  }

  public abstract boolean isReady();

  public abstract Object execute(BoardStore arg1, Database arg2, Benchmark arg3, d_2 arg4);
}
