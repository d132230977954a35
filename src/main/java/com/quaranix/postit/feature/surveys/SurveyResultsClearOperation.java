package com.quaranix.postit.feature.surveys;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import appsupport.Benchmark;

import app.persistence.Database;

import app.storage.BoardStore;
import app.storage.Task;

/**
 * Kind 0 runs the delete; every other kind does nothing when executed and is there to be named or
 * awaited.
 */
public final class SurveyResultsClearOperation extends Task<Unit> {
 // 0 clears all survey results, 1 only stands for "awaitPendingOperations"
 public final int kind;

 public SurveyResultsClearOperation(final int kind) {
  super();
  this.kind = kind;
 }

 @Override
 public final boolean isReady() {
  // Returns false for every kind.
  switch (kind) {
   case 0:
    return false;
   default:
    return false;
  }
 }

 @Override
 public final Object execute(final BoardStore boardStore, final Database database,
  final Benchmark benchmark, final Continuation<? super Unit> completion) {
  switch (kind) {
   case 0: {
    // SurveyResult.sq: DELETE FROM surveyResult; listeners on the survey results are told after
    // the delete, so they refresh with the table now empty.
    database.getAnalyticsStore().deleteAll();
    return Unit.INSTANCE;
   }
   default:
    return Unit.INSTANCE;
  }
 }

 @Override
 public String toString() {
  // Only kind 1 has a readable name; every other kind uses the default string.
  switch (kind) {
   case 1:
    return "awaitPendingOperations";
   default:
    return super.toString();
  }
 }
}
