/*
 * Holds the developer screen's dependencies and starts work in viewModelScope. At construction it
 * begins an eager collection of the account identity, and after a successful sign-in it launches
 * account linking. Its fields are read by the coroutines that it or DebugActionRunner launch; for
 * example, LinkAccountCoroutine uses identityLinker and accountRepository.
 */
package app.debugmenu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.SharingAnalytics
import app.content.UuidFileResolver
import app.identity.IdentityLinker
import app.identity2.AuthResult
import app.identity2.Authenticated
import info.AppInfo
import com.quaranix.postit.persistence.accounts.AccountsRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.Optional

class DeveloperSettingsViewModel(
    val imageLoader: Optional<*>,
    @JvmField val diskCache: dagger.Lazy<*>,
    val remoteConfig: Optional<*>,
    @JvmField val database: dagger.Lazy<*>,
    val resourceCleaner: dagger.Lazy<*>,
    val welcomeBoardImporter: Optional<*>,
    @JvmField val boardUpdateListeners: dagger.Lazy<*>,
    val leakCanaryContract: Optional<*>,
    val identityLinker: IdentityLinker,
    val accountRepository: AccountsRepository,
    analytics: SharingAnalytics,
    val fileManager: UuidFileResolver,
    val appInfo: AppInfo,
) : ViewModel(), DeveloperSettingsActions {
    init {
        // Each accounts emission is mapped to its identity, and null stands as the value until the
        // first emission arrives.
        val accounts = accountRepository.accounts
        // Keeps the accounts flow collected for the lifetime of the view model
        accounts.map { it.identity }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    }

    /** A finished identity sign-in links its account (LinkAccountCoroutine); other outcomes change nothing. */
    fun onIdentityAuthenticationResult(result: AuthResult) {
        // The launch is tied to viewModelScope, so linking stops if the view model is cleared. A
        // failed code exchange throws inside that coroutine, not here.
        if (result is Authenticated) viewModelScope.launch(block = LinkAccountCoroutine(this, result.authCode))
    }
}
