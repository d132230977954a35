/*
 * Groups the archive-rejection errors under one abstract IllegalArgumentException, so a single
 * catch covers version problems and bad content. InvalidData is open and defaults both arguments,
 * so it can be thrown bare, and MissingEntry narrows it to absent entries.
 */
package com.quaranix.postit.archiver.reader

abstract class InvalidArchiveException constructor(message: String?, cause: Throwable?) : IllegalArgumentException(message, cause) {
    class ArchiveTooOld constructor(message: String?, cause: Throwable?) : InvalidArchiveException(message, cause)
    class ArchiveTooNew constructor(message: String?, cause: Throwable?) : InvalidArchiveException(message, cause)

    open class InvalidData constructor(
        message: String? = null,
        cause: Throwable? = null,
    ) : InvalidArchiveException(message, cause) {

        class MissingEntry constructor(message: String?, cause: Throwable?) : InvalidData(message, cause)
    }

    class UnsupportedDevelopmentVersion constructor(message: String?, cause: Throwable?) : InvalidArchiveException(message, cause)
}
