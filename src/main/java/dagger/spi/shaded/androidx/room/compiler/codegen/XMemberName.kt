package dagger.spi.shaded.androidx.room.compiler.codegen

/**
 * Plain class holding only an empty companion, which extensions can target.
 */
class XMemberName {
    companion object
}
