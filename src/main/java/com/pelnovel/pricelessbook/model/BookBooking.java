package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * A reservation of a floating book, one row of the "reserveList".
 */
@JSONEntity
public class BookBooking {
    /**
     * The reservation's id, sent as reserveId to cancel it.
     */
    @JSONField(name = "id")
    private String id;
    @JSONField(name = "bookId")
    private String bookId;
    /**
     * The floating record the borrow order is made for.
     */
    @JSONField(name = "bookDriftId")
    private String floatingRecordId;
    @JSONField(name = "bookName")
    private String name;
    @JSONField(name = "bookSynopsis")
    private String description;
    @JSONField(name = "bookCover")
    private String imageFace;
    /**
     * 1 queued, 2 cancelled, 3 done, 4 may borrow; null while waiting.
     */
    @JSONField(name = "status", type = 5)
    private Integer status;
    /**
     * How many readers are ahead in the queue; null until the owner has confirmed.
     */
    @JSONField(name = "rank", type = 5)
    private Integer bookOrder;

    public BookBooking() {
    }

    public String getId() {
        return this.id;
    }

    public String getBookId() {
        return this.bookId;
    }

    public String getFloatingRecordId() {
        return this.floatingRecordId;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public String getImageFace() {
        return this.imageFace;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getBookOrder() {
        return this.bookOrder;
    }
}
