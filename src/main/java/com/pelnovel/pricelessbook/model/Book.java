package com.pelnovel.pricelessbook.model;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * A book as the server describes it: catalogue data (ISBN, author, publisher ...) and the id of
 * the copy. Subclasses add the floating and room details.
 */
@JSONEntity
public class Book {
    @JSONField(name = "id")
    private String id;
    @JSONField(name = "bookName")
    private String name;
    @JSONField(name = "bookIsbn")
    private String isbn;
    @JSONField(name = "bookAuthor")
    private String author;
    /**
     * Price printed on the book, in yuan.
     */
    @JSONField(name = "bookMoney", type = 4)
    private Double price;
    @JSONField(name = "bookNumber", type = 5)
    private Integer words;
    @JSONField(name = "bookPress")
    private String publisher;
    /**
     * Publication date in ms.
     */
    @JSONField(name = "bookPressTime", type = 2)
    private Long publishDate;
    @JSONField(name = "bookSynopsis")
    private String description;
    @JSONField(name = "bookCategoryName")
    private String category;
    /**
     * Cover image path on the image server, see Util.wrapImageUrl.
     */
    @JSONField(name = "bookCover")
    private String imageFace;

    public Book() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsbn() {
        return this.isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getAuthor() {
        return this.author;
    }

    public Double getPrice() {
        return this.price;
    }

    public Integer getWords() {
        return this.words;
    }

    public String getPublisher() {
        return this.publisher;
    }

    public Long getPublishDate() {
        return this.publishDate;
    }

    public String getDescription() {
        return this.description;
    }

    public String getCategory() {
        return this.category;
    }

    public String getImageFace() {
        return this.imageFace;
    }

    public void setImageFace(String imageFace) {
        this.imageFace = imageFace;
    }

    /**
     * True when isbn is this book's ISBN; false when either is null.
     */
    public boolean isSampleIsbn(String isbn) {
        if (this.isbn == null || isbn == null) {
            return false;
        }
        return this.isbn.equals(isbn);
    }
}
