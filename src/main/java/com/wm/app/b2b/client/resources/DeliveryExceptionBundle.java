package com.wm.app.b2b.client.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * <code>DeliveryExceptionBundle</code> is the exception bundle
 * for Delivery exceptions.
 */
public class DeliveryExceptionBundle extends B2BListResourceBundle {

  // error codes
  public static final String GD_DISABLED = String.valueOf(9101);
  /**
   * The codes are strings because they serve as the keys in contents.
   */
  public static final String GD_NOT_LICENSED = String.valueOf(9102);

  /**
   * Retrieve the facility.
   *
   * @return the facility for which the particular class is needed
   */
  public int getFacility() {
    // Fixed facility number reported for every message in this bundle.
    return 37;
  }

  /**
   * Retrieve the contents object array.
   *
   * @return array of objects that fit a particular ResourceBundle format
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row pairs a code constant with its message. The keys must equal the constants above or
   * lookups by code fail.
   */
  static final Object[][] contents = {

    // 9101 = Guaranteed Delivery Disabled
    { GD_DISABLED, "Guaranteed Delivery Disabled - Please correct error and reinitialize" },

	// 9102 = No License
    { GD_NOT_LICENSED, "To use guaranteed delivery, your Integration Server must be equipped" +
                       " with a license from ExampleCorp. Obtain the appropriate license from ExampleCorp Support" +
                       " or contact your administrator." },
  };

}
