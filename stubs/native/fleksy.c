/*
 * Stand-in for the Fleksy engine's native library "Fleksy" (libFleksy.so), which can't be had:
 * an empty shared library, so that System.loadLibrary("Fleksy") in LanguagesHelper and
 * FleksyListenerInterface finds a library to load. It holds no engine: FleksyAPI's native methods
 * stay unresolved, and no job's path calls one. The build (pom.xml) compiles it with gcc into
 * target/libFleksy.so and puts target/ on the tests' java.library.path.
 */
