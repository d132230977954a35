package com.quaranix.postit.persistence.accounts

/**
 * Qualifier selecting the Moshi instance meant for account storage.
 */
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
annotation class AccountsSpecific
