package com.google.android.gms.internal.measurement

/** An immutable run of bytes: f() is its length, a(i) the byte at i. */
class w4_2(private val bytes: ByteArray) {
    fun f(): Int = bytes.size

    fun a(index: Int): Byte = bytes[index]
}
