/*
 * Zero-argument callable whose kind picks the action: 0 reads the surveys contract's survey, 1
 * reads its prompt, and any other value starts the fragment's postponed enter transition.
 */
package app.library

import com.quaranix.postit.feature.library.LibraryFragment

class SurveyLibraryAction(
    val fragment: LibraryFragment,
    val kind: Int
    ) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> fragment.surveysContract.survey
        1 -> fragment.surveysContract.prompt
        else -> fragment.startPostponedEnterTransition()
    }
}
