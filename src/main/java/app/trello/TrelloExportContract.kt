package app.trello

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.navigation.TrelloArguments
import app.util.fragmentFactory
import com.quaranix.postit.feature.trello.export.TrelloExportFragment

/** The Trello export screen that the export screen opens with the boards and the token of a new sign-in. */
class TrelloExportContract : FragmentFactory<TrelloArguments, Any?> {
    private val screen = fragmentFactory<TrelloArguments, Any?>(TrelloExportFragment::class.java)

    override fun createFragment(input: TrelloArguments): Fragment = screen.createFragment(input)

    override fun parseResult(bundle: Bundle): Any? = screen.parseResult(bundle)
}
