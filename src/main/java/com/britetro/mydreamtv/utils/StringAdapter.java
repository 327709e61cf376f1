/*
 * A Gson adapter that turns any JSON token into a Java String when reading, and writes strings
 * back as they are.
 */
package com.britetro.mydreamtv.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/** Reads any JSON value into a String: panels send numbers, booleans and null where text is expected. */
public class StringAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        // Peeking chooses the branch without consuming: null gives null, true gives "true", a
        // number such as 12 gives "12", and an object or array is skipped whole and read as an
        // empty string.
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) return Boolean.toString(in.nextBoolean());
        if (token == JsonToken.STRING || token == JsonToken.NUMBER) return in.nextString();
        in.skipValue();
        return "";
    }
}
