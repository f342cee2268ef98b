/*
 * Converts a list of strings to a JSON array string and back, using Gson.
 */
package com.dorsano.zcastle.service.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonListConverter {

    public JsonListConverter(){}

    public static String toJson(List<String> list) {

        return new Gson().toJson(list);
    }

    public static List<String> fromJson(String json) {

        // The TypeToken keeps List<String> at runtime, so Gson builds String elements.
        return new GsonBuilder().create().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }
}
