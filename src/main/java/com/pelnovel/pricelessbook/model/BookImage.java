package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * One photo of a book copy, an item of the "snapshot" arrays.
 */
@JSONEntity
public class BookImage {
    /**
     * Image path on the image server, see Util.wrapImageUrl.
     */
    @JSONField(name = "imgUrl")
    private String name;

    public BookImage() {
    }

    public String getName() {
        return this.name;
    }
}
