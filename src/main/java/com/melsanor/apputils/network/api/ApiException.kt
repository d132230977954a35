/*
 * Open exception type with no message or cause, meant for subclassing.
 */
package com.melsanor.apputils.network.api

open class ApiException : Exception()
