/*
 * Converts a Survey into the TriggeredSurvey used by navigation. It copies the display fields and
 * url and attaches the trigger that caused the prompt.
 */
@file:JvmName("SurveyKt")

package com.quaranix.postit.feature.surveys

import app.navigation.SurveyTrigger
import app.navigation.TriggeredSurvey

internal fun Survey.toTriggeredSurvey(trigger: SurveyTrigger): TriggeredSurvey = TriggeredSurvey(
    id = id,
    title = title,
    description = description,
    positiveButton = positiveButton,
    negativeButton = negativeButton,
    trigger = trigger,
    url = url,
)
