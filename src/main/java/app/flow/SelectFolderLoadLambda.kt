/*
 * For typeId 0, collects the view model's summary flow into a summary collector until the flow
 * ends; any other typeId renders the fragment's current state once.
 */
package app.flow

import com.quaranix.postit.feature.lucid.export.LucidSelectFolderFragment

internal class SelectFolderLoadLambda(private val fragment: LucidSelectFolderFragment, private val typeId: Int) {
    suspend fun invoke() {
        val stateChange = typeId
        when (stateChange) {
            0 -> {
                fragment.viewModel.summaryState.flow.collect(SelectFolderCollector(fragment, 2))
                return
            }
        }
        fragment.renderState(fragment.binding, fragment.state)
    }
}
