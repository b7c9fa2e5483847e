/*
 * Search result for a book room, adding a book count, a distance and the owning user's id and name
 * to BookRoom; the JSON key id fills userId here. getDistanceName turns the distance into a short
 * display label.
 */
package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.text.DecimalFormat;

@JSONEntity
public class BookRoomSearch extends BookRoom {
    @JSONField(name = "bookCount", type = 5)
    private Integer countBook;
    @JSONField(name = "distance", type = 2)
    private Long distance;
    @JSONField(name = "id")
    private String userId;
    @JSONField(name = "username")
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getCountBook() {
        return countBook;
    }

    public void setCountBook(Integer countBook) {
        this.countBook = countBook;
    }

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    /**
     * Treats distance as metres: 850 gives 850m; 1234 becomes 1.234 and then 1.2km through the #.#
     * pattern; 1000000 or more gives >999km. Null gives a fixed unknown-distance label.
     */
    public String getDistanceName() {
        if (distance == null) {
            return "距离未知";
        }
        if (distance < 1000) {
            return String.format("%1$dm", new Object[]{distance});
        } else if (distance < 1000000) {
            return String.format("%1$skm", new Object[]{new DecimalFormat("#.#").format(((float) distance.longValue()) / 1000.0f)});
        } else {
            return ">999km";
        }
    }
}
