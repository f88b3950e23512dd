package dagger.spi.shaded.androidx.room.compiler.codegen

/**
 * Annotation spec and its builder share the marker, with empty companions for extensions.
 */
interface XAnnotationSpec : TargetLanguage {

    interface Builder : TargetLanguage {
        companion object
    }

    companion object
}
