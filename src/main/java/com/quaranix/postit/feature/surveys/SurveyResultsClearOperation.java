package com.quaranix.postit.feature.surveys;

import base.Unit;

import app.callback.ResultContinuation;

import appsupport.Benchmark;

import database.AppDatabase;

import app.outcome.SqlDriver;

import fragment.FragmentUtils;

import app.notes2.QueryCallbackMapper;

import app.persistence.Database;

import sql.SqlUtil;

import app.storage.BoardStore;
import app.storage.Task;

/**
 * Kind 0 runs the delete; every other kind does nothing when executed and is there to be named or
 * awaited.
 */
public final class SurveyResultsClearOperation extends Task {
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
  final Benchmark benchmark, final ResultContinuation completion) {
  switch (kind) {
   case 0: {
    final SqlUtil sqlUtil = ((AppDatabase) database).surveyResultQueries;
    // The same integer identifies both the statement and the notification, so the two must stay
    // equal.
    FragmentUtils.execute((SqlDriver) sqlUtil.driver, -246559919, "DELETE FROM surveyResult");
    // Listeners on the survey result queries are told after the delete, so they refresh with the
    // table now empty.
    sqlUtil.notifyQueries(-246559919, new QueryCallbackMapper(25));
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
