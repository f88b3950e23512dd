/*
 * Empty marker interface extended by every spec and builder interface here.
 */
package dagger.spi.shaded.androidx.room.compiler.codegen

interface TargetLanguage
