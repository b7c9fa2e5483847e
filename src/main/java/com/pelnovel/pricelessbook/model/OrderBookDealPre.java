/*
 * Holds a user's contact data and location, rent terms (price, sex condition, days, deposit), the
 * book with its coordinates and distance, and a list of delivery options. Fields are bound to JSON
 * keys by @JSONField, and the object can also pass between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must handle fields in the same order. Nullable numbers
 * travel as MIN_VALUE sentinels that become null again on read, and the delivery list travels as a
 * JSON string.
 */
package com.pelnovel.pricelessbook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializingException;

import java.util.ArrayList;
import java.util.List;

@JSONEntity
public class OrderBookDealPre implements Parcelable {
	private static final long serialVersionUID = 1L;

	public OrderBookDealPre() {
	}

	/**
	 * Android rebuilds instances through this static CREATOR: createFromParcel hands the parcel to
	 * the Parcel constructor, and newArray allocates a typed array.
	 */
	public static final Parcelable.Creator<OrderBookDealPre> CREATOR = new Parcelable.Creator<OrderBookDealPre>() {

		@Override
		public OrderBookDealPre createFromParcel(Parcel source) {
			return new OrderBookDealPre(source);
		}

		@Override
		public OrderBookDealPre[] newArray(int size) {
			return new OrderBookDealPre[size];
		}

	};
	
	////////////////////// 用户信息
	@JSONField("userId")
	private String userId;
	@JSONField("userPhone")
	private String userPhone;
	@JSONField("userName")
	private String userName;
	@JSONField("address")
	private String userAddress;

	/**
	 * These user coordinates use the keys longitude and latitude; the book's coordinates below use
	 * bookUserLongitude and bookUserLatitude.
	 */
	@JSONField(name = "longitude", type=4)
	private Double userRoomLongitude;
	@JSONField(name = "latitude", type=4)
	private Double userRoomLatitude;
	
	//////////////////// 租赁
	@JSONField(name = "bookMoney", type=4)
	private Double rendPrice;// 租金
	@JSONField(name = "sexCondition", type=5)
	private Integer rentSex;// 租赁性别(1男,2女,其余不限)
	@JSONField(name = "deadlineDay", type=5)
	private Integer rentDay;// 租赁期限(天)
	@JSONField(name = "deposit", type=4)
	private Double deposit;// 租赁押金
	
	// 图书信息
	@JSONField("bookId")
	private String bookId;
	@JSONField("bookName")
	private String bookName;
	@JSONField("bookDriftId")
	private String bookFloatId;
	
	// 其他
	@JSONField(name = "buyMoney", type=4)
	private Double bookBuyMoney;
	@JSONField(name = "bookUserLongitude", type=4)
	private Double bookLongitude;
	@JSONField(name = "bookUserLatitude", type=4)
	private Double bookLatitude;
	@JSONField(name = "distance", type=5)
	private Integer bookDistance;
	

	List<DeliverType> listDeliverType;

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public Double getUserRoomLongitude() {
		return userRoomLongitude;
	}

	public void setUserRoomLongitude(Double userRoomLongitude) {
		this.userRoomLongitude = userRoomLongitude;
	}

	public Double getUserRoomLatitude() {
		return userRoomLatitude;
	}

	public void setUserRoomLatitude(Double userRoomLatitude) {
		this.userRoomLatitude = userRoomLatitude;
	}

	public Double getRendPrice() {
		return rendPrice;
	}

	public void setRendPrice(Double rendPrice) {
		this.rendPrice = rendPrice;
	}

	public Integer getRentSex() {
		return rentSex;
	}

	public void setRentSex(Integer rentSex) {
		this.rentSex = rentSex;
	}

	public Integer getRentDay() {
		return rentDay;
	}

	public void setRentDay(Integer rentDay) {
		this.rentDay = rentDay;
	}

	public Double getDeposit() {
		return deposit;
	}

