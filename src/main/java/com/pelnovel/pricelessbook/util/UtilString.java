/*
 * Turns numbers into display strings and back: money, clock times, "a - b" ranges, height, weight
 * and distance. Most parse methods reverse a format method by cutting off the unit suffix before
 * parsing the number. Dagger builds the class as a singleton through the Application constructor,
 * and the Context constructor serves direct creation.
 */
package com.pelnovel.pricelessbook.util;

import android.content.Context;

import com.pelnovel.pricelessbook.common.Application;

import java.text.DecimalFormat;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UtilString extends com.dalvoro.framework.util.UtilString {

	@Inject
	public UtilString(Application application) {
		super(application);
	}

	public UtilString(Context context) {
		super(context);
	}

	/**
	 * Null gives "0元". The "#.#" pattern keeps at most one decimal and drops a trailing zero, so
	 * 12.0 gives "12元" and 12.34 gives "12.3元".
	 */
	public String formatMoney(Double mMoney) {
		if (mMoney == null) {
			return "0元";
		}
		DecimalFormat decimalFormat = new DecimalFormat("#.#");
		return String.format("%1$s元", decimalFormat.format(mMoney));
	}
	public  Double parseMoney(String money){
		return Double.parseDouble(money.substring(0, money.length()-2));
	}

	/**
	 * Splits "08:30" into {8, 30}. It throws if there is no colon or either part is not an
	 * integer.
	 */
	public int[] parseTime(String time) {
		String[] hourAndMinute = time.split(":");
		int[] result = new int[2];
		result[0] = Integer.parseInt(hourAndMinute[0]);
		result[1] = Integer.parseInt(hourAndMinute[1]);
		return result;
	}

	/**
	 * Pads each part to two digits, so (8, 5) gives "08:05".
	 */
	public String formatTime(int hour, int minute) {
		String time = String.format(Locale.CHINA, "%1$02d:%2$02d", hour,
				minute);
		return time;
	}

	/**
	 * Cuts the string at the first occurrence of unit, then splits on " - ", so "18 - 25cm" with
	 * unit "cm" gives ["18", "25"]. If unit is absent, the whole string is split.
	 */
	public String[] parseScope(String scope, String unit) {
		String[] ret = null;
		int index = scope.indexOf(unit);
		if (index < 0) {
			ret = scope.split(" - ");
		} else {
			ret = scope.substring(0, index).split(" - ");
		}
		return ret;
	}

	public String formatScope(int begin, int end, String unit) {
		String scope = String.format(Locale.CHINA, "%1$02d - %2$02d%3$s",
				begin, end, unit);
		return scope;
	}
	/**
	 * Puts the unit after both bounds, so "18 - 25cm" gives "18cm - 25cm". The input must have
	 * both parts, or param[1] throws.
	 */
	public String formatScopeAddunit(String scope,String unit){
		String[] param = parseScope(scope, unit);
		scope = String.format(Locale.CHINA, "%1$s%3$s - %2$s%3$s",
				param[0], param[1], unit);
		return scope;
	}

	/**
	 * 格式化身高
	 * 
	 * @param mHeight
	 * @return
	 */
	public String formatHeight(int mHeight) {
		return String.format(Locale.CHINA, "%1$d(cm)",
				mHeight);
	}

	/**
	 * 格式化价格
	 * 
	 * @param mPrice
	 * @return
	 */
	public String formatBookPrice(Double mPrice) {
		// Always shows two decimals, so 3.5 gives "3.50元".
		return String.format("%1$.2f元",mPrice);
	}

	/**
	 * Reverses formatHeight, so "170(cm)" gives 170. If "(cm)" is missing, lastIndexOf returns -1
	 * and substring throws.
	 */
	public int parseHeight(String mHeight) {
		int pos = mHeight.lastIndexOf("(cm)");
		return Integer.parseInt(mHeight.substring(0, pos));
	}

	public String formatWeight(int mWeight) {
		return String.format(Locale.CHINA, "%1$d(Kg)",
				mWeight);
	}

	public int parseWeight(String mWeight) {
		int pos = mWeight.lastIndexOf("(Kg)");
		return Integer.parseInt(mWeight.substring(0, pos));
	}

	/**
	 * Null gives "未知距离", values under 1000 stay in metres (850 gives "850m"), and anything larger
	 * is shown in kilometres with one decimal (1500 gives "1.5km").
	 */
	public String formatKilometer(Integer data) {
		if (data == null) {
			return "未知距离";
		} else if (data < 1000) {
			return String.format("%1$dm", data);
		} else {
			return String.format("%1$skm", formatPriceZero(data / 1000.0));
		}
	}

	public String formatPriceZero(Double price) {
		DecimalFormat decimalFormat = new DecimalFormat("#.#");
		return decimalFormat.format(price);
	}

}
