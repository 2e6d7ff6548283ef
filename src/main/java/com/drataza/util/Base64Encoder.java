/*
 * Encodes bytes as Base64 by piping the input array through the W3C codec encoder into an
 * in-memory buffer and returning that buffer's bytes.
 */
package com.drataza.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;


public class Base64Encoder implements Base64EncoderIFC {

  public byte[] encode(byte[] data) {

    ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    ByteArrayInputStream inBytes = new ByteArrayInputStream(data);
    org.w3c.tools.codec.Base64Encoder encoder = new org.w3c.tools.codec.Base64Encoder(inBytes, outBytes);
    
    try {
      
      encoder.process();
      
    } catch (Exception e) {
      
      ExceptionDebug.printStackTrace(e);
      // On any failure the unencoded input array itself is returned.
      return data;
    }
    
    return outBytes.toByteArray();
  }
}
