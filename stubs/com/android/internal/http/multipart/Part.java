// Stand-in for the hidden Android framework class com.android.internal.http.multipart.Part: a named httpmime ContentBody.
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;

public abstract class Part {
    final String name;
    final ContentBody body;

    Part(String name, ContentBody body) {
        this.name = name;
        this.body = body;
    }
}
