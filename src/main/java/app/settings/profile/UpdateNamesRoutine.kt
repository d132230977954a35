/*
 * Saves edited given and family names and reports progress on the view model's names status flow,
 * which the screen reads as namesState. The flow goes to saving, then to saved or a failure kind.
 * Unchanged names skip the API call, and a successful call also updates the stored identity and
 * records an analytics event.
 */
package app.settings.profile

import app.analytics.ProfileInfoType
import app.net.auth.Failure
import app.net.auth.NetworkError
import app.net.auth.Success

internal class UpdateNamesRoutine(
    private val viewModel: UserProfileViewModel,
    private val firstName: String,
    private val familyName: String
) {

    suspend operator fun invoke() {
        with(viewModel.identityEvents) {
            val analytics = viewModel.analytics
            val accountsRepository = viewModel.accountRepository
            val identity = viewModel.identityState.value ?: return
            value = NamesSaving
            // When both names match the stored ones, the flow goes to NamesSaved without calling
            // the API.
            if (firstName == identity.user.givenName && familyName == identity.user.familyName) {
                value = NamesSaved
                return
            }
            val userId = identity.user.id
            when (val updateResult =
                viewModel.accountInteractor.safeCallDefault { updateNames(firstName, familyName) }
            ) {
                is Failure -> {
                    // Network errors map to ProfileNetworkError and every other failure maps to
                    // ProfileUnknownError.
                    when (updateResult.error) {
                        is NetworkError -> value =
                            NamesFailure(ProfileNetworkError)

                        else -> value =
                            NamesFailure(ProfileUnknownError)
                    }
                    return
                }

                is Success -> {
                    // The identity is read again from the repository after the call instead of
                    // reusing the earlier snapshot. requireNotNull throws if it was cleared in the
                    // meantime.
                    val currentIdentity = requireNotNull(accountsRepository.awaitCurrent().identity)
                    accountsRepository.updateIdentityAccount {
                        currentIdentity.copy(user = currentIdentity.user.copy(givenName = firstName, familyName = familyName))
                    }
                    analytics.trackUserProfileInfoEdited(ProfileInfoType.Names)
                    value = NamesSaved
                }
            }
        }
    }
}
