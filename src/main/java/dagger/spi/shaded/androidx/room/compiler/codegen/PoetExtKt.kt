package dagger.spi.shaded.androidx.room.compiler.codegen
