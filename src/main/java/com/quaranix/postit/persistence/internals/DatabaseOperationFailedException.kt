package com.quaranix.postit.persistence.internals

/**
 * Thrown when a database operation fails.
 */
internal class DatabaseOperationFailedException(msg: String, cause: Throwable) : Exception(msg, cause)
