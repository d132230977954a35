package com.quaranix.postit.feature.surveys;

import base.Unit;

import binders.StatementBinder;

import app.callback.ResultContinuation;

import appsupport.Benchmark;

import database.AppDatabase;

import app.outcome.SqlDriver;

import app.notes2.QueryCallbackMapper;

import app.persistence.Database;

import sql.SqlUtil;

import app.storage.BoardStore;
import app.storage.Task;

/**
 * Deletes a single survey result by id and notifies listeners on the survey result queries.
 */
public final class SurveyResultDeleteOperation extends Task {
 public final long surveyResultId;

 public SurveyResultDeleteOperation(final long surveyResultId) {
  super();
  this.surveyResultId = surveyResultId;
 }

 @Override
 public final boolean isReady() {
  // Always false.
  return false;
 }

 @Override
 public final Object execute(final BoardStore boardStore, final Database database,
  final Benchmark benchmark, final ResultContinuation completion) {
  final SqlUtil sqlUtil = ((AppDatabase) database).surveyResultQueries;
  ((SqlDriver) sqlUtil.driver).execute(451676208, "DELETE FROM surveyResult WHERE id = ?", 1, new StatementBinder(1, surveyResultId));
  // Runs even if the id matched no row, so listeners refresh anyway.
  sqlUtil.notifyQueries(451676208, new QueryCallbackMapper(22));
  return Unit.INSTANCE;
 }
}
