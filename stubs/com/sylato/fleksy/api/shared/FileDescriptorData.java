// Stand-in for the Fleksy SDK's FileDescriptorData (com.sylato.fleksy.api.shared), which no registry
// serves: what FleksyAPI.getJetFileMetaData reads a language pack from, either a file path or a
// byte range of an open file (a pack stored inside a larger file).
package com.sylato.fleksy.api.shared;

import java.io.FileDescriptor;

public class FileDescriptorData {
    public final String path;
    public final FileDescriptor fileDescriptor;
    public final long startOffset;
    public final long length;

    public FileDescriptorData(String path) {
        this.path = path;
        this.fileDescriptor = null;
        this.startOffset = 0;
        this.length = -1;
    }

    public FileDescriptorData(FileDescriptor fileDescriptor, long startOffset, long length) {
        this.path = null;
        this.fileDescriptor = fileDescriptor;
        this.startOffset = startOffset;
        this.length = length;
    }
}
