/*
 * Holds one city name, read from the JSON key "name" and exposed only through getName.
 */
package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * A city the user can pick.
 */
@JSONEntity
public class City {
    @JSONField(name = "name")
    private String name;

    public City() {
    }

    public String getName() {
        return this.name;
    }
}
