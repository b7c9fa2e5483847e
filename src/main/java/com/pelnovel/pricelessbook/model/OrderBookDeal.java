package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * A buy or sale order of a book, one row of the order lists. The other party is the user.
 */
@JSONEntity
public class OrderBookDeal {
    @JSONField(name = "id")
    private String id;
    @JSONField(name = "orderNum")
    private String orderNumber;
    /**
     * 1 waiting for payment, 2 invalid, 3 to hand over, 4 waiting for receipt, 5 done,
     * 6 cancelled, 7 expired.
     */
    @JSONField(name = "status", type = 5)
    private Integer status;
    @JSONField(name = "userId")
    private String userId;
    @JSONField(name = "userName")
    private String userName;
    @JSONField(name = "headImg")
    private String userHeader;
    @JSONField(name = "bookName")
    private String bookName;
    @JSONField(name = "bookCover")
    private String bookFace;
    @JSONField(name = "bookSynopsis")
    private String bookDescription;
    /**
     * The logistics page of the parcel; null without tracking.
     */
    @JSONField(name = "WLUrl")
    private String deliveryURL;
    @JSONField(name = "isShowKD", type = 5)
    private Integer deliveryType;

    public OrderBookDeal() {
    }

    public String getId() {
        return this.id;
    }

    public String getOrderNumber() {
        return this.orderNumber;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserHeader() {
        return this.userHeader;
    }

    public String getBookName() {
        return this.bookName;
    }

    public String getBookFace() {
        return this.bookFace;
    }

    public String getBookDescription() {
        return this.bookDescription;
    }

    public String getDeliveryURL() {
        return this.deliveryURL;
    }

    /**
     * True only for delivery type 1, a parcel sent by express; null counts as not express.
     */
    public boolean isDeliveryExpress() {
        if (this.deliveryType == null) {
            return false;
        }
        return this.deliveryType.equals(1);
    }
}
