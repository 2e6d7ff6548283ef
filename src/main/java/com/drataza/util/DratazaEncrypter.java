package com.drataza.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with AES only; decrypts with AES and falls back to DES for data the AES cipher rejects.
 * Both keys come from the same key string.
 */
public class DratazaEncrypter {

  /**
  * Declares a private Cipher member variable
  * for AES encryption
  *
  * @see Cipher
  */
  private Cipher __ecipherAES;

  /**
  * Declares a private Cipher member variable
  * for AES decryption
  *
  * @see Cipher
  */
  private Cipher __dcipherAES;

  /**
  * Declares a private Cipher member variable
  * for DES decryption
  *
  * @see Cipher
  */
  private Cipher __dcipherDES;

  /**
  * Constructs an DratazaEncrypter object
  *
  * @param mKey key used to help encrypt a String
  */
  public DratazaEncrypter(String mKey) {

    // A null key is treated as an empty one.
    if (mKey == null)
      mKey = "";

    // A fixed suffix is appended so that even an empty key yields at least 8 bytes, the minimum
    // DESKeySpec accepts.
    mKey += "monkeyss";
    
    try {
      // Create the keys

      //create a DES key for decryption (legacy DES support)
      SecretKeyFactory fact = SecretKeyFactory.getInstance("DES");
      // DESKeySpec uses only the first 8 bytes, and getBytes() here uses the platform default
      // charset, unlike the UTF-8 used for the AES key.
      SecretKey secretDES = fact.generateSecret(new DESKeySpec(mKey.getBytes()));

      //setup the DES decryption cipher
      __dcipherDES = Cipher.getInstance("DES/ECB/PKCS5Padding");
      __dcipherDES.init(Cipher.DECRYPT_MODE, secretDES);

      //create an AES key for both encryption and AES decryption
      byte[] key = mKey.getBytes("UTF-8");
      MessageDigest sha = MessageDigest.getInstance("SHA-1");
      key = sha.digest(key);
      // SHA-1 gives 20 bytes; keeping the first 16 makes an AES-128 key.
      key = Arrays.copyOf(key, 16); // use only first 128 bit
      SecretKey secretAES = new SecretKeySpec(key, "AES");

      //setup the AES encryption cipher
      __ecipherAES = Cipher.getInstance("AES/ECB/PKCS5Padding");
      __ecipherAES.init(Cipher.ENCRYPT_MODE, secretAES);

      //setup the AES decryption cipher
      __dcipherAES = Cipher.getInstance("AES/ECB/PKCS5Padding");
      __dcipherAES.init(Cipher.DECRYPT_MODE, secretAES);

    } catch (Exception e) {

      // A failure here is only printed. Ciphers not yet built stay null, and encrypt or decrypt
      // calls that reach them then end in DratazaEncrypterException.
      ExceptionDebug.printStackTrace(e);
    }
  }

  /**
  * Encrypts a String
  *
  * @param str String to be encrypted
  * @return encrypted version of the String passed in
  */
  public String encrypt(String str) throws DratazaEncrypterException {

    try {

      //use AES to encrypt
      // Encode the string into bytes using utf-8
      byte[] utf8 = str.getBytes(StandardCharsets.UTF_8);
      // doFinal finishes and resets the cipher, so the same instance serves the next call.
      byte[] enc = __ecipherAES.doFinal(utf8);

      // Encode bytes to base64 to get a string
      return new String(Base64Factory.getEncoder().encode(enc), StandardCharsets.UTF_8);

    } catch (Exception e) {

      throw new DratazaEncrypterException(e);
    }
  }

  /**
  * Decrypts a previously encrypted String
  *
  * @param str String to be decrypted
  * @return decrypted version of the String passed in
  */
  public String decrypt(String str) throws DratazaEncrypterException {

    try {
      //try AES to decrypt
      // Decode base64 to get bytes
      byte[] dec = Base64Factory.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));

      // Decrypt
      byte[] utf8 = __dcipherAES.doFinal(dec);

      // Decode using utf-8
      return new String(utf8, StandardCharsets.UTF_8);

    } catch (Exception e) {

      // Any AES failure, including bad padding from data not made by this AES key, triggers the
      // DES retry on the same Base64 text.
      try {

        //if AES fails retry with DES for legacy data
        // Decode base64 to get bytes
        byte[] dec = Base64Factory.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));

        // DES output is decoded with the platform default charset, not UTF-8.
        return new String(__dcipherDES.doFinal(dec));

      } catch (Exception e2) {

        ExceptionDebug.printStackTrace(e2);
        // The AES exception is the one wrapped; the DES one is only printed.
        throw new DratazaEncrypterException(e);
      }
    }
  }

  /**
  * Helper method that reads the whole contents of a file and decrypts it.
  *
  * If reading or decryption fails, the text read so far is returned.
  *
  * @param filename name of file
  * @param key key used for decryption
  * @return String representing the decrypted file contents
  */
  public static String decryptFile(String filename, String key) {

    File file = new File(filename);
    String data = null;
    BufferedReader input = null;

    try {
      // FileReader reads with the platform default charset.
      input = new BufferedReader(new FileReader(file));
      StringBuffer buffer = new StringBuffer(100 + (int) file.length());

      // Each line gets a "\n" appended, so the text passed to decrypt ends with a newline.
      while ((data = input.readLine()) != null) {

        buffer.append(data);
        buffer.append("\n");
      }

      data = buffer.toString();

      //Take the decrypted string
      data = new DratazaEncrypter(key).decrypt(data);

    } catch (Exception e) {

      e.printStackTrace();

    } finally {

      if (input != null) {

        try {

          input.close();

        } catch (Exception e) {

          ExceptionDebug.printStackTrace(e);
        }
      }
    }

    return data;
  }

  /**
   * Arguments: key, then the file to decrypt; the result goes to standard output.
   */
  public static void main(String[] args) throws IOException {

    ExceptionDebug.setDebug(true);

    try {

      // The Base64 codecs are installed before any encrypter use.
      Base64Factory.DECODER = new Base64Decoder();
      Base64Factory.ENCODER = new Base64Encoder();

      DratazaEncrypter enc = new DratazaEncrypter(args[0]);

      File file = new File(args[1]);
      InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
      BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
      String receiveString = "";
      StringBuilder stringBuilder = new StringBuilder();

      while ((receiveString = bufferedReader.readLine()) != null) {
        // Lines are joined with a leading "\n", and trim() then drops that first newline and any
        // trailing blanks before decrypting.
        stringBuilder.append("\n").append(receiveString);
      }

      inputStreamReader.close();

      String encrypted = stringBuilder.toString().trim();

      String decrypted = enc.decrypt(encrypted);

      System.out.println(decrypted);

    } catch (DratazaEncrypterException e) {

      e.printStackTrace();
    }
  }
}
