package dagger.spi.shaded.androidx.room.compiler.codegen

/**
 * Property spec and its builder share the marker; only the spec has a companion.
 */
interface XPropertySpec : TargetLanguage {

    interface Builder : TargetLanguage

    companion object
}
