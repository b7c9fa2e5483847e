package com.pelnovel.pricelessbook.util;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.pelnovel.pricelessbook.model.FloatBook;

/**
 * Builds the IM messages that share a book with a friend. Each is a text message whose
 * attributes carry the book, so that the chat can show the cover and open the book.
 */
public class UtilEMMessage {
    /**
     * Attribute keys of a shared book, and the two share types.
     */
    public static final String ATTRIBUTE_SHARE_TYPE = "com.pelnovel.pricelessbook.SHARE_TYPE",
            ATTRIBUTE_BOOK_ID = "com.pelnovel.pricelessbook.BOOK_ID",
            ATTRIBUTE_BOOK_NAME = "com.pelnovel.pricelessbook.BOOK_NAME",
            ATTRIBUTE_BOOK_COVER = "com.pelnovel.pricelessbook.BOOK_COVER",
            SHARE_TYPE_USER_BOOK = "USER_BOOK",
            SHARE_TYPE_FLOAT_BOOK = "FLOAT_BOOK";

    Context mContext;

    public UtilEMMessage(Context context) {
        this.mContext = context;
    }

    /**
     * A book of the sender's room, for the friend whose IM name is toPhone.
     */
    public static EMMessage genEMMessageShareUserBook(FloatBook book, String toPhone) {
        return genEMMessageShareBook(SHARE_TYPE_USER_BOOK,
                String.format("[书房藏书]《%1$s》", book.getName()), book, toPhone);
    }

    /**
     * A floating book, for the friend whose IM name is toPhone.
     */
    public static EMMessage genEMMessageShareFloatBook(FloatBook book, String toPhone) {
        return genEMMessageShareBook(SHARE_TYPE_FLOAT_BOOK,
                String.format("[漂流书]《%1$s》", book.getName()), book, toPhone);
    }

    static EMMessage genEMMessageShareBook(String type, String text, FloatBook book, String toPhone) {
        EMMessage message = EMMessage.createTxtSendMessage(text, toPhone);
        message.setAttribute(ATTRIBUTE_SHARE_TYPE, type);
        message.setAttribute(ATTRIBUTE_BOOK_ID, book.getId());
        if (book.getName() != null) {
            message.setAttribute(ATTRIBUTE_BOOK_NAME, book.getName());
        }
        if (book.getImageFace() != null) {
            message.setAttribute(ATTRIBUTE_BOOK_COVER, book.getImageFace());
        }
        return message;
    }
}
