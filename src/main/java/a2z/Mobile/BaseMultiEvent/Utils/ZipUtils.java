/*
 * Decodes the Base64 text into bytes, gunzips them into memory and turns the whole result into one
 * UTF-8 string. Bad input of either kind reaches the caller as an IOException.
 */
package a2z.Mobile.BaseMultiEvent.Utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Reads the compressed payloads of the live feed hub: Base64 text of GZIP-compressed UTF-8.
 */
public class ZipUtils {

    public static String decompress(String compressed) throws IOException {
        byte[] bytes;
        try {
            bytes = Base64.decode(compressed, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // The exception is wrapped so that callers handle a single exception type.
            throw new IOException("Not Base64 text", e);
        }
        // The GZIPInputStream constructor reads the gzip header, so bytes that are not gzip throw
        // IOException here, before the try.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The text is decoded only after all bytes are read, so a multi-byte character split
            // across two 4096-byte reads stays whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
