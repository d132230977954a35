/*
 * Produces a different value from target depending on caseId: a view model store owner, a focus
 * update, a configured SQLite helper, a fragment factory, an input method manager or an input
 * connection. Every branch casts target, so each caseId must come with a target of the matching
 * type, or a ClassCastException is thrown. Providers can nest, since case 8 evaluates an inner
 * provider.
 */
package editpassword

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelStoreOwner
import com.melsanor.apputils.fragment.contract.`FragmentContractListenerImplKt$FragmentContractListener$creator$1`
import com.quaranix.postit.feature.board.BoardContainerFragment
import app.fragment.FragmentFactory
import contract.FragmentFactoryHolder
import app.settings.preference.ContractFragmentFactory
import database.DatabaseConfig
import database.DatabaseHelper
import focus.FocusNode
import focus.FocusStatus
import holders.ValueHolder
import input.InputConnectionOwner
import java.io.File

/** Zero-argument function whose work on [target] is selected by [caseId]. */
class EditPasswordProvider(val caseId: Int, val target: Any?) : () -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (caseId) {
            0 -> (target as () -> ViewModelStoreOwner)()

            1 -> {
                val node = target as FocusNode
                // Focus is reported as inactive only while the node's coordinator is attached. A
                // detached node is left untouched, and the result is Unit either way.
                if (node.coordinator.isAttached()) {
                    node.onFocusChanged(FocusStatus.Inactive)
                }
                Unit
            }

            2 -> {
                val config = target as DatabaseConfig
                val name = config.name
                val helper: SQLiteOpenHelper
                // The file is moved only when there is a name and the no-backup flag is set; for
                // example, name "notes.db" becomes the absolute path of notes.db inside
                // noBackupFilesDir. Otherwise the name is passed as given, including null.
                if (name != null && config.useNoBackupDirectory) {
                    val context = config.context
                    val noBackupFilesDir = context.noBackupFilesDir
                    val file = File(noBackupFilesDir, name)
                    helper = DatabaseHelper(
                        config.context,
                        file.absolutePath,
                        ValueHolder(9),
                        config.callback,
                        config.allowDataLossOnRecovery
                    )
                } else {
                    helper = DatabaseHelper(
                        config.context,
                        config.name,
                        ValueHolder(9),
                        config.callback,
                        config.allowDataLossOnRecovery
                    )
                }
                // Write-ahead logging is applied before the helper is returned, whichever branch
                // built it.
                helper.setWriteAheadLoggingEnabled(config.writeAheadLoggingEnabled)
                helper
            }

            3 -> (target as () -> ViewModelStoreOwner)()

            4 -> {
                val creator = target as `FragmentContractListenerImplKt$FragmentContractListener$creator$1`
                val factory = creator.factoryProducer() as FragmentFactory<*, *>
                // The provider itself is handed to ContractFragmentFactory together with the
                // factory produced by the creator.
                ContractFragmentFactory(factory, this)
            }

            5 -> {
                val holder = target as FragmentFactoryHolder
                // The value read from the holder's source is passed to its factoryCreator, and the
                // result must be a FragmentFactory.
                holder.factoryCreator(holder.source.get()) as FragmentFactory<*, *>
            }

            6 -> (target as () -> ViewModelStoreOwner)()

            7 -> target as BoardContainerFragment

            // Evaluates a nested provider and requires its result to be a ViewModelStoreOwner.
            8 -> (target as EditPasswordProvider)() as ViewModelStoreOwner

            9 -> (target as () -> ViewModelStoreOwner)()

            10 -> (target as Context).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            else -> BaseInputConnection((target as InputConnectionOwner).view, false)
        }
    }
}
