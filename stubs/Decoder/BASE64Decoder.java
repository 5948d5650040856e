// Stand-in for Decoder.BASE64Decoder (ad-hoc Base64 jar): a small working replacement written from this app's calls.
package Decoder;

import android.util.Base64;

import java.io.IOException;

public class BASE64Decoder {

    // Line breaks and other whitespace in the input are skipped.
    public byte[] decodeBuffer(String data) throws IOException {
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
