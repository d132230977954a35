package app.flow

/** Awaits the current accounts and publishes the linked Lucid user's email. */
class AccountLinkLambda(private val parent: LucidExportViewModel) {
    suspend operator fun invoke() {
        // Throws when no Lucid account is linked, so this must run only after linking.
        val lucidAccount = parent.accountsRepository.awaitCurrent().lucid
            ?: error("Lucid account not linked")
        val boardSource = of(LucidUserEmail(lucidAccount.user.email))
        val selectionState = ResolutionInfo(boardSource)
        parent.selectionState.value = selectionState
    }
}
