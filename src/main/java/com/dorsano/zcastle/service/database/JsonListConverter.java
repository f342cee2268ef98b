package com.dorsano.zcastle.service.database;

import java.util.List;

public class JsonListConverter {

    public JsonListConverter(){}

    public static String toJson(List<String> list) {

        return new c.b.b.f_2().r(list);
    }

    public static List<String> fromJson(String json) {

        return new c.b.b.g_2().b().j(json, new c.b.b.z.a_2<List<String>>() {
        }.e());
    }
}
