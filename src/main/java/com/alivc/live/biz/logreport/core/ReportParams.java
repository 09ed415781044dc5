/*
 * Flattens an object's public instance fields, found by reflection, into a map of strings. of
 * starts the walk with an empty prefix. put recurses into nested values whose class is in a
 * com.alivc. package and is not an enum, joining the field names with dots.
 */
package com.alivc.live.biz.logreport.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Turns a report's builder into the report's params: one entry per public field that is set, a
 * config object's fields under its name ({@code bgmConfig.loopCycles}).
 */
public class ReportParams {

    public static HashMap<String, String> of(Object builder) {
        HashMap<String, String> params = new HashMap<>();
        put(params, "", builder);
        return params;
    }

    private static void put(HashMap<String, String> params, String prefix, Object object) {
        if (object == null) {
            return;
        }
        // getFields also returns inherited public fields, and in no guaranteed order.
        for (Field field : object.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value;
            try {
                value = field.get(object);
            } catch (IllegalAccessException e) {
                continue;
            }
            if (value == null) {
                continue;
            }
            String key = prefix + field.getName();
            // For example, a bgmConfig field holding an AlivcLiveAudioEffectConfig gives entries
            // such as bgmConfig.loopCycles=-1, while an enum value is written through
            // String.valueOf.
            if (value.getClass().getName().startsWith("com.alivc.") && !(value instanceof Enum)) {
                put(params, key + ".", value);
            } else {
                params.put(key, String.valueOf(value));
            }
        }
    }
}
