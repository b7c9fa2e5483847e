package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * A top-level comment in the book bar of an ISBN, with its replies.
 */
@JSONEntity
public class Comment {
    @JSONField(name = "id")
    private String id;
    @JSONField(name = "commentUserId")
    private String userId;
    @JSONField(name = "userName")
    private String userName;
    @JSONField(name = "headImg")
    private String userHeader;
    @JSONField(name = "commentContent")
    private String content;
    /**
     * When it was written, in ms.
     */
    @JSONField(name = "createTime", type = 2)
    private Long date;
    @JSONField(name = "praiseNum", type = 5)
    private Integer supportCount;
    @JSONField(name = "commentNum", type = 5)
    private Integer commentCount;
    @JSONField(name = "isPraise", type = 5)
    private Integer supportType;
    @JSONField(name = "bookIsbn")
    private String bookIsbn;
    @JSONField(name = "bookName")
    private String bookName;
    @JSONField(name = "bookCover")
    private String bookFace;
    /**
     * The replies come in a separate "replyList" array that the callers add here.
     */
    @JSONField(serialize = false)
    private List<CommentSub> listComment;

    public Comment() {
    }

    public String getId() {
        return this.id;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserHeader() {
        return this.userHeader;
    }

    public String getContent() {
        return this.content;
    }

    public Long getDate() {
        return this.date;
    }

    public Integer getSupportCount() {
        return this.supportCount;
    }

    public void setSupportCount(Integer supportCount) {
        this.supportCount = supportCount;
    }

    public Integer getCommentCount() {
        return this.commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public void setSupportType(Integer supportType) {
        this.supportType = supportType;
    }

    /**
     * True once the current user has liked this comment (support type 1); null counts as not
     * liked.
     */
    public boolean isSupported() {
        return Integer.valueOf(1).equals(this.supportType);
    }

    public String getBookIsbn() {
        return this.bookIsbn;
    }

    public String getBookName() {
        return this.bookName;
    }

    public String getBookFace() {
        return this.bookFace;
    }

    /**
     * Never returns null. The list is created on first access and kept, so the caller's changes
     * stay on this comment.
     */
    public List<CommentSub> getListComment() {
        if (this.listComment != null) {
            return this.listComment;
        }
        this.listComment = new ArrayList<>();
        return this.listComment;
    }
}
