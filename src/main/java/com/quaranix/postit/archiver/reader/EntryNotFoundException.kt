/*
 * An IllegalArgumentException that carries only an optional cause and no message.
 */
package com.quaranix.postit.archiver.reader

class EntryNotFoundException(cause: Throwable? = null) : IllegalArgumentException(cause)
