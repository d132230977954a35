/*
 * Signals a failed export and carries its reason as the exception message.
 */
package com.quaranix.postit.persistence.export.lucid

class ExportFailedException(err: String) : Exception(err)
