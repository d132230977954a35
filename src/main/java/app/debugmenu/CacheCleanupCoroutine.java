/*
 * Runs one of three maintenance jobs for DeveloperSettingsViewModel, chosen by stepKind. Job 0
 * hands the database to a BoardDatabaseTasks job of kind 0. Job 1 empties the HTTP disk cache. Any
 * other value loads a set through a BoardDatabaseTasks job of kind 1 and passes it to each
 * registered BoardUpdateListener. create makes a fresh instance bound to a continuation, and
 * invokeSuspend then runs the whole job in one pass.
 */
package app.debugmenu;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.Set;

import app.compose.util.MathUtils;
import app.persistence.Database;
import app.storage.BoardUpdateListener;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.Cache;

public final class CacheCleanupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final DeveloperSettingsViewModel owner;
   /**
    * Job selector; every value other than 0 and 1 runs the listener-notification job.
    */
   public final int stepKind;

   public CacheCleanupCoroutine(DeveloperSettingsViewModel owner, Continuation completion, int stepKind) {
      super(2, completion);
      this.stepKind = stepKind;
      this.owner = owner;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      Continuation created;
      // Each call makes a new instance with the same owner and job but the given completion. A
      // stepKind of, say, 5 is copied as 2, which runs the same default job.
      switch(this.stepKind) {
      case 0:
         created = new CacheCleanupCoroutine(this.owner, completion, 0);
         break;
      case 1:
         created = new CacheCleanupCoroutine(this.owner, completion, 1);
         break;
      default:
         created = new CacheCleanupCoroutine(this.owner, completion, 2);
      }

      return created;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      CacheCleanupCoroutine coroutine;
      switch(this.stepKind) {
      case 0:
         coroutine = (CacheCleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)completion);
         break;
      case 1:
         coroutine = (CacheCleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)completion);
         break;
      default:
         coroutine = (CacheCleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)completion);
      }

      coroutine.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      switch(this.stepKind) {
      case 0:
         // Rethrows the exception if the value resumed with is a failed Result, before any work
         // starts.
         ResultKt.throwOnFailure(result);
         Database database = (Database)owner.database.get();
         MathUtils.invokeSuspendBlock(database, (Function1) new BoardDatabaseTasks(database, 0));
         break;
      case 1:
         ResultKt.throwOnFailure(result);
         // OkHttp's evictAll deletes every stored entry; the cache is fetched from the owner when
         // the job runs.
         try {
            ((Cache)owner.diskCache.get()).evictAll();
         } catch (IOException e) {
            // Passed on unchecked, as the coroutine's body cannot declare it.
            throw new UncheckedIOException(e);
         }
         break;
      default:
         ResultKt.throwOnFailure(result);
         Database boardDatabase = (Database)owner.database.get();
         // The block's result is cast to a raw Set, and that same Set instance is handed to each
         // listener in iteration order. With no listeners registered, the loaded set goes nowhere.
         Set boards = (Set)MathUtils.invokeSuspendBlockForResult(boardDatabase, (Function1) new BoardDatabaseTasks(boardDatabase, 1));
         Iterator<BoardUpdateListener> listeners = ((Set<BoardUpdateListener>)owner.boardUpdateListeners.get()).iterator();

         while(listeners.hasNext()) {
            listeners.next().onBoardsUpdated(boards);
         }
      }

      return Unit.INSTANCE;
   }
}
