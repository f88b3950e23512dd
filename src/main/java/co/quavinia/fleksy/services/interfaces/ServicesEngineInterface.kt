/*
 * Engine queries that read keyboard names or a language pack version either by file path or from
 * an offset and length within an open file descriptor; each call declares InterruptedException.
 */
package co.quavinia.fleksy.services.interfaces

import java.io.FileDescriptor

interface ServicesEngineInterface {
    @Throws(InterruptedException::class)
    fun defaultKeyboardName(path: String): String?

    @Throws(InterruptedException::class)
    fun defaultKeyboardFDName(fileDescriptor: FileDescriptor, startOffset: Long, length: Long): String?

    @Throws(InterruptedException::class)
    fun languagePackVersion(path: String): String?

    @Throws(InterruptedException::class)
    fun languagePackVersionFD(fileDescriptor: FileDescriptor, startOffset: Long, length: Long): String?

    @Throws(InterruptedException::class)
    fun resourceKeyboardNames(path: String): Array<String>

    @Throws(InterruptedException::class)
    fun resourceKeyboardFDNames(fd: FileDescriptor, offset: Long, length: Long): Array<String>
}
