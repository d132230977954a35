package app.noteeditor

import android.os.Bundle
import app.model.NoteEditorData
import app.navigation.navigationTargetFor
import app.fragment.FragmentFactory
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment

/**
 * Wraps the navigation target for the note editor fragment so routing can create it from note
 * editor data.
 */
class NoteEditorFragmentFactory : FragmentFactory<NoteEditorData> {

    private val factory = navigationTargetFor(NoteEditorFragment::class.java)

    override fun createFragment(data: NoteEditorData): NavigationTargetFragment {
        return factory.createFragment(data)
    }

    /**
     * The result bundle is handed to the wrapped factory, but callers always receive null.
     */
    override fun parseResult(resultBundle: Bundle): Any? {
        factory.parseResult(resultBundle)
        return null
    }
}
