package com.wm.util.data;

import com.wm.util.Config;
import com.wm.util.JournalLogger;

/**
 * Caches settings read from Config on first use in static fields. A value of -1 marks a setting
 * not yet read, and a cached value is kept until the matching setter replaces it.
 */
public class DataUtils {
		
	public static int DEFAULT_BLOCK_SIZE = 8192;
	/**
	 * Stays -1 until getBlockSize() runs. isUseLegacyBlockBuffer() and isClassLoaderLegacy() test
	 * it to tell whether that first read has happened.
	 */
	private static int blockSize = -1; // the buffer size to use
	private static boolean useLegacyClassLoader = false;
	private static boolean useLegacyBlockBuffer = false; // use the old way to handle buffer size
	/**
	 * Stays -1 until getMaxToStringLength() runs. Any negative value makes the next call read the
	 * property again.
	 */
	private static int maxStringLen = -1; // the maximum number of chars to return from toString()
	
	public static int DEFAULT_MAX_TO_STRING_LENGTH = 200; // the smallest value allowed
	public static String TO_STRING_TRUNCATED = " ... ";
	
	/**
	 * The value that controls the change in behaviour. The default is intentionally set to high
	 */
	public static int DEFAULT_LEGACY_MAX_TO_STRING_LENGTH = 64*1024; 
	
	public static String DATA_BLOCK_SIZE_PROP = "watt.client.data.blockSize";
	public static String MAX_TO_STRING_LENGTH_PROP = "watt.client.data.maxToStringLength";
	public static String USE_LEGACY_DATA_CLASSLOADER_PROP = "watt.client.data.classLoader.legacy";
	
	
	/**
	 * Getter method for the blockSize.
	 * 1. If this value has not yet been computed, 
	 * 		2. If watt.client.data.blockSize is not specified then use the hardcoded default, 8192.
	 * 		3. Else 
	 * 			4. If the value is not a multiple of the default block size, throw exception.  We need this to avoid rounding issues.
	 * 			5. If the value exceeds the size of an int, throw an exception.  The size of the buffer cannot exceed
	 * 				int max value.
	 * 			6. Otherwise, use the value.
	 * 7. Otherwise, use the value that is was previously computed. 
	 * @return the block size
	 */
	public static int getBlockSize(){
		//if the value is not defined
		if(blockSize < 0){
			isClassLoaderLegacy();
			//if there is no specified block size, then we will be using the smaller default size and lengths. 
			// This should give old client a smaller more manageable buffers and as well as 
			// avoid truncating the toString more than 64K.
			useLegacyBlockBuffer = com.wm.util.Config.getProperty(DATA_BLOCK_SIZE_PROP) == null;
						
			//if there is an undefined block size, then the size is the legacy size for byte buffer
			if(useLegacyBlockBuffer){
				blockSize = DEFAULT_BLOCK_SIZE;
			//otherwise use the configured property (or the default)
			} else {
				blockSize = com.wm.util.Config.getIntProperty(DEFAULT_BLOCK_SIZE,DATA_BLOCK_SIZE_PROP);
				// Only multiples of 8192 pass: 16384 is accepted and 12288 throws. Zero and
				// negative multiples also pass this test, and a negative one leaves blockSize
				// below zero, so the next call reads the property again.
				if(blockSize%DEFAULT_BLOCK_SIZE!=0) throw new RuntimeException(String.format("%s must be a multiple of 1024",DATA_BLOCK_SIZE_PROP));
				if(blockSize > Integer.MAX_VALUE) 
					throw new RuntimeException(String.format("%s block size is too large",DATA_BLOCK_SIZE_PROP));
			}	
		}
				
		return blockSize;
	}
	
