/*
 * An IOException subtype that carries only a message, which may be null.
 */
package com.quaranix.postit.persistence

import java.io.IOException

class InvalidCaptureImageTypeException(message: String?) : IOException(message)
