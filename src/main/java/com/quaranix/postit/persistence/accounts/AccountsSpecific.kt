/*
 * Defines a Dagger qualifier that selects the accounts-specific Moshi instance.
 */
package com.quaranix.postit.persistence.accounts

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
annotation class AccountsSpecific
