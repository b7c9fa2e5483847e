package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * A user's book room ("书房"): its name, description, address, cover and place on the map.
 */
@JSONEntity
public class BookRoom {
    @JSONField(name = "bookHomeName")
    private String name;
    @JSONField(name = "bookHomeDesc")
    private String node;
    @JSONField(name = "bookHomeAddress")
    private String address;
    /**
     * Cover image path on the image server, see Util.wrapImageUrl.
     */
    @JSONField(name = "bookHomeImg")
    private String faceImage;
    @JSONField(name = "longitude", type = 4)
    private Double longitude;
    @JSONField(name = "latitude", type = 4)
    private Double latitude;

    public BookRoom() {
    }

    public String getName() {
        return this.name;
    }

    public String getNode() {
        return this.node;
    }

    public String getAddress() {
        return this.address;
    }

    public String getFaceImage() {
        return this.faceImage;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    /**
     * A room exists once it has a name: the server answers with empty values for a user who has
     * not set one up, and so does a new BookRoom().
     */
    public boolean isInitialized() {
        return this.name != null && this.name.length() > 0;
    }
}
