package dagger.spi.shaded.androidx.room.compiler.codegen

/**
 * Function spec and its builder share the marker, with empty companions for extensions.
 */
interface XFunSpec : TargetLanguage {

    interface Builder : TargetLanguage {
        companion object
    }

    companion object
}
