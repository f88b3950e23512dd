package co.quavinia.fleksy.services.languages

/**
 * What a language resource of the manifest offers beyond its words ("capabilities"); no
 * capability is read by the code, so a name Gson doesn't know is kept as null.
 */
enum class LanguageCapability
