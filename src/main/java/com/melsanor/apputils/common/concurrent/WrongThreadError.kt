/*
 * Unchecked exception that carries only a caller-supplied message.
 */
package com.melsanor.apputils.common.concurrent

class WrongThreadError(message: String) : RuntimeException(message)
