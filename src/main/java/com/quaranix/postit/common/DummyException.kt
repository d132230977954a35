package com.quaranix.postit.common

/**
 * A do nothing exception.
 */
class DummyException : Exception() {

    companion object {
        /**
         * Constructing one instance here runs the exception's initialization eagerly on first
         * class load.
         */
        init {
            // An instance is created as soon as the class is initialized.
            DummyException()
        }
    }
}
