/*
 * An internal Exception subclass that carries only a message.
 */
package com.quaranix.postit.feature.miro.api

internal class MiroApiException(message: String) : Exception(message)
