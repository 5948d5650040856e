// Plain stand-in for SVGAPlayer (an animation renderer that can't be had here): times the animation, draws nothing.
// Reads only the movie's fps and frame count: from movie.spec (JSON) or movie.binary in a 1.x zip
// file, or from the zlib-deflated 2.x protobuf (MovieEntity.params). Anything else is an error.
// Completion is called on the main looper.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.protobuf.CodedInputStream;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Parses synchronously on the calling thread and keeps only the movie's fps and frame count,
 * ignoring the context and cacheKey; the SVGAPlayer library instead decodes on a background
 * thread, caches by key and builds the full movie with its images and sprites, so an SVGADrawable
 * from this stub never renders anything.
 */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        SVGAVideoEntity entity;
        try {
            entity = parse(readAll(inputStream));
        } catch (Exception e) {
            entity = null;
        } finally {
            if (closeInputStream) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        SVGAVideoEntity result = entity;
        mHandler.post(() -> {
            if (result != null) {
                callback.onComplete(result);
            } else {
                callback.onError();
            }
        });
    }

    private static SVGAVideoEntity parse(byte[] bytes) throws Exception {
        if (bytes.length > 4 && bytes[0] == 'P' && bytes[1] == 'K' && bytes[2] == 3 && bytes[3] == 4) {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes));
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("movie.spec")) {
                    JSONObject movie = new JSONObject(new String(readAll(zip), "UTF-8")).getJSONObject("movie");
                    return new SVGAVideoEntity(movie.getInt("fps"), movie.getInt("frames"));
                }
                if (entry.getName().equals("movie.binary")) {
                    return parseMovieEntity(readAll(zip));
                }
            }
            return null;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                return null;
            }
            out.write(buf, 0, n);
        }
        inflater.end();
        return parseMovieEntity(out.toByteArray());
    }

    /** MovieEntity field 2 is MovieParams, whose fields 3 and 4 are fps and frames. */
    private static SVGAVideoEntity parseMovieEntity(byte[] bytes) throws IOException {
        CodedInputStream in = CodedInputStream.newInstance(bytes);
        for (int tag; (tag = in.readTag()) != 0; ) {
            if (tag == (2 << 3 | 2)) {
                CodedInputStream params = CodedInputStream.newInstance(in.readByteArray());
                int fps = 0;
                int frames = 0;
                for (int t; (t = params.readTag()) != 0; ) {
                    if (t == (3 << 3)) {
                        fps = params.readInt32();
                    } else if (t == (4 << 3)) {
                        frames = params.readInt32();
                    } else {
                        params.skipField(t);
                    }
                }
                return new SVGAVideoEntity(fps, frames);
            }
            in.skipField(tag);
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
