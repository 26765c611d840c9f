// Stand-in for the account SDK (com.veldatia.common): a model filled from a server JSON body.
package com.veldatia.common.model;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class BaseNetData {

    /** Copies the fields of the JSON object into this instance. */
    public void parse(String json) throws IllegalAccessException {
        Object parsed = new Gson().fromJson(json, getClass());
        for (Class<?> c = getClass(); c != BaseNetData.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                f.set(this, f.get(parsed));
            }
        }
    }
}
