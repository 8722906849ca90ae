/*
 * Thin static wrapper over one shared Jackson ObjectMapper that turns objects into JSON strings
 * and JSON back into objects, including typed collections described by getType. Strings pass
 * through unchanged instead of being serialized as quoted JSON.
 */
package kr.co.zalsania.attalk.base.util;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.Collection;

public class CombiMapper {

    private static final ObjectMapper jsonMapper = new ObjectMapper();
    private static final TypeFactory typeFactory = TypeFactory.defaultInstance();


    @SuppressWarnings("unused")
    public static String getLogString(Object value) {
        String json = null;

        if (value instanceof String) {
            json = String.valueOf(value);
        } else {
            try {
                json = jsonMapper.writeValueAsString(value);
            } catch (JsonProcessingException e) {
                Log.e("JsonMapper", e.toString());
            }
        }

        return json;
    }

    @SuppressWarnings("unused")
    public static String getString(Object value) throws IOException {
        String json;

        if (value instanceof String) {
            json = String.valueOf(value);
        } else {
            json = jsonMapper.writeValueAsString(value);
        }

        return json;
    }

    @SuppressWarnings("unused")
    public static <A> A getObject(String json, Class<A> clazz) throws IOException  {
        return jsonMapper.readValue(json, clazz);
    }

    @SuppressWarnings("unused")
    public static <A> A getObject(String json, JavaType type) throws IOException  {
        return jsonMapper.readValue(json, type);
    }

    @SuppressWarnings("unused")
    public static JavaType getType(Class<? extends Collection> collectionClass, Class<?> elementType) {
        return typeFactory.constructCollectionType(collectionClass, elementType);
    }
}
