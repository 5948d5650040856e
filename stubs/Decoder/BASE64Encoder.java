// Stand-in for Decoder.BASE64Encoder (ad-hoc Base64 jar): a small working replacement written from this app's calls.
package Decoder;

import android.util.Base64;

public class BASE64Encoder {

    // Standard alphabet with padding, lines of 76 characters split by '\n'.
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT).trim();
    }
}
