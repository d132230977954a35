package app.debugmenu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.Analytics
import app.core.FileManager
import app.flows.MappedAccountsFlow
import app.identity.IdentityLinker
import app.info.AppInfo
import com.quaranix.postit.persistence.accounts.AccountsRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import java.util.Optional

/**
 * Several dependencies are held as Optional or a_2 wrappers and are not resolved when the view
 * model is constructed.
 */
class DeveloperSettingsViewModel(
    val imageLoader: Optional<*>,
    val diskCache: tl.a_2<*>,
    val remoteConfig: Optional<*>,
    val database: tl.a_2<*>,
    val resourceCleaner: tl.a_2<*>,
    val welcomeBoardImporter: Optional<*>,
    val boardUpdateListeners: tl.a_2<*>,
    val leakCanaryContract: Optional<*>,
    val identityLinker: IdentityLinker,
    val accountRepository: AccountsRepository,
    analytics: Analytics,
    val fileManager: FileManager,
    val appInfo: AppInfo,
) : ViewModel(), DeveloperSettingsActions {
    init {
        val accounts = accountRepository.accounts
        // Keeps the accounts flow collected for the lifetime of the view model
        MappedAccountsFlow(accounts, 2).stateIn(viewModelScope, SharingStarted.Eagerly, null)
    }
}
