// Stand-in for the card terminal SDK's BASE64Encoder, handing on to java.util.Base64.
package com.pax.poslink;

class BASE64Encoder {

    static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
