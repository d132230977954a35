/*
 * Declares one method that injects members into a SurveyActivity.
 */
package com.quaranix.postit.feature.surveys;

public interface SurveyActivity_GeneratedInjector {
    void injectSurveyActivity(SurveyActivity surveyActivity);
}
