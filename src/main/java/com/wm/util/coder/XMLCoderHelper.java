package com.wm.util.coder;

/** <P>This class handles special characters in XML</P>
 *
 *  <PRE>
 *  &amp;gt; <p>
 *  &amp;lt; <p>
 *  &amp;quote; <p>
 *
 *  Example: Actual String is: Quote"Greater&gt;Than"Less&lt;Than
 *           Encoded String is: Quote&amp;quote;Greater&amp;gt;Than&amp;quote;Less&amp;lt;Than
 *  </PRE>
 *
 */
public class XMLCoderHelper
{
  /** Number of entries of encodeChars that are used for encoding and decoding.
   */
  protected static int ENCODED_CHARS_LIST_COUNT = 3;

  /** Maximum distance between '&amp;' and ';' for an escape sequence to be decoded. */
  protected static int MAX_ESCAPE_ENCODE_LEN = 10;

  /** A 2 dimensional array containing the special characters and the associated encode string. */
  protected static String [] [] encodeChars =
  {{ "\"" , "quote" },  /* quotation mark */
   { ">"  , "gt"    },  /* Greater than */
   { "<"  , "lt"    }}; /* Less than */

/** Encode XML special characters.
*
* @param   inStr  String that contains XML special characters.
*
* @return  Returns a String with XML special characters encoded.
* 
*/
  public static String encodeString( String inStr ) 
  {
    if (inStr == null)
      return inStr;

    StringBuffer buf = new StringBuffer();

    try {
     buf = new StringBuffer( inStr.length() );

     for (int i=0; i < inStr.length(); i++) {
       int strChar = inStr.charAt(i);
       boolean bReplace = false;
       String encodeReplaceStr = null;

       // Only the three listed characters are escaped, and '&' passes through unchanged.
       for (int j=0; j < ENCODED_CHARS_LIST_COUNT; j++) {
         int encodeChar = encodeChars[j][0].charAt(0);

         if (strChar == encodeChar) {
           bReplace = true;
           encodeReplaceStr = encodeChars[j][1];
         }
       }

       if (bReplace) {
         buf.append( "&" );
         buf.append( encodeReplaceStr );
         buf.append( ";" );
       } else
         buf.append( inStr.charAt(i) );
     }

     return buf.toString();
    } catch (Exception ex) {
      ex.printStackTrace( System.out );
    }

    return inStr;
  }

/** Decode encoded XML special characters.
*
* @param   inStr  String that contains encoded characters.
*
* @return  Returns a String with XML special characters decoded.
* 
*/
  public static String decodeString( String inStr )
  {
    if (inStr == null)
      return inStr;

    // With no '&' present, the same instance is returned.
    if ( ! (inStr.indexOf( "&" ) >= 0) )
      return inStr;

    StringBuffer buf = new StringBuffer( inStr );
   
    try {
      int pos = 0;

      // The pos++ is lost when the result is assigned to pos, so each search starts at pos. After
      // a replacement, that position holds a character that is not '&'.
      while ( (pos = bufferIndexOf( buf , '&' , pos++ ) ) >= 0 ) {
        int epos = bufferIndexOf( buf , ';' , pos+1 );

        // An '&' with no ';' within MAX_ESCAPE_ENCODE_LEN characters is skipped, and decoding
        // stops when no ';' follows at all. For example, "&quote;" has its ';' six characters after
        // the '&'.
        if ( epos < 0 )
          return buf.toString();

        if ( epos > pos + MAX_ESCAPE_ENCODE_LEN) {
          pos++;
          continue;
        }

        String extractedStr = buf.substring(pos+1,epos);
        boolean bFound = false;

        // Names match case-insensitively, so "&GT;" also decodes to '>'.
        for (int i=0; i < ENCODED_CHARS_LIST_COUNT && ! bFound; i++)
          if ( extractedStr.equalsIgnoreCase( encodeChars[i][1] ) ) {
            buf.substring( pos , epos+1 );
            buf.replace(pos, epos+1, encodeChars[i][0] );
            bFound = true;
          }

        // Step past an unrecognised '&' so the next search does not find it again.
        if ( ! bFound)
          pos++;
      }

    } catch (Exception ex) {
      ex.printStackTrace( System.out );
      // On failure, the original input is returned rather than a partial result.
      return inStr;
    }

    return buf.toString();
  }

  public static int bufferIndexOf( StringBuffer stringBuff , int matchChar , int startPos )
  {
    for (int i=startPos; i < stringBuff.length(); i++) {
      char bufChar = stringBuff.charAt(i);

      if ( bufChar == matchChar )
        return i;
    }

    return -1;
  }

  public static void main( String [] args ) 
  {
    String testString = "Quote\"Greater>Than\"Less<Than";

    System.out.println( "testString=" + testString );

    String encStr = encodeString( testString );
    System.out.println( "encStr=" + encStr );
    String decStr = decodeString( encStr );
    System.out.println( "decStr=" + decStr );
  }

}
