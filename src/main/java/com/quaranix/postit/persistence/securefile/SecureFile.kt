/*
 * Defines an exception nested in SecureFile that passes an optional message and cause to
 * Exception.
 */
package com.quaranix.postit.persistence.securefile

class SecureFile {
    class CorruptDataException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
}
