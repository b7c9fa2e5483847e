/*
 * Category record mapped from JSON, with a pinyin form of its name kept for sorting. The name
 * setter derives the pinyin once, and isSubCategory reads the parent id. genBookCategory builds a
 * locally made entry, and sortListByPinyin orders a list in place by the pinyin.
 */
package com.pelnovel.pricelessbook.model;

import com.pelnovel.pricelessbook.util.UtilPinyin;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@JSONEntity
public class BookCategory implements Serializable {
    @JSONField(name = "categoryName")
    private String name;
    @JSONField(name = "id", type = 5)
    private Integer id;
    @JSONField(name = "status", type = 5)
    private Integer status;
    @JSONField(name = "type", type = 5)
    private Integer type;
    @JSONField(name = "parentId", type = 5)
    private Integer parentId;
    @JSONField(name = "categoryNamePinyin")
    private String namePinyin;

    public BookCategory() {
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParentId() {
        return this.parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Pinyin is derived only when none is set yet and the name is non-null and non-empty. Later
     * renames keep the old pinyin, and a value already set through setNamePinyin is kept.
     */
    public void setName(String name) {
        this.name = name;
        if (this.namePinyin == null) {
            if (name == null) {
                return;
            }
            if ("".equals(name)) {
                return;
            }
            this.namePinyin = UtilPinyin.getPingyin(name);
        }
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getNamePinyin() {
        return this.namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    /**
     * Null and 0 both mean top level: e.g. parentId 7 returns true, while 0 or null returns false.
     */
    public boolean isSubCategory() {
        if (this.parentId == null) {
            return false;
        }
        return !this.parentId.equals(0);
    }

    /**
     * The name gets the literal suffix [本地] appended. Because setName runs here, the pinyin is
     * derived from the suffixed name.
     */
    public static BookCategory genBookCategory(int id, int parentId, String name) {
        BookCategory category = new BookCategory();
        category.setId(Integer.valueOf(id));
        category.setName(String.format("%1$s[本地]", new Object[]{name}));
        category.setParentId(Integer.valueOf(parentId));
        return category;
    }

    public static void sortListByPinyin(List<BookCategory> listData) {
        if (listData == null || listData.isEmpty()) {
            return;
        }
        Collections.sort(listData, new Comparator<BookCategory>() {

            @Override
            public int compare(BookCategory lhs, BookCategory rhs) {
                if (lhs.getNamePinyin() == null || rhs.getNamePinyin() == null) {
                    return 0;
                }
                return rhs.getNamePinyin().compareTo(lhs.getNamePinyin());
            }
        });
    }
}
