/*
 * Builds one Gson when the class loads, with a field-level exclusion strategy, and getGson returns
 * that same instance to every caller.
 */
package com.weltatra.app.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.parse.ParseObject;

/**
 * The one Gson the app shares. A ParseObject subclass travels as its Parse state (class name,
 * object id, data) and estimated data, plus the subclass's own fields; ParseObject's other
 * fields (locks, task queues, listeners) are left out, and the constructor the subclass
 * registered with Parse rebuilds them.
 */
public final class GsonUtils {

    private static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    // Only fields declared on ParseObject itself can be skipped here. Fields of
                    // subclasses and of any other class always pass, because their declaring class
                    // differs.
                    return field.getDeclaringClass() == ParseObject.class
                            && !"state".equals(field.getName())
                            && !"estimatedData".equals(field.getName());
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // No whole type is excluded; all filtering happens per field.
                    return false;
                }
            })
            .create();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
