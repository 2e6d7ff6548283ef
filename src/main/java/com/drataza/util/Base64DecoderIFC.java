/*
 * Contract for turning Base64-encoded bytes back into raw bytes.
 */
package com.drataza.util;

public interface Base64DecoderIFC {

  public byte[] decode(byte[] data);
}
