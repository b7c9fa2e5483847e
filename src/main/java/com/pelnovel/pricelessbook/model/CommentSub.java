/*
 * Deserialises one reply from the server's JSON: each JSONField name maps a server key onto a
 * field. The replyUser keys describe the reply's author and the byReplyUser keys the person
 * answered. The class exposes getters and setters unevenly, so check before relying on reading or
 * writing a given field.
 */
package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * A reply to a book-bar comment. The "sub user" wrote the reply; the "user" is the one it
 * answers.
 */
@JSONEntity
public class CommentSub {
    /**
     * The server key replyId fills id. Renaming the field keeps the mapping, but changing the name
     * attribute changes which key is read.
     */
    @JSONField(name = "replyId")
    private String id;
    /**
     * The id of the top-level comment this reply belongs to.
     */
    @JSONField(name = "topCommentId")
    private String commentId;
    /**
     * The prefixes cross over: replyUser keys fill the subUser fields, and byReplyUser keys fill
     * the plain user fields.
     */
    @JSONField(name = "replyUserId")
    private String subUserId;
    @JSONField(name = "replyUserName")
    private String subUserName;
    @JSONField(name = "replyHeadImg")
    private String subUserHeader;
    @JSONField(name = "byReplyUserId")
    private String userId;
    @JSONField(name = "byReplyUserName")
    private String userName;
    @JSONField(name = "byReplyHeadImg")
    private String userHeader;
    @JSONField(name = "replyContent")
    private String content;
    /**
     * When it was written, in ms.
     */
    @JSONField(name = "createTime", type = 2)
    private Long date;

    public CommentSub() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * There is no setter for commentId in this class, so callers can only read it.
     */
    public String getCommentId() {
        return this.commentId;
    }

    public String getSubUserId() {
        return this.subUserId;
    }

    public void setSubUserId(String subUserId) {
        this.subUserId = subUserId;
    }

    public String getSubUserName() {
        return this.subUserName;
    }

    public void setSubUserName(String subUserName) {
        this.subUserName = subUserName;
    }

    public String getSubUserHeader() {
        return this.subUserHeader;
    }

    public void setSubUserHeader(String subUserHeader) {
        this.subUserHeader = subUserHeader;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * userHeader has a setter but no getter here, and date below likewise.
     */
    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(Long date) {
        this.date = date;
    }
}
