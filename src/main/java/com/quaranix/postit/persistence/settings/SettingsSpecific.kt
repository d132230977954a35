package com.quaranix.postit.persistence.settings

/**
 * Marks the Moshi instance used for serializing/deserializing [Settings].
 */
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
internal annotation class SettingsSpecific
