/*
 * Formats millisecond times as year-month-day dates with Chinese unit characters or as a dotted
 * date with hour and minute, and parses the year-month-day form back into a time. Null input
 * returns an empty string, or null when parsing.
 */
package com.pelnovel.pricelessbook.util;

import com.dalvoro.framework.util.UtilDateTime;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * 对时间与日期处理
 *
 */
@Singleton
public class MyUtilDateTime extends UtilDateTime {

    @Inject
    public MyUtilDateTime() {
    }

    /**
     * 将时间转为出生日期
     */
    public String formatBirthday(Long in) {
        if (in == null)
            return "";
        // %<t reuses the previous argument, so the single value fills the year, month and day.
        return formatDate("%1$tY年%<tm月%<td日", in);
    }

    /**
     * 将时间转为出版日期
     */
    public String formatPublicDate(Long in) {
        if (in == null)
            return "";
        return formatDate("%1$tY年%<tm月%<td日", in);
    }

    /**
     * 将"2015年01月01日"格式的日期解析为时间
     */
    public Long parsePublicDate(String in) {
        if (in == null)
            return null;

        return parseDate("yyyy年MM月dd日", in).getTime();
    }

    public String formatCommentDate(Long input) {
        if (input == null)
            return "";
        return formatDate("%1$tY.%<tm.%<td %<tH:%<tM", input);
    }
}
