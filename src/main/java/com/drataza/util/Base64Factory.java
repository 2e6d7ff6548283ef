/*
 * Holds the shared Base64 encoder and decoder, and the getters return null until code assigns
 * these public fields.
 */
package com.drataza.util;

public class Base64Factory {

  public static Base64EncoderIFC ENCODER;

  public static Base64DecoderIFC DECODER;

  public static Base64EncoderIFC getEncoder() {

    return ENCODER;
  }

  public static Base64DecoderIFC getDecoder() {

    return DECODER;
  }
}
