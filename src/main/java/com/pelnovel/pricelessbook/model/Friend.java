/*
 * Models another user as seen from a friend list: profile, balance, phone binding, credit, status
 * and that user's shared book home with its location and book count, each field bound to a JSON
 * key by @JSONField. Most members are plain accessors. isNormalUser, getSexName and
 * getStarIntegral derive display values from the stored user type, sex and integral codes, and
 * each treats null as a defined case rather than failing.
 */
package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

@JSONEntity
public class Friend {
	@JSONField(name = "id")
	String id;
	@JSONField(name = "userName")
	String name;
	@JSONField(name = "userPhone")
	String phone;
	@JSONField(name = "sex", type=5)
	Integer sex;
	@JSONField(name = "age", type=5)
	Integer age;
	/**
	 * The JSON key remark fills node, so getNode and setNode carry the remark text.
	 */
	@JSONField(name = "remark")
    String node;
    @JSONField(name = "friendId")
	String friendId;
    @JSONField(name = "friendName")
	String friendName;
    @JSONField(name = "headImg")
	String header;
    @JSONField(name = "friendHeadImg")
	String friendHeader;
	/**
	 * The JSON key is spelled brithTime as written here and is independent of the Java field name,
	 * so renaming the field does not change the key it binds to.
	 */
	@JSONField(name = "brithTime", type=2)
	Long birthday;
	@JSONField(name = "money", type=4)
	Double balance;
	@JSONField(name = "greeting")
	String signature;
	@JSONField(name = "address")
	String address;
	/**
	 * Read by getStarIntegral, which turns it into a star count from 0 to 5.
	 */
	@JSONField(name = "integral", type=5)// 1-100分（从0开始，每+20分{即21即20分开始,其余依此类推},星星点亮一颗）
	Integer integral;
	/**
	 * Read by isNormalUser, where null counts as a normal user.
	 */
	@JSONField(name = "userType", type=5)
	Integer friendUserType;
	// 绑定手机号
	@JSONField(name = "phoneBindStatus", type=5)
	Integer statusBindPhone;
	@JSONField(name = "phoneBindNumber")
	String bindPhone;
	// 信用
	@JSONField(name = "auditStatus", type=5)
	Integer creditLevel;
	@JSONField(name = "characterScore", type=4)
	Double creditScore;
	// 状态
	@JSONField(name = "userStatus", type=5)
	Integer status;
	// 分享书居
	@JSONField(name = "bookHomeAddress")
	String bookHomeAddress;
	@JSONField(name = "longitude", type=4)
	Double bookHomeLongitude;
	@JSONField(name = "latitude", type=4)
	Double bookHomeLatitude;
	@JSONField(name = "bookHomeName")
	String bookHomeName;
	/**
	 * Bound to the same JSON key, bookNum, that FloatBookSearch maps to countBook.
	 */
	@JSONField(name = "bookNum", type=5)
	Integer bookHomeBookCount;
	@JSONField(name = "bookHomeImg")
	String bookHomeFace;


