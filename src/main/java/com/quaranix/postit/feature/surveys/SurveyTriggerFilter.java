/*
 * Survey predicate over a repository and a trigger. Mode 0 tests matchesTrigger, and every other
 * mode tests meetsTriggerConditions.
 */
package com.quaranix.postit.feature.surveys;

import functions.Function1;

import app.navigation.SurveyTrigger;

public final class SurveyTriggerFilter implements Function1 {
 public final int mode;

 public final SurveysRepositoryImpl repository;

 public final SurveyTrigger triggerContext;

 /**
  * The parameter order differs from the field order: mode comes last.
  */
 public SurveyTriggerFilter(final SurveysRepositoryImpl repository, final SurveyTrigger triggerContext,
  final int mode) {
  this.mode = mode;
  this.repository = repository;
  this.triggerContext = triggerContext;
 }

 @Override
 public final Object invoke(final Object survey) {
  boolean matches;
  switch (mode) {
   case 0:
    matches = SurveysRepositoryImpl$getSurveyForTrigger$2.matchesTrigger(repository, triggerContext,
     (Survey) survey);
    break;
   // Any value other than 0 lands here, not just 1.
   default:
    matches = SurveysRepositoryImpl$getSurveyForTrigger$2.meetsTriggerConditions(repository, triggerContext,
     (Survey) survey);
    break;
  }
  // Boxed to Boolean, because invoke returns Object.
  return matches;
 }
}
