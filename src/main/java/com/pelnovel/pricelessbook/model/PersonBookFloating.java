/*
 * Holds one user's book listing: owner, float status, rent term, deposit, rent and sale prices,
 * renter sex limit and distance. It is a Person subclass whose fields map to the JSON keys named
 * in each @JSONField. The 1 and 2 code constants match the values that the display helpers switch
 * on or compare against. Every code field is nullable, so each helper checks for null before using
 * the value.
 */
package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.text.DecimalFormat;

/**
 * 用户的漂流书籍信息
 */
@JSONEntity
public class PersonBookFloating extends Person {

    /**
     * Float status codes; getFloatStatusName and isFloatingStatus compare bookFloatStatus against
     * these values.
     */
    public final static Integer FLOAT_STATUS_FLOATING = 1; // 书籍漂流状态：漂流中
    public final static Integer FLOAT_STATUS_UNFLOAT = 2; // 书籍漂流状态：未漂流

    /**
     * Codes for renterSex; getRenterSexName maps 1 and 2 to labels and treats null or any other
     * value as open to everyone.
     */
    public final static Integer RENT_SEX_MALE = 1; // 限制租赁性别：限男
    public final static Integer RENT_SEX_FEMALE = 2; // 限制租赁性别：限女

    /**
     * Codes for bookSaleable; the deposit pair below plays the same role for rentDepositStatus.
     */
    public final static Integer SALE_STATUS_SALEABLE = 1; // 是否允许出售：允许出售
    public final static Integer SALE_STATUS_UNSALEABLE = 2; // 是否允许出售：不允许出售

    public final static Integer DEPOSIT_STATUS_NEED = 1; // 是否需要押金：需要
    public final static Integer DEPOSIT_STATUS_UNNEED = 2; // 是否需要押金：不需要

    /**
     * Java field names differ from the JSON keys, for example userHeader is read from headImg and
     * bookRentDay from deadlineDay, so search by the annotation name when tracing server data.
     */
    @JSONField(name = "userId")
    private String userId;// - 拥书人:id,
    @JSONField(name = "userName")
    private String userName;// - 拥书人:姓名
    @JSONField(name = "headImg")
    private String userHeader;// - 拥书人:头像

    @JSONField(name = "bookId")
    private String bookId;// - 书籍id:id,
    @JSONField(name = "bookStatus", type = 5)
    private Integer bookFloatStatus;// - 书籍是否漂流:整型
    @JSONField(name = "deadlineDay", type = 5)
    private Integer bookRentDay; // - 书籍漂流/租赁时限
    @JSONField(name = "isBuy", type = 5)
    private Integer bookSaleable;// - 书籍是否可出售
    @JSONField(name = "isDeposit", type = 5)
    private Integer rentDepositStatus;// - 书籍是否需要押金
    @JSONField(name = "deposit", type = 4)
    private Double rentDeposit;// - 押金费用
    @JSONField(name = "bookMoney", type = 4)
    private Double rentPrice;// - 租赁费用
    @JSONField(name = "sexCondition", type = 5)
    private Integer renterSex;// - 限制租赁性别
    @JSONField(name = "buyMoney", type = 4)
    private Double salePrice;// - 出售费用
    @JSONField(name = "distance", type = 2)
    private Long distance;// - 与当前位置的距离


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

    public String getUserHeader() {
        return userHeader;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public Integer getBookFloatStatus() {
        return bookFloatStatus;
    }

    public void setBookFloatStatus(Integer bookFloatStatus) {
        this.bookFloatStatus = bookFloatStatus;
    }

    public Integer getBookRentDay() {
        return bookRentDay;
    }

    public void setBookRentDay(Integer bookRentDay) {
        this.bookRentDay = bookRentDay;
    }

    public Integer getBookSaleable() {
        return bookSaleable;
    }

    public void setBookSaleable(Integer bookSaleable) {
        this.bookSaleable = bookSaleable;
    }

    public Integer getRentDepositStatus() {
        return rentDepositStatus;
    }

    public void setRentDepositStatus(Integer rentDepositStatus) {
        this.rentDepositStatus = rentDepositStatus;
    }

    public Double getRentDeposit() {
        return rentDeposit;
    }

    public void setRentDeposit(Double rentDeposit) {
        this.rentDeposit = rentDeposit;
    }

    public Double getRentPrice() {
        return rentPrice;
    }

    public void setRentPrice(Double rentPrice) {
        this.rentPrice = rentPrice;
    }

    public Integer getRenterSex() {
        return renterSex;
    }

    public void setRenterSex(Integer renterSex) {
        this.renterSex = renterSex;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Double salePrice) {
        this.salePrice = salePrice;
    }

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public String getFloatStatusName() {
        // Checked first because switching on a null Integer would throw a NullPointerException
        // when it is unboxed.
        if (bookFloatStatus == null) {
            return "未知";
        } else {
            switch (bookFloatStatus) {
                // The case labels are the raw values of FLOAT_STATUS_FLOATING (1, shown as 可借) and
                // FLOAT_STATUS_UNFLOAT (2, shown as 在读); any other value falls through to 未知.
                case 1:
                    return "可借";
                case 2:
                    return "在读";
            }
            return "未知";
        }
    }

    public String getDistanceName() {
        if (distance == null) {
            return "距离未知";
        } else if (distance < 1000) {
            // Whole units with an m suffix, for example 350 becomes "350m".
            return String.format("%1$dm", distance);
        } else if (distance < 1000 * 1000) {
            // The #.# pattern keeps at most one decimal and drops a trailing zero, so 1234 gives
            // 1.234 and prints as "1.2km", and 2000 prints as "2km".
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            return String.format("%1$skm", decimalFormat.format(distance / 1000f));
        } else {
            // Reached from one million upward, where the km figure would be 1000 or more.
            return ">999km";
        }
    }

    public boolean isFloatingStatus() {
        // Calling equals on the constant rather than on the field makes a null status return false
        // instead of throwing.
        return FLOAT_STATUS_FLOATING.equals(bookFloatStatus);
    }

    public String getRenterSexName() {
        // A null code is shown the same way as an unrestricted one.
        if (renterSex == null) {
            return "所有人";
        }
        switch (renterSex) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "所有人";
        }
    }
}
