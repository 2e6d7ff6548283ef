/*
 * Decodes Base64 by piping the input array through the W3C codec decoder into an in-memory buffer
 * and returning that buffer's bytes.
 */
package com.drataza.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;


public class Base64Decoder implements Base64DecoderIFC {

  public byte[] decode(byte[] data) {

    ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    ByteArrayInputStream inBytes = new ByteArrayInputStream(data);
    org.w3c.tools.codec.Base64Decoder decoder = new org.w3c.tools.codec.Base64Decoder(inBytes, outBytes);
    
    try {
      
      decoder.process();
      
    } catch (Exception e) {
      
      ExceptionDebug.printStackTrace(e);
      // On any failure the undecoded input array itself is returned.
      return data;
    }
    
    return outBytes.toByteArray();
  }
}
