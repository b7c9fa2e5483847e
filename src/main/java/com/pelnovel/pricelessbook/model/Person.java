/*
 * Holds a user's profile bound from JSON by @JSONField, including audit status, token, deposit,
 * balance, credit score and integral, and is Serializable for Java serialization. Besides
 * accessors, it derives a rounded credit level, a sex label, a sex code parsed from a label, and a
 * 0-5 star count from integral.
 */
package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;

@JSONEntity
public class Person implements Serializable {
	@JSONField(name = "id")
	private String id;
	// 认证信息
	@JSONField(name = "auditStatus", type=5)
	private Integer auditStatus;
	@JSONField(name = "sex", type=5)
	private Integer sex;
	@JSONField(name = "headImg")
	private String header;
	@JSONField(name = "token")
	private String token;
	@JSONField(name = "deposit", type=4)
	private Double deposit;
	/**
	 * Bound to phoneBindStatus, so it holds a status code rather than a phone number.
	 */
	@JSONField(name = "phoneBindStatus", type=5)
	private Integer bindedPhone;
	@JSONField(name = "age", type=5)
	private Integer age;
	
	@JSONField(name = "money", type=4)
	private Double balance;
	@JSONField(name = "userStatus", type=5)
	private Integer status;
	@JSONField(name = "userName")
	private String name;
	@JSONField(name = "userPhone")
	private String phone;
	@JSONField(name = "brithTime", type=2)
	private Long birthday;
	@JSONField(name = "greeting")
	private String signature;
	/**
	 * The JSON key bookHomeAddress fills addressBoom.
	 */
	@JSONField(name = "bookHomeAddress")
	private String addressBoom;
	
	@JSONField(name = "characterScore", type=4)
	private Double creditScore;

	/**
	 * There is no setter for integral, so outside code can only read it.
	 */
	@JSONField(name = "integral", type=5)// 1-100分（从0开始，每+20分{即21即20分开始,其余依此类推},星星点亮一颗）
	private Integer integral;

	

	public Person() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(Integer auditStatus) {
		this.auditStatus = auditStatus;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Double getDeposit() {
		return deposit;
	}

	public void setDeposit(Double deposit) {
		this.deposit = deposit;
	}

	public Integer getBindedPhone() {
		return bindedPhone;
	}

	public void setBindedPhone(Integer bindedPhone) {
		this.bindedPhone = bindedPhone;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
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

	public Long getBirthday() {
		return birthday;
	}

	public void setBirthday(Long birthday) {
		this.birthday = birthday;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAddressBoom() {
		return addressBoom;
	}

	public void setAddressBoom(String addressBoom) {
		this.addressBoom = addressBoom;
	}

	public Double getCreditScore() {
		return creditScore;
	}

	public void setCreditScore(Double creditScore) {
		this.creditScore = creditScore;
	}

	/**
	 * Rounds creditScore to the nearest whole number with Math.round, halves rounding up: 3.5
	 * gives 4 and 3.49 gives 3. Null gives 0. Math.round returns a long, which is narrowed to int
	 * here.
	 */
	public int getCreditLevel() {
		if (this.creditScore == null) return 0;
		return (int) Math.round(this.creditScore);
	}
	
	public Integer getIntegral() {
		return integral;
	}

	/**
	 * 1 gives 男, any other non-null code, including 0 or 2, gives 女, and null gives an empty
	 * string.
	 */
	public String getSexName() {
		if (sex == null) return "";
		return sex == 1 ? "男" : "女";
	}
	/**
	 * Inverse of getSexName for the two labels: 男 gives 1, 女 gives 2, and anything else, including
	 * null, gives null. Calling equals on the literal keeps a null argument from throwing.
	 */
	public static Integer parseSex(String sex) {
		if ("男".equals(sex)) return 1;
		if ("女".equals(sex)) return 2;
		return null;
	}

	
	/**
	 * Same bands as Friend.getStarIntegral: null or below 1 gives 0, then one more star for each
	 * further twenty points up to 5. For example, 21 gives 2 and 150 gives 5.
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
