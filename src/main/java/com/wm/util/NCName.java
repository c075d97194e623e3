package com.wm.util;

import com.talrero.g11n.text.NCNameCoder;

/**
 * NCName class
 * <br>
 * Utilities for NCName validation and encoding. Note that in
 * this class we refer to "application-defined-name" as the logical name
 * used in our system prior to ENCODING, and "encoded-name" as the result
 * of the encoding process, or the physical name used in our system as a
 * consequence of the ENCODING process.  We define the "decoded-name" as
 * the result in our system as a consequence of the DECODING process
 * which implies that the "decoded-name" must EQUAL the "application-
 * defined-name". 
 */
public class NCName {

  // Character class checker.
  //
  static CharacterClassChecker CHARACTER_CLASS_CHECKER = new CharacterClassChecker();

  // NCName validator.
  //
  static NCNameValidator VALIDATOR = new NCNameValidator(CHARACTER_CLASS_CHECKER);

  // When true, the full NCName format is used instead of the local-part format.
  static boolean encodeXML = Boolean.valueOf(System.getProperty("watt.server.xml.ncname.encode.backward.compatibility", "false"));
  
  /**
   * Is specified name a valid NCName.
   * <br>
   * Completely valid NCNames do not require name encoding/decoding
   * for XML Schema element and attribute names.
   */
  public static boolean validate(String name) {
    if (encodeXML)
      return NCNameCoder.validate(name);
    else
      return NCNameCoder.validateLocalPart(name);    
  }

  
  /**
   * Encodes application specified name.
   */
  public static String encode(String name) {
    if (encodeXML)
      return NCNameCoder.encode(name);
    else
      return NCNameCoder.encodeLocalPart(name);    
  }

  
  /**
   * Decodes encoded name to original name.
   */
  public static String decode(String name) {
    return NCNameCoder.decode(name);
  }

  
  /**
   * Simple test-driver to exercise encoding and validation.
   */
  public static boolean testEncode(String name) {
    StringBuffer buf = new StringBuffer();
    boolean success = false;
    try {
      buf.append("E> application-defined-name=");
      buf.append(name);
      buf.append("; encoded-name=");
      String encodedName = encode(name);
      buf.append(encodedName);
      buf.append("; decoded-name=");
      String decodedName = decode(encodedName);
      buf.append(decodedName);
      success = name.equals(decodedName);
      buf.append("; result=");
      if (success) buf.append("SUCCESS");
      else buf.append("FAILED");
    } catch (Exception e) {
    }
    System.out.println(buf.toString());
    return success;
  }


  /**
   * Simple test-driver to exercise decoding and validation.
   */
  public static boolean testDecode(String encodedName, String actualName) {
    StringBuffer buf = new StringBuffer();
    boolean success = false;
    try {
      buf.append("D> encoded-name=");
      buf.append(encodedName);
      buf.append("; decoded-name=");
      String decodedName = decode(encodedName);
      buf.append(decodedName);
      success = actualName.equals(decodedName);
      buf.append("; result=");
      if (success) buf.append("SUCCESS");
      else buf.append("FAILED");
    } catch (Exception e) {
    }
    System.out.println(buf.toString());
    return success;
  }


  /**
   * Simple test-driver to exercise validation.
   */
  public static boolean testValidate(String name, boolean expectedResult) {
    StringBuffer buf = new StringBuffer();
    boolean success = false;
    try {
      buf.append("V> given-name=");
      buf.append(name);
      buf.append("; valid=");
      boolean isValid = validate(name);
      buf.append(isValid);
      success = expectedResult == isValid;
      buf.append("; result=");
      if (success) buf.append("SUCCESS");
      else buf.append("FAILED");
    } catch (Exception e) {
    }
    System.out.println(buf.toString());
    return success;
  }

}
