/*
 * Extensions turning bytes into two-digit lowercase hex per byte, or into text using the platform
 * default charset.
 */
@file:JvmName("ByteArrayExtensions")
@file:JvmMultifileClass

package co.quavinia.fleksy.services.extensions

import java.io.IOException

@Throws(IOException::class)
fun ByteArray.toHexString() = joinToString("") { "%02x".format(it) }

fun ByteArray.toText(): String = String(this)
