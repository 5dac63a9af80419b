/*
 * Turns any JSON value into plain Java lists, maps, strings, numbers and booleans. It reads
 * recursively, so nested arrays and objects follow the same number rule, and it writes values back
 * through a plain Gson.
 */
package com.vellenia.net.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads Map<String, Object> keeping whole numbers whole: 3 comes back as Long 3, not Double 3.0
 * as Gson's default does; other numbers are Double.
 */
public class MapTypeAdapter extends TypeAdapter<Object> {
    private static final Gson gson = new Gson();

    @Override
    public Object read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                // LinkedHashMap keeps the keys in the order they appear in the JSON.
                Map<String, Object> map = new LinkedHashMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                String number = in.nextString();
                // Any decimal point or exponent means Double: "2.50" gives 2.5 and "1e3" gives
                // 1000.0, while "-7" gives Long -7.
                if (number.contains(".") || number.contains("e") || number.contains("E")) {
                    return Double.parseDouble(number);
                }
                try {
                    return Long.parseLong(number);
                } catch (NumberFormatException e) {
                    // Whole numbers beyond long's range, such as one with 20 digits, fail
                    // parseLong and come back as Double.
                    return Double.parseDouble(number);
                }
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                // Other tokens, such as END_DOCUMENT, cannot start a value here.
                throw new IllegalStateException();
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        // Writing goes through a JsonElement tree from a plain Gson, so this adapter's number rule
        // plays no part on the way out.
        gson.toJson(gson.toJsonTree(value), out);
    }
}
