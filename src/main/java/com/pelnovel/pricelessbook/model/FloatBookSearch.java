/*
 * Extends FloatBook with the fields a book search result adds: a user id, a book count and rent
 * details (book id, deposit status, rent price), each bound to a JSON key by @JSONField. The rent
 * price accessors override the parent's, so code holding a FloatBook reference reads and writes
 * this class's own rentPrice field.
 */
package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

@JSONEntity
public class FloatBookSearch extends FloatBook {
	/**
	 * The JSON key id lands in userId, while the book's own id arrives under the bookId key below.
	 */
	@JSONField(name="id")
	private String userId;
	@JSONField(name="bookNum", type=5)
	private Integer countBook;
	
	// 租书信息
	@JSONField(name="bookId")
	private String bookId;
	@JSONField(name="isDeposit", type=5)
	private Integer rentDepositStatus;
	@JSONField(name="bookMoney", type=4)
	private Double rentPrice;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getCountBook() {
		return countBook;
	}

	public void setCountBook(Integer countBook) {
		this.countBook = countBook;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public Integer getRentDepositStatus() {
		return rentDepositStatus;
	}

	public void setRentDepositStatus(Integer rentDepositStatus) {
		this.rentDepositStatus = rentDepositStatus;
	}

	@Override
	public Double getRentPrice() {
		return rentPrice;
	}

	@Override
	public void setRentPrice(Double rentPrice) {
		this.rentPrice = rentPrice;
	}
	
	
}
