/*
 * Plain holder that pairs a DecodeResult with a byte array. The setters store the references they
 * are given and the getters return them as they are.
 */
package com.pelnovel.pricelessbook.view;

import com.etao.kaka.decode.DecodeResult;

public class MyDecodeResult {
    DecodeResult result;
    byte[] bytes;

    public DecodeResult getResult() {
        return result;
    }

    public void setResult(DecodeResult result) {
        this.result = result;
    }

    public byte[] getByte() {
        return bytes;
    }

    public void setByte(byte[] bytes) {
        this.bytes = bytes;
    }
}
