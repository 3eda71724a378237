/*
 * Reads the AR experience list (assets/samples/samples.json) and parses it into categories.
 */
package com.soltavex.nlpi.module.ar.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class SampleJsonParser {

    /**
     * Reads the whole asset into memory in 4 KB chunks and decodes it as UTF-8 only at the end, so
     * multibyte characters split across chunks stay intact. The stream is always closed, and an
     * IOException is rethrown unchecked.
     */
    public static String loadStringFromAssets(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read asset " + path, e);
        }
    }

    /**
     * The JSON must be a top-level array of categories. A new Gson is built on each call.
     */
    public static List<SampleCategory> getCategoriesFromJsonString(String json) {
        return new Gson().fromJson(json, new TypeToken<List<SampleCategory>>() {
        }.getType());
    }
}