	/**
	 * An integer is used to perform conversions from an array index to a page number. 
	 * When the watt.client.data.blockSize property is undefined, the block size is 8192 which is 2^13.
	 * <ul><li>The result is never less than 13.</li>
	 * <li>Otherwise the result is the exponent of the largest power of 2 that does not exceed the block size.</li></ul> 
	 * 
	 * @return	the number of bits to shift to an integer to align it with the next block size to the left. 
	 */
	public static int getBlockSizeBitShift(){
		// Worked values: a block size of 8192 stops at shift 14 and returns 13, and 24576 stops at
		// shift 15 and returns 14. getBlockSize() is called on each pass, so this also triggers
		// the first property read.
		int bitPos = 13;
		for(int shift = 13; shift < 32; shift ++){
			// At shift 31, 2^31 is beyond int range and the cast yields Integer.MAX_VALUE, so the
			// loop still ends on a comparison rather than a negative value.
			int val = (int) Math.pow(2.0, shift);
			if(val > getBlockSize()){
				bitPos = shift-1;
				break;
			}
		}
		
		return bitPos;
	}

	
	/**
	 * Returns the maximum number of characters to return when logging objects to exceptions.
	 * Large values are truncated, so a character array of 5000 bytes will print
	 * a message such as "[65,65,65,65,65,65,65,65 ... "
	 * <p>
	 * This method will use the following logic:
	 * <ol>
	 * <li>If the property (watt.client.data.maxToStringLength) is not set, then use the legacy value.</li>
	 * <li>If the value is less than the default, then use the default and write a warning to the log file.</li>
	 * <li>If the value exceeds the legacy value, then use it and write a warning to the log.</li>
	 * <li>Otherwise use the value and log it.</li>
	 * </ol>
	 * @return the maximum length (characters) to be converting when converting from bytes bytes to a string for logging diagnostics and errors.
	 */
	public static int getMaxToStringLength(){
		//if not yet done
		if(maxStringLen<0){
			//check to see if the property exists and use it there is one
			if(com.wm.util.Config.getProperty(MAX_TO_STRING_LENGTH_PROP) != null){
				maxStringLen = com.wm.util.Config.getIntProperty(DEFAULT_MAX_TO_STRING_LENGTH,MAX_TO_STRING_LENGTH_PROP);
			//otherwise use the legacy value (so that diagnosing problems are easier)
			} else {
				// An absent property gives 65536, which reaches the final branch below and is
				// logged as the chosen value.
				maxStringLen = DEFAULT_LEGACY_MAX_TO_STRING_LENGTH;
			}
			
			//if the user defined value is less than the default, then default it and log a warning
			if(maxStringLen < DEFAULT_MAX_TO_STRING_LENGTH){
				com.wm.util.JournalLogger.log(100, 77,  
						3, new Object[]{ DEFAULT_MAX_TO_STRING_LENGTH, MAX_TO_STRING_LENGTH_PROP, maxStringLen});
				maxStringLen = DEFAULT_MAX_TO_STRING_LENGTH;
			//if the user specifies a bigger value than the legacy max, give a warning and continue.
			} else if(maxStringLen > DEFAULT_LEGACY_MAX_TO_STRING_LENGTH){
				com.wm.util.JournalLogger.log(101, 77,  
						3, new Object[]{maxStringLen,  DEFAULT_LEGACY_MAX_TO_STRING_LENGTH});
			//got the right user supplied value, then write a confirming message
			} else {
				com.wm.util.JournalLogger.log(102, 77,  3,
				  	new Object[] { maxStringLen });	
			}	
		}
		
		return maxStringLen;
	}
	
	/**
	 * Mostly for unit test use cases
	 * @param size
	 */
	public static void setMaxStringLength(int size){
		// Skips the clamping and logging. A negative size makes the next getMaxToStringLength()
		// read the property again.
		maxStringLen = size;
	}
	
	/**
	 * Provides a truncated string
	 * @param sb
	 * @see getMaxToStringLength()
	 * @return
	 */
	public static String truncateToString(StringBuilder sb){
     return truncateStringBuilder(sb).toString();
	}
	
	/**
	 * Provides a truncated StringBuilder
	 * @param sb
	 * @see getMaxToStringLength()
	 * @return
	 */
	public static StringBuilder truncateStringBuilder(StringBuilder sb){
		// Edits the caller's builder in place. With a limit of 200, a 300-character builder is cut
		// to 200 and TO_STRING_TRUNCATED is appended, giving 205 characters. A builder exactly at
		// the limit is left as is.
		int len = sb.length();
     	if(len > getMaxToStringLength()){
     		sb.delete(getMaxToStringLength(), len);
     		sb.append(TO_STRING_TRUNCATED);
     	}
     	return sb;
	}
	
	/**
	 * Mostly for unit test use cases
	 * @param size
	 */
	public static void setBlockSize(int size){
		// No multiple-of-8192 check is made here. A negative size makes the next getBlockSize()
		// read the property again.
		blockSize = size;
		useLegacyBlockBuffer = false;
	}
	
	/**
	 * Triggers the first property read so the flag reflects whether the block size property was
	 * set.
	 */
	public static boolean isUseLegacyBlockBuffer(){
		if(blockSize < 0){
			getBlockSize();
		}	
		
		return useLegacyBlockBuffer;
	}
	
	/**
	 * The property is read only while the block size is still unset. After that, the cached flag
	 * is returned.
	 */
	public static boolean isClassLoaderLegacy(){
		if(blockSize < 0){
			useLegacyClassLoader = com.wm.util.Config.getBooleanProperty(true, USE_LEGACY_DATA_CLASSLOADER_PROP);
		}	
		
		return useLegacyClassLoader;
	}
	
	public static Class loadClass(String cname){
		Class clazz = null;
		return clazz;
	}
}
