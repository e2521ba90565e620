package com.ralvivan;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * The JSON facade over Gson. Fields are written and read under the name that their JsonName,
 * JsonKey, JsonField or SerializedName annotation gives (SerializedName's alternate names are read
 * too), else under their own name.
 */
public class JsonMapper {

    static final FieldNamingStrategy ANNOTATED_NAMES = new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            JsonName name = f.getAnnotation(JsonName.class);
            if (name != null) {
                return name.value();
            }
            JsonKey key = f.getAnnotation(JsonKey.class);
            if (key != null) {
                return key.value();
            }
            JsonField field = f.getAnnotation(JsonField.class);
            if (field != null) {
                return field.value();
            }
            return FieldNamingPolicy.IDENTITY.translateName(f);
        }
    };

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(ANNOTATED_NAMES)
            .create();

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return GSON.fromJson(json, typeOfT);
    }

    /** Whether the object holds the key (with any value, null included). */
    public static boolean hasKey(JSONObject json, String key) {
        return json != null && json.has(key);
    }
}
