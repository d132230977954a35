package app.debugmenu;

import java.util.Iterator;
import java.util.Set;

import boards.BoardListener;
import callables.NoteIconSettingsContent;
import app.callback.ResultContinuation;
import continuations.SuspendLambda;
import core.Unit;
import coroutines.CoroutineScope;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import listeners.DataListener;
import okhttp3.Cache;
import app.persistence.Database;
import utils.MathUtils;

/**
 * Suspend lambda for the developer cleanup jobs: 0 runs BoardDatabaseTasks 0 on the database, 1
 * evicts the disk cache, anything else reloads the boards and notifies the listeners.
 */
public final class CacheCleanupCoroutine extends SuspendLambda implements Function2 {
   public final DeveloperSettingsViewModel owner;
   public final int stepKind;

   public CacheCleanupCoroutine(DeveloperSettingsViewModel owner, ResultContinuation completion, int stepKind) {
      super(2, completion);
      this.stepKind = stepKind;
      this.owner = owner;
   }

   @Override
   public final ResultContinuation create(Object value, ResultContinuation completion) {
      ResultContinuation created;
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
         coroutine = (CacheCleanupCoroutine)this.create((CoroutineScope)scope, (ResultContinuation)completion);
         break;
      case 1:
         coroutine = (CacheCleanupCoroutine)this.create((CoroutineScope)scope, (ResultContinuation)completion);
         break;
      default:
         coroutine = (CacheCleanupCoroutine)this.create((CoroutineScope)scope, (ResultContinuation)completion);
      }

      Unit unit = Unit.INSTANCE;
      // Runs the body directly; the step bodies never suspend, so the result is always Unit.
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      Unit unit = Unit.INSTANCE;
      DeveloperSettingsViewModel owner = this.owner;
      switch(this.stepKind) {
      case 0:
         // Rethrows a failed result before the step runs.
         NoteIconSettingsContent.throwOnFailure(result);
         Database database = (Database)owner.database.get();
         MathUtils.execute(database, new BoardDatabaseTasks(database, 0));
         break;
      case 1:
         NoteIconSettingsContent.throwOnFailure(result);
         ((Cache)owner.diskCache.get()).evictAll();
         break;
      default:
         NoteIconSettingsContent.throwOnFailure(result);
         Database boardDatabase = (Database)owner.database.get();
         // The boards are read first, and the same set is then given to every registered listener.
         Set boards = (Set)MathUtils.executeForResult(boardDatabase, new BoardDatabaseTasks(boardDatabase, 1));
         Iterator<DataListener> listeners = ((Set<DataListener>)owner.boardUpdateListeners.get()).iterator();

         while(listeners.hasNext()) {
            ((BoardListener)listeners.next()).accept(boards);
         }
      }

      return unit;
   }
}
