/*
 * Contract for turning raw bytes into their Base64-encoded bytes.
 */
package com.drataza.util;

public interface Base64EncoderIFC {

  public byte[] encode(byte[] data);
}
