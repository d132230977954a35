package com.quaranix.postit.persistence.settings

import javax.inject.Qualifier

/**
 * Marks the Moshi instance used for serializing/deserializing [Settings].
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
internal annotation class SettingsSpecific
