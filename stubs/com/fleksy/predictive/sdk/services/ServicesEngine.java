// Stand-in for the Fleksy SDK's ServicesEngine (com.fleksy.predictive.sdk.services), which no
// registry serves: the engine that LanguageResourceProvider asks about a stored language pack.
// Reading a pack is the native engine's work, so each answer comes from the pack's metadata
// through FleksyAPI.getJetFileMetaData (native; the "Fleksy" library stand-in holds no engine).
// The default layout is the name marked with "*".
package com.fleksy.predictive.sdk.services;

import co.quavinia.fleksy.services.interfaces.ServicesEngineInterface;

import com.sylato.fleksy.api.FleksyAPI;
import com.sylato.fleksy.api.shared.FileDescriptorData;
import com.sylato.fleksy.api.shared.JetFileMetaData;

import java.io.FileDescriptor;

public class ServicesEngine implements ServicesEngineInterface {
    public ServicesEngine(ServicesClient client) {
    }

    @Override
    public String defaultKeyboardName(String path) {
        return defaultName(FleksyAPI.getJetFileMetaData(new FileDescriptorData(path)));
    }

    @Override
    public String defaultKeyboardFDName(FileDescriptor fileDescriptor, long startOffset, long length) {
        return defaultName(FleksyAPI.getJetFileMetaData(new FileDescriptorData(fileDescriptor, startOffset, length)));
    }

    @Override
    public String languagePackVersion(String path) {
        return FleksyAPI.getJetFileMetaData(new FileDescriptorData(path)).getVersion();
    }

    @Override
    public String languagePackVersionFD(FileDescriptor fileDescriptor, long startOffset, long length) {
        return FleksyAPI.getJetFileMetaData(new FileDescriptorData(fileDescriptor, startOffset, length)).getVersion();
    }

    @Override
    public String[] resourceKeyboardNames(String path) {
        return FleksyAPI.getJetFileMetaData(new FileDescriptorData(path)).getKeyboardNames();
    }

    @Override
    public String[] resourceKeyboardFDNames(FileDescriptor fd, long offset, long length) {
        return FleksyAPI.getJetFileMetaData(new FileDescriptorData(fd, offset, length)).getKeyboardNames();
    }

    private static String defaultName(JetFileMetaData metaData) {
        for (String name : metaData.getKeyboardNames()) {
            if (name.startsWith("*")) {
                return name.substring(1);
            }
        }
        return null;
    }
}
