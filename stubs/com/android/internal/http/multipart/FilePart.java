// Stand-in for the hidden Android framework class com.android.internal.http.multipart.FilePart: a file part, as an httpmime FileBody.
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

public class FilePart extends Part {

    public FilePart(String name, File file) {
        super(name, new FileBody(file));
    }
}
