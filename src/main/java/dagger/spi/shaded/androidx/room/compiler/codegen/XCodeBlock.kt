package dagger.spi.shaded.androidx.room.compiler.codegen

/**
 * Code block spec and its builder share the marker, with empty companions for extensions.
 */
interface XCodeBlock : TargetLanguage {

    interface Builder : TargetLanguage {
        companion object
    }

    companion object
}
