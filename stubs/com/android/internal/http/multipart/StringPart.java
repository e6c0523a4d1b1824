// Stand-in for the hidden Android framework class com.android.internal.http.multipart.StringPart: a text part, as an httpmime StringBody.
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

public class StringPart extends Part {

    public StringPart(String name, String value) {
        super(name, new StringBody(value, ContentType.TEXT_PLAIN));
    }
}
