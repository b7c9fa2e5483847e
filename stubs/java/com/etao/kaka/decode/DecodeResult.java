package com.etao.kaka.decode;

/**
 * Stand-in for the Kaka barcode decoder's DecodeResult (a native decoder that is not used here:
 * the app decodes with zxing). Held by the app's MyDecodeResult.
 */
public class DecodeResult {
}
