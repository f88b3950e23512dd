// Stand-in for the Fleksy SDK's JetFileMetaData (com.sylato.fleksy.api.shared), which no registry
// serves: what the native FleksyAPI.getJetFileMetaData answers about a language pack, with the
// members LanguagesHelper reads. The default layout's name carries a "*" marker.
package com.sylato.fleksy.api.shared;

public class JetFileMetaData {
    private final String locale;
    private final String version;
    private final String[] keyboardNames;

    public JetFileMetaData(String locale, String version, String[] keyboardNames) {
        this.locale = locale;
        this.version = version;
        this.keyboardNames = keyboardNames;
    }

    public String getLocale() {
        return locale;
    }

    public String getVersion() {
        return version;
    }

    public String[] getKeyboardNames() {
        return keyboardNames;
    }
}
