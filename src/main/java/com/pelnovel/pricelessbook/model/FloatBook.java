/*
 * Book offered for lending, mapped from JSON on top of Book, with status codes, rent terms,
 * counters, owner and book room details, and coordinates. The status fields hold small integer
 * codes matching the constants at the top. The name and predicate methods turn those codes into
 * display labels or booleans, treating null as unknown, unrestricted or false. The three related
 * lists are never null once read, because their getters create and keep an empty list on first
 * access. getDistanceName formats distance the same way as BookRoomSearch.
 */
package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@JSONEntity
public class FloatBook extends Book {
    /**
     * Codes for the status fields below. getFloatStatusName and getRenterSexName switch on the
     * literals 1 and 2, not on these constants, so changing a value here does not change those
     * labels.
     */
    public static final Integer CHARGE_STATUS_CHARGED = Integer.valueOf(2);
    public static final Integer CHARGE_STATUS_UNCHARG = Integer.valueOf(1);
    public static final Integer FLOAT_STATUS_FLOATING = Integer.valueOf(1);
    public static final Integer FLOAT_STATUS_UNFLOAT = Integer.valueOf(2);
    public static final Integer READ_STATUS_READED = Integer.valueOf(1);
    public static final Integer READ_STATUS_UNREAD = Integer.valueOf(2);
    public static final Integer RENT_SEX_FEMALE = Integer.valueOf(2);
    public static final Integer RENT_SEX_MALE = Integer.valueOf(1);
    @JSONField(name = "remark", type = 3)
    private String node;
    /**
     * JSON keys differ from field names here and below: for example, isDrift fills floatStatus,
     * borrowStatus fills chargeStatus and bookLikeNum fills countMindRead. Renaming a field does
     * not change the key it reads.
     */
    @JSONField(name = "isDrift", type = 5)
    private Integer floatStatus;
    @JSONField(name = "borrowStatus", type = 5)
    private Integer chargeStatus;
    @JSONField(name = "readStatus", type = 5)
    private Integer readStatus;
    @JSONField(name = "payBookMoney", type = 4)
    private Double rentPrice;
    @JSONField(name = "distance", type = 2)
    private Long distance;
    @JSONField(name = "deadlineDay", type = 5)
    private Integer rentDay;
    @JSONField(name = "deposit", type = 5)
    private Double rentDeposit;
    @JSONField(name = "sexCondition", type = 5)
    private Integer renterSex;
    @JSONField(name = "driftNum", type = 5)
    private Integer countFloating;
    /**
     * These three lists are marked serialize = false and carry no JSON name. They are filled
     * through the setters where present, or through the lists returned by the getters.
     */
    @JSONField(serialize = false)
    private List<BookImage> listFaceMyBook;
    @JSONField(serialize = false)
    private List<BookLabel> listLabel;
    @JSONField(serialize = false)
    private List<Comment> listComment;
    @JSONField(name = "bookCommentNum", type = 5)
    private Integer countComment;
    @JSONField(name = "peripheryNum", type = 5)
    private Integer countNearby;
    @JSONField(name = "cityNum", type = 5)
    private Integer countCity;
    @JSONField(name = "bookCollectionNum", type = 5)
    private Integer countCollect;
    @JSONField(name = "bookLikeNum", type = 5)
    private Integer countMindRead;
    @JSONField(name = "status", type = 5)
    private Integer status;

    /**
     * Owner details come from the nowUserName and sex keys, and the book room details from the
     * bookHomeAddress and nowBookHome keys. ownerSex is text, unlike the integer renterSex code.
     */
    @JSONField(name = "nowUserName", type = 3)
    private String ownerName;
    @JSONField(name = "sex", type = 3)
    private String ownerSex;

    @JSONField(name = "bookHomeAddress", type = 3)
    private String ownerBookRoomAddress;
    @JSONField(name = "nowBookHomeName", type = 3)
    private String ownerBookRoomName;

    /**
     * The book's own coordinates, kept apart from the owner book room's coordinates below.
     */
    @JSONField(name = "latitude", type = 4)
    private Double latitude;
    @JSONField(name = "longitude", type = 4)
    private Double longitude;

    @JSONField(name = "nowBookHomeLatitude", type = 4)
    private Double ownerBookRoomLatitude;
    @JSONField(name = "nowBookHomeLongitude", type = 4)
    private Double ownerBookRoomLongitude;


    public Double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Integer getCountMindRead() {
        return this.countMindRead;
    }

    public void setCountMindRead(Integer countMindRead) {
        this.countMindRead = countMindRead;
    }

    public Integer getCountCollect() {
        return this.countCollect;
    }

    public void setCountCollect(Integer countCollect) {
        this.countCollect = countCollect;
    }

    public Integer getCountCity() {
        return this.countCity;
    }

    public void setCountCity(Integer countCity) {
        this.countCity = countCity;
    }

    public Integer getCountNearby() {
        return this.countNearby;
    }

    public void setCountNearby(Integer countNearby) {
        this.countNearby = countNearby;
    }

    public Integer getCountComment() {
        return this.countComment;
    }

    public void setCountComment(Integer countComment) {
        this.countComment = countComment;
    }

    public void setListLabel(List<BookLabel> listLabel) {
        this.listLabel = listLabel;
    }

