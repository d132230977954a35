/*
 * Survey predicate chosen by mode. With mode 0, argument must be a Long and is tested with
 * matchesValue. Any other mode casts argument to SurveysRepositoryImpl and tests isEligible.
 */
package com.quaranix.postit.feature.surveys;

import functions.Function1;

public final class SurveyTriggerCheck implements Function1 {
 public final int mode;

 public final Object argument;

 public SurveyTriggerCheck(final int mode, final Object argument) {
  this.mode = mode;
  this.argument = argument;
 }

 @Override
 public final Object invoke(final Object survey) {
  boolean matches;
  switch (mode) {
   case 0:
    matches = SurveysRepositoryImpl$getSurveyForTrigger$2.matchesValue((Long) argument, (Survey) survey);
    break;
   default:
    matches = SurveysRepositoryImpl$getSurveyForTrigger$2.isEligible((SurveysRepositoryImpl) argument,
     (Survey) survey);
    break;
  }
  // The boolean is boxed, since Function1 returns Object.
  return matches;
 }
}
