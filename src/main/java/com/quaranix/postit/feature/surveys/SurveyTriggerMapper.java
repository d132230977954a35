/*
 * Function that maps each Survey to the key given by surveyKey.
 */
package com.quaranix.postit.feature.surveys;

import functions.Function1;

public final class SurveyTriggerMapper implements Function1 {
 @Override
 public final Object invoke(final Object survey) {
  return SurveysRepositoryImpl$getSurveyForTrigger$2.surveyKey((Survey) survey);
 }
}
