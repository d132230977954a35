/*
 * Task that removes one survey result by id through the database's store and produces Unit.
 */
package com.quaranix.postit.feature.surveys;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import appsupport.Benchmark;

import app.persistence.Database;

import app.storage.BoardStore;
import app.storage.Task;

public final class SurveyResultDeleteOperation extends Task<Unit> {
 public final long surveyResultId;

 public SurveyResultDeleteOperation(final long surveyResultId) {
  super();
  this.surveyResultId = surveyResultId;
 }

 @Override
 public final boolean isReady() {
  // Every instance reports false here, whatever its id.
  return false;
 }

 @Override
 public final Object execute(final BoardStore boardStore, final Database database,
  final Benchmark benchmark, final Continuation<? super Unit> completion) {
  // SurveyResult.sq: DELETE FROM surveyResult WHERE id = ?; listeners refresh even if no row matched.
  database.getAnalyticsStore().deleteById(surveyResultId);
  // Returns Unit directly without suspending, so completion is left unused.
  return Unit.INSTANCE;
 }
}
