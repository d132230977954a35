/*
 * Parcelable survey prompt holding its texts, button labels, trigger and URL.
 */
package app.navigation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import okhttp3.HttpUrl

@Parcelize
@TypeParceler<HttpUrl, HttpUrlParceler>()
data class TriggeredSurvey(val id: String, val title: String, val description: String, val positiveButton: String, val negativeButton: String, val trigger: SurveyTrigger, val url: HttpUrl) : Parcelable