	public Friend() {
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getPhone() {
		return phone;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public Integer getSex() {
		return sex;
	}


	public void setSex(Integer sex) {
		this.sex = sex;
	}


	public Integer getAge() {
		return age;
	}


	public void setAge(Integer age) {
		this.age = age;
	}


	public String getHeader() {
		return header;
	}


	public void setHeader(String header) {
		this.header = header;
	}


	public Long getBirthday() {
		return birthday;
	}


	public void setBirthday(Long birthday) {
		this.birthday = birthday;
	}


	public Double getBalance() {
		return balance;
	}


	public void setBalance(Double balance) {
		this.balance = balance;
	}


	public String getSignature() {
		return signature;
	}


	public void setSignature(String signature) {
		this.signature = signature;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public Integer getStatusBindPhone() {
		return statusBindPhone;
	}


	public void setStatusBindPhone(Integer statusBindPhone) {
		this.statusBindPhone = statusBindPhone;
	}


	public String getBindPhone() {
		return bindPhone;
	}


	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}


	public Integer getCreditLevel() {
		return creditLevel;
	}


	public void setCreditLevel(Integer creditLevel) {
		this.creditLevel = creditLevel;
	}


	public Double getCreditScore() {
		return creditScore;
	}


	public void setCreditScore(Double creditScore) {
		this.creditScore = creditScore;
	}


	public Integer getStatus() {
		return status;
	}


	public void setStatus(Integer status) {
		this.status = status;
	}


	public String getBookHomeFace() {
		return bookHomeFace;
	}


	public void setBookHomeFace(String bookHomeFace) {
		this.bookHomeFace = bookHomeFace;
	}


	public String getBookHomeAddress() {
		return bookHomeAddress;
	}


	public void setBookHomeAddress(String bookHomeAddress) {
		this.bookHomeAddress = bookHomeAddress;
	}


	public Double getBookHomeLongitude() {
		return bookHomeLongitude;
	}


	public void setBookHomeLongitude(Double bookHomeLongitude) {
		this.bookHomeLongitude = bookHomeLongitude;
	}


	public Double getBookHomeLatitude() {
		return bookHomeLatitude;
	}


	public void setBookHomeLatitude(Double bookHomeLatitude) {
		this.bookHomeLatitude = bookHomeLatitude;
	}


	public String getBookHomeName() {
		return bookHomeName;
	}


	public void setBookHomeName(String bookHomeName) {
		this.bookHomeName = bookHomeName;
	}


	public String getFriendHeader() {
		return friendHeader;
	}


	public void setFriendHeader(String friendHeader) {
		this.friendHeader = friendHeader;
	}


	public String getNode() {
		return node;
	}


	public void setNode(String node) {
		this.node = node;
	}


	public String getFriendId() {
		return friendId;
	}


	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}


	public String getFriendName() {
		return friendName;
	}


	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}


	public Integer getBookHomeBookCount() {
		return bookHomeBookCount;
	}


	public void setBookHomeBookCount(Integer bookHomeBookCount) {
		this.bookHomeBookCount = bookHomeBookCount;
	}


	/**
	 * Returns true when friendUserType is null or equals 1, and false for any other value; for
	 * example 2 gives false.
	 */
	public boolean isNormalUser() {
		if (this.friendUserType == null) return true;
		return this.friendUserType.equals(1);
	}


	public Integer getIntegral() {
		return integral;
	}


	public void setIntegral(Integer integral) {
		this.integral = integral;
	}


	public Integer getFriendUserType() {
		return friendUserType;
	}


	public void setFriendUserType(Integer friendUserType) {
		this.friendUserType = friendUserType;
	}


	/**
	 * Maps sex code 1 to 男 and 2 to 女; null and any other code give an empty string, so the result
	 * is never null. Person.getSexName differs: there any non-null code other than 1 gives 女.
	 */
	public String getSexName() {
		if (sex == null) return "";
		switch (sex) {
			case 1:
				return "男";
			case 2:
				return "女";
			default:
				return "";
		}
		
	}


	/**
	 * Converts integral into 0 to 5 stars in bands of twenty: null or below 1 gives 0, 1-20 gives
	 * 1, 21-40 gives 2, 41-60 gives 3, 61-80 gives 4, and 81 or more gives 5, so values above 100
	 * are capped at 5. For example 45 fails the checks below 1, 21 and 41, passes the check below
	 * 61 and gives 3. Person.getStarIntegral uses the same bands, so change both together.
	 */
	public int getStarIntegral() {
		if (integral == null) return 0;
		if (integral < 1) return 0;
		else if (integral < 21) return 1;
		else if (integral < 41) return 2;
		else if (integral < 61) return 3;
		else if (integral < 81) return 4;
		else if (integral < 101) return 5;
		else return 5;
	}
}
