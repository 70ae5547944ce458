/*
 * Builds and reads the Bundles exchanged as messages. asRequest and asResponse stamp the message
 * type, and zipJson packs JSON objects into a JSON-array string under the data key. findIn
 * reverses that by parsing the array and turning the entry whose name matches a class's
 * @MessageEntity name into an instance, using the parser class that the same annotation names.
 * entityName and parser both read the first @MessageEntity on the target class, so a class without
 * it yields nothing. simpleValue reads single typed values stored under the value key instead of
 * JSON.
 */
package com.prilevik.tobservice.message;

import android.os.Bundle;
import android.text.TextUtils;

import com.prilevik.tobservice.annotation.MessageEntity;
import com.prilevik.tobservice.interfaces.IParser;
import com.prilevik.tobservice.interfaces.JsonMessage;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class BundleUtils {

    /**
     * Writes the type into the given bundle itself and returns that same object, so the call can
     * be chained around a freshly built bundle.
     */
    public static Bundle asRequest(Bundle bundle) {
        bundle.putInt(MessageConstant.TYPE, MessageConstant.Type.TYPE_REQUEST);
        return bundle;
    }

    /**
     * Same as asRequest but with the response code; whichever of the two runs last decides the
     * stored type.
     */
    public static Bundle asResponse(Bundle bundle) {
        bundle.putInt(MessageConstant.TYPE, MessageConstant.Type.TYPE_RESPONSE);
        return bundle;
    }

    /**
     * Returns null, after printing the stack trace, when the data string cannot be parsed or
     * converted to a JSON array, for example the single-object string that an unsupported response
     * carries; callers test for null.
     */
    static JsonArray data(Bundle bundle) {
        String data = bundle.getString(MessageConstant.DATA);
        JsonArray array = null;
        try {
            array = JsonParser.parseString(data).getAsJsonArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    public static String entityName(Class<?> target) {
        return Arrays.stream(target.getAnnotations())
                .filter(annotation -> annotation instanceof MessageEntity)
                .map(annotation -> (MessageEntity) annotation)
                .map(MessageEntity::name).findFirst().orElse("");
    }

    public static <T> T findIn(Bundle bundle, Class<T> target) {

        JsonArray jsonArray = data(bundle);
        // A lambda can only capture effectively final locals, so the found value is carried out of
        // forEach in this holder.
        AtomicReference<T> ref = new AtomicReference<>();
        if (jsonArray == null) return null;

        String entityName = entityName(target);
        if (TextUtils.isEmpty(entityName)) return null;
        // parse the content of the entry whose name matches the entity's @MessageEntity name
        jsonArray.forEach(elt -> {
            if (elt instanceof JsonObject) {
                JsonObject object = (JsonObject) elt;
                if (object.has(MessageConstant.Data.DATA_NAME)
                        && entityName.equals(object.get(MessageConstant.Data.DATA_NAME).getAsString())) {

                    // Content that is missing or is not a JSON object causes the entry to be
                    // skipped rather than raising an error.
                    JsonObject content = object.has(MessageConstant.Data.DATA_CONTENT)
                            && object.get(MessageConstant.Data.DATA_CONTENT).isJsonObject()
                            ? object.get(MessageConstant.Data.DATA_CONTENT).getAsJsonObject() : null;
                    if (content != null) {

                        IParser<?> parser = parser(target);
                        if (parser != null) {
                            // The parser's result must be both a JsonMessage and an instance of
                            // target, otherwise one of the two casts throws ClassCastException out
                            // of findIn.
                            JsonMessage lastVersion = (JsonMessage) parser.parseContent(content);
                            if (lastVersion != null) {
                                ref.set(target.cast(lastVersion));
                            }
                        }
                    }
                }
            }
        });

        if (ref.get() != null) {
            return ref.get();
        }

        return null;
    }

    /**
     * A null bundle gives "", but a bundle without the method key gives the getter's null, so
     * callers must handle both results.
     */
    static String method(Bundle data) {
        if (data == null) return "";
        return data.getString(MessageConstant.METHOD);
    }


    public static <T> IParser<?> parser(Class<T> target) {

        Optional<Class<? extends IParser>> parser = Arrays
                .stream(target.getAnnotations())
                .filter(annotation -> annotation instanceof MessageEntity)
                .map(annotation -> (MessageEntity) annotation)
                .map(MessageEntity::parser).findFirst();
        try {
            if (parser.isPresent()) {

                return parser.get().newInstance();

            } else {

                return null;
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks the Bundle getter from the requested class, treating primitive and boxed forms alike;
     * a missing key gives that getter's default (0, false or null), and any unlisted class gives
     * null.
     */
    public static <T> Object simpleValue(Bundle bundle, Class<T> entityCls) {
        if (entityCls == Integer.class || entityCls == int.class) {
            return bundle.getInt(MessageConstant.VALUE_TAG);
        } else if (entityCls == String.class) {
            return bundle.getString(MessageConstant.VALUE_TAG);
        } else if (entityCls == boolean.class || entityCls == Boolean.class) {
            return bundle.getBoolean(MessageConstant.VALUE_TAG);
        } else if (entityCls == float.class || entityCls == Float.class) {
            return bundle.getFloat(MessageConstant.VALUE_TAG);
        } else if (entityCls == double.class || entityCls == Double.class) {
            // A value stored as a float comes back as a Float even though a double was asked for,
            // e.g. putFloat(VALUE_TAG, 1.5f) yields Float 1.5, so callers should read the result
            // through Number.
            return bundle.get(MessageConstant.VALUE_TAG) instanceof Double
                    ? (Object) bundle.getDouble(MessageConstant.VALUE_TAG)
                    : (Object) bundle.getFloat(MessageConstant.VALUE_TAG);
        } else if (entityCls == long.class || entityCls == Long.class) {
            return bundle.getLong(MessageConstant.VALUE_TAG);
        }

        return null;
    }

    public static Bundle zipJson(JsonObject... contents) {

        // A null varargs array yields a bundle without a data key, for which data() returns null;
        // calling with no arguments instead stores "[]".
        if (contents == null) return new Bundle();

        JsonArray array = new JsonArray();
        Arrays.stream(contents).forEach(array::add);
        Bundle data = new Bundle();
        // The objects keep their argument order in the array; findIn only matches those that carry
        // name and content members.
        data.putString(MessageConstant.DATA, array.toString());
        return data;
    }

}