    public void setListFaceMyBook(List<BookImage> listFaceMyBook) {
        this.listFaceMyBook = listFaceMyBook;
    }

    public String getNode() {
        return this.node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public Integer getFloatStatus() {
        return this.floatStatus;
    }

    public void setFloatStatus(Integer floatStatus) {
        this.floatStatus = floatStatus;
    }

    public Integer getReadStatus() {
        return this.readStatus;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public Integer getChargeStatus() {
        return this.chargeStatus;
    }

    public void setChargeStatus(Integer chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public Double getRentPrice() {
        return this.rentPrice;
    }

    public void setRentPrice(Double rentPrice) {
        this.rentPrice = rentPrice;
    }

    public Long getDistance() {
        return this.distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public Integer getRentDay() {
        return this.rentDay;
    }

    public void setRentDay(Integer rentDay) {
        this.rentDay = rentDay;
    }

    public Double getRentDeposit() {
        return this.rentDeposit;
    }

    public void setRentDeposit(Double rentDeposit) {
        this.rentDeposit = rentDeposit;
    }

    public Integer getRenterSex() {
        return this.renterSex;
    }

    public void setRenterSex(Integer renterSex) {
        this.renterSex = renterSex;
    }

    public Integer getCountFloating() {
        return this.countFloating;
    }

    public void setCountFloating(Integer countFloating) {
        this.countFloating = countFloating;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerSex() {
        return this.ownerSex;
    }

    public void setOwnerSex(String ownerSex) {
        this.ownerSex = ownerSex;
    }

    public String getOwnerBookRoomName() {
        return this.ownerBookRoomName;
    }

    public void setOwnerBookRoomName(String ownerBookRoomName) {
        this.ownerBookRoomName = ownerBookRoomName;
    }

    public String getOwnerBookRoomAddress() {
        return this.ownerBookRoomAddress;
    }

    public void setOwnerBookRoomAddress(String ownerBookRoomAddress) {
        this.ownerBookRoomAddress = ownerBookRoomAddress;
    }

    public Double getOwnerBookRoomLongitude() {
        return this.ownerBookRoomLongitude;
    }

    public void setOwnerBookRoomLongitude(Double ownerBookRoomLongitude) {
        this.ownerBookRoomLongitude = ownerBookRoomLongitude;
    }

    public Double getOwnerBookRoomLatitude() {
        return this.ownerBookRoomLatitude;
    }

    public void setOwnerBookRoomLatitude(Double ownerBookRoomLatitude) {
        this.ownerBookRoomLatitude = ownerBookRoomLatitude;
    }

    /**
     * Creates and stores an empty list on first call, so callers can add to the returned list and
     * later calls see the same items. A null passed to setListFaceMyBook is replaced the same way
     * on the next read.
     */
    public List<BookImage> getListFaceMyBook() {
        if (this.listFaceMyBook != null) {
            return this.listFaceMyBook;
        }
        this.listFaceMyBook = new ArrayList<>();
        return this.listFaceMyBook;
    }

    public List<BookLabel> getListLabel() {
        if (this.listLabel != null) {
            return this.listLabel;
        }
        this.listLabel = new ArrayList<>();
        return this.listLabel;
    }

    /**
     * Uses the same lazy creation as the other list getters. listComment has no setter, so this
     * getter is the only way to fill it.
     */
    public List<Comment> getListComment() {
        if (this.listComment != null) {
            return this.listComment;
        }
        this.listComment = new ArrayList<>();
        return this.listComment;
    }

    /**
     * The null check must come first, because switching on a null Integer throws
     * NullPointerException during unboxing. Codes 1 and 2 map to their two labels, and any other
     * code gives the unknown label.
     */
    public String getFloatStatusName() {
        if (this.floatStatus == null) {
            return "未知";
        }
        switch (this.floatStatus) {
            case 1:
                return "可借";
            case 2:
                return "在读";
            default:
                return "未知";
        }
    }

    /**
     * Same rule as BookRoomSearch: e.g. 999 gives 999m, 2500 gives 2.5km, 1000000 or more gives
     * >999km, and null gives the unknown-distance label.
     */
    public String getDistanceName() {
        if (this.distance == null) {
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

    /**
     * equals on the constant is null-safe, so a missing floatStatus reads as not floating.
     */
    public boolean isFloatingStatus() {
        return FLOAT_STATUS_FLOATING.equals(this.floatStatus);
    }

    /**
     * Guarded for the same unboxing reason. Only 1 and 2 pick a specific sex label; null or any
     * other code gives the no-restriction label.
     */
    public String getRenterSexName() {
        if (this.renterSex == null) {
            return "不限";
        }
        switch (this.renterSex) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "不限";
        }
    }

    /**
     * True only for code 1; null or code 2 gives false.
     */
    public boolean hasRead() {
        if (this.readStatus == null) {
            return false;
        }
        return READ_STATUS_READED.equals(this.readStatus);
    }

    /**
     * True only for code 2; code 1 or null gives false. The charge codes run the opposite way from
     * the read codes.
     */
    public boolean hasCharge() {
        if (this.chargeStatus == null) {
            return false;
        }
        return CHARGE_STATUS_CHARGED.equals(this.chargeStatus);
    }
}