	public void setDeposit(Double deposit) {
		this.deposit = deposit;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookFloatId() {
		return bookFloatId;
	}

	public void setBookFloatId(String bookFloatId) {
		this.bookFloatId = bookFloatId;
	}

	public Double getBookBuyMoney() {
		return bookBuyMoney;
	}

	public void setBookBuyMoney(Double bookBuyMoney) {
		this.bookBuyMoney = bookBuyMoney;
	}

	public Double getBookLongitude() {
		return bookLongitude;
	}

	public void setBookLongitude(Double bookLongitude) {
		this.bookLongitude = bookLongitude;
	}

	public Double getBookLatitude() {
		return bookLatitude;
	}

	public void setBookLatitude(Double bookLatitude) {
		this.bookLatitude = bookLatitude;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getBookDistance() {
		return bookDistance;
	}

	public void setBookDistance(Integer bookDistance) {
		this.bookDistance = bookDistance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A field added or moved in one
	 * must be mirrored in the other, or every later value is read from the wrong slot. Primitive
	 * reads are boxed into the Integer and Double fields, and sentinels are swapped back to null
	 * below.
	 */
	public OrderBookDealPre(Parcel in) {
		userId = in.readString();
		userPhone = in.readString();
		userName = in.readString();
		userAddress = in.readString();
		userRoomLongitude = in.readDouble();
		userRoomLatitude = in.readDouble();
		
		rendPrice = in.readDouble();
		rentSex = in.readInt();
		rentDay = in.readInt();
		deposit = in.readDouble();
		
		bookId = in.readString();
		bookName = in.readString();
		bookFloatId = in.readString();
		bookBuyMoney = in.readDouble();
		bookLongitude = in.readDouble();
		bookLatitude = in.readDouble();
		bookDistance = in.readInt();
		
		// A null string or a parse failure leaves the list null.
		listDeliverType = parseListDeliverType(in.readString());
		
		// MIN_VALUE marks a null value written by writeToParcel
		if (this.userRoomLongitude == Double.MIN_VALUE) 
			this.userRoomLongitude = null;
		if (this.userRoomLatitude == Double.MIN_VALUE) 
			this.userRoomLatitude = null;
		// A genuine value equal to its sentinel also comes back as null; for example, a rentDay of
		// Integer.MIN_VALUE is read back as null.
		if (this.rendPrice== Double.MIN_VALUE) 
			this.rendPrice = null;
		if (this.rentSex == Integer.MIN_VALUE) 
			this.rentSex = null;
		if (this.rentDay == Integer.MIN_VALUE) 
			this.rentDay = null;
		if (this.deposit == Double.MIN_VALUE) 
			this.deposit = null;
		if (this.bookBuyMoney == Double.MIN_VALUE) 
			this.bookBuyMoney = null;
		if (this.bookLongitude == Double.MIN_VALUE) 
			this.bookLongitude = null;
		if (this.bookLatitude == Double.MIN_VALUE) 
			this.bookLatitude = null;
		if (this.bookDistance == Integer.MIN_VALUE) 
			this.bookDistance = null;
		
	}

	/**
	 * writeDouble and writeInt take primitives, so unboxing a null field would throw; the
	 * ternaries substitute Double.MIN_VALUE or Integer.MIN_VALUE instead, and the Parcel
	 * constructor maps these back to null. Strings go straight through writeString, which accepts
	 * null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(userPhone);
		dest.writeString(userName);
		dest.writeString(userAddress);
		dest.writeDouble(userRoomLongitude != null ? userRoomLongitude : Double.MIN_VALUE);
		dest.writeDouble(userRoomLatitude != null ? userRoomLatitude : Double.MIN_VALUE);
		
		dest.writeDouble(rendPrice != null ? rendPrice : Double.MIN_VALUE);
		dest.writeInt(rentSex != null ? rentSex : Integer.MIN_VALUE);
		dest.writeInt(rentDay != null ? rentDay : Integer.MIN_VALUE);
		dest.writeDouble(deposit != null ? deposit : Double.MIN_VALUE);
		
		dest.writeString(bookId);
		dest.writeString(bookName);
		dest.writeString(bookFloatId);
		dest.writeDouble(bookBuyMoney != null ? bookBuyMoney : Double.MIN_VALUE);
		dest.writeDouble(bookLongitude != null ? bookLongitude : Double.MIN_VALUE);
		dest.writeDouble(bookLatitude != null ? bookLatitude : Double.MIN_VALUE);
		dest.writeInt(bookDistance != null ? bookDistance : Integer.MIN_VALUE);
		
		// A null list, or one the serializer fails on, is written as a null string, and the reader
		// turns that back into a null list.
		dest.writeString(formatListDeliverType(listDeliverType));
	}

	/**
	 * 1 gives 限男性, 2 gives 限女性, and null or any other code gives 不限.
	 */
	public String getRentSexName() {
		if (rentSex == null) return "不限";
		if (rentSex == 1) return "限男性";
		else if (rentSex == 2) return "限女性";
		else return "不限";
	}
	
	/**
	 * Returns the stored list itself, creating and keeping an empty ArrayList when none exists.
	 * Items a caller adds therefore stay on this object and are later written by writeToParcel.
	 */
	public List<DeliverType> getDeliverType() {
		if (listDeliverType != null) return listDeliverType;
		listDeliverType = new ArrayList<OrderBookDealPre.DeliverType>();
		return listDeliverType;
	}
	
	/**
	 * One delivery option bound from JSON; it exposes getters only, so code outside this package
	 * cannot change its fields.
	 */
	@JSONEntity
	public static class DeliverType {
		@JSONField("id")
		String id;
		@JSONField("name")
		String name;
		@JSONField("message")
		String message;
		@JSONField(name = "distributionMoney", type=4)
		Double price;
		@JSONField(name = "status", type=5)
		Integer status;
		
		
		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getMessage() {
			return message;
		}

		public Double getPrice() {
			return price;
		}

		public Integer getStatus() {
			return status;
		}

		/**
		 * A null status counts as chosen; otherwise only status 1 does, so 0 gives false.
		 */
		public boolean isChoseStatus() {
			return status != null ? status.equals(1) : true;
		}

		
	}
	
	/**
	 * A null list gives null, and a JSONSerializingException is printed and also gives null, so
	 * callers cannot tell the two cases apart.
	 */
	public static String formatListDeliverType(List<DeliverType> list) {
		if (list == null) return null;
		try {
			return new JSONSerializer().serialize(list);
		} catch (JSONSerializingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Deserializes the text into DeliverType elements and casts the result through the raw List
	 * type, so the compiler does not check element types here. Null text or a
	 * JSONSerializingException gives null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<DeliverType> parseListDeliverType(String text) {
		if (text == null) return null;
		try {
			return (List) new JSONSerializer().deSerialize(text, DeliverType.class);
		} catch (JSONSerializingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
