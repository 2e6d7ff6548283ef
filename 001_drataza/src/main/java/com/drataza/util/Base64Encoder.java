package com.drataza.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.w3c.tools.codec.W3Base64Encoder;

public class Base64Encoder implements Base64EncoderIFC {

  public byte[] encode(byte[] data) {

    ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    ByteArrayInputStream inBytes = new ByteArrayInputStream(data);
    W3Base64Encoder encoder = new W3Base64Encoder(inBytes, outBytes);
    
    try {
      
      encoder.process();
      
    } catch (Exception e) {
      
      ExceptionDebug.printStackTrace(e);
      return data;
    }
    
    return outBytes.toByteArray();
  }
}
