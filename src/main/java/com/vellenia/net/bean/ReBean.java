/*
 * ReBean is the common status-and-message part of a backend response, and its static helpers turn
 * response JSON into typed objects. Every parse goes through getDateGson, which builds a new Gson
 * on each call with a fixed date format, a Map adapter and, on API 26 and later, java.time
 * adapters. type() supplies the generic type that List and Page parsing need. mapToBean reuses
 * getBean by round-tripping a map through JSON.
 */
package com.vellenia.net.bean;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.vellenia.net.json.MapTypeAdapter;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

public class ReBean implements Serializable {
    /**
     * 请求的状态
     */
    private int status;
    /**
     * 请求的说明
     */
    private String message;
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * These three delegate to Gson's getAs* conversion, which throws when the element cannot be
     * read as the requested type, e.g. a JSON object passed to getInt.
     */
    public static String getString(JsonElement jsonElement){
        return jsonElement.getAsString();
    }

    public static boolean getBoolean(JsonElement jsonElement){ return jsonElement.getAsBoolean(); }

    public static int getInt(JsonElement jsonElement){
        return jsonElement.getAsInt();
    }

    /**
     * 根据网络请求返回数据解析List<T>对象
     */
    public static <T> List<T> getList(JsonElement jsonElement, Class<T> clazz){
        Log.v("DESC", "根据网络请求返回数据解析List<T>对象");
        // A plain List.class would lose the element type and yield maps. type(List.class,
        // Foo.class) describes List<Foo>, so each element becomes a Foo.
        ParameterizedType type = type(List.class, clazz);
        return getDateGson().fromJson(jsonElement, type);
    }

    /**
     * 根据网络请求返回数据解析 T 对象
     */
    public static <T> T getBean(JsonElement jsonElement, Class<T> clazz){
        Log.v("DESC", "根据网络请求返回数据解析 T 对象");
        // Gson returns null for a null or JSON-null element.
        return getDateGson().fromJson(jsonElement, clazz);
    }

    /**
     * 根据网络请求返回数据解析Page<T>对象
     */
    public static <T> Page<T> getPage(JsonElement jsonElement, Class<T> clazz){
        Log.v("DESC", "根据网络请求返回数据解析Page<T>对象");
        ParameterizedType type = type(Page.class, clazz);
        return getDateGson().fromJson(jsonElement, type);
    }

    /**
     * 将map转换为对象
     */
    public static <T> T mapToBean(Map map, Class<T> clazz){
        // The map is serialized with the same Gson and parsed back into a tree, so field names and
        // date formats follow getDateGson's rules. A null map returns null before any work is
        // done.
        if(map==null) return null;
        JsonElement jsonElement = getDateGson().fromJson(getDateGson().toJson(map), JsonElement.class);
        return getBean(jsonElement, clazz);
    }

    /**
     * Builds a ParameterizedType by hand, e.g. type(Page.class, Foo.class) describes Page<Foo>.
     * The args array is returned as passed, not copied.
     */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            // A null owner makes the described type count as top-level.
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * 返回设置了日期格式话格式的Gson对象
     */
    public static Gson getDateGson() {
        Log.v("DESC", "返回设置了日期格式话格式的Gson对象");
        // java.util.Date fields use the pattern year-month-day hour:minute:second when both
        // reading and writing.
        GsonBuilder build = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter(new TypeToken<Map<String, Object>>() {}.getType(), new MapTypeAdapter());
        // java.time exists only from API 26 (O), so older devices skip these adapters and such
        // fields get no special handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            build= build.registerTypeAdapter(LocalDate.class, new LocalDateAdapter())
                    .registerTypeAdapter(LocalDateTime.class, new LocalDateTimeAdapter())
                    .registerTypeAdapter(LocalTime.class, new LocalTimeAdapter());
        }
        return build.create();
    }

    /**
     * Each adapter writes and reads one fixed pattern. When parsing, any failure, including a
     * non-string element, is rethrown as JsonParseException, so one bad value fails the whole
     * fromJson call.
     */
    public static class LocalDateAdapter implements JsonSerializer<LocalDate>, JsonDeserializer<LocalDate> {

        @Override
        public LocalDate deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            try {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                return LocalDate.parse(jsonElement.getAsString(), formatter);
            } catch (Exception e) {
                throw new JsonParseException(e);
            }
        }

        @Override
        public JsonElement serialize(LocalDate localDate, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(localDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        }
    }

    public static class LocalDateTimeAdapter implements JsonSerializer<LocalDateTime>, JsonDeserializer<LocalDateTime> {

        @Override
        public LocalDateTime deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            try {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                return LocalDateTime.parse(jsonElement.getAsString(), formatter);
            } catch (Exception e) {
                throw new JsonParseException(e);
            }
        }

        @Override
        public JsonElement serialize(LocalDateTime localDateTime, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(localDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }

    }

    /**
     * Seconds are required: "08:05:09" parses but "08:05" throws.
     */
    public static class LocalTimeAdapter implements JsonSerializer<LocalTime>, JsonDeserializer<LocalTime> {

        @Override
        public LocalTime deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            try {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
                return LocalTime.parse(jsonElement.getAsString(), formatter);
            } catch (Exception e) {
                throw new JsonParseException(e);
            }
        }

        @Override
        public JsonElement serialize(LocalTime localTime, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(localTime.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        }

    }
}
