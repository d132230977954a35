/*
 * Checked exception with no message or cause of its own.
 */
package com.melsanor.apputils.common.ui

class PixelCopyError : Exception()
