package iaik.utils;

/**
 * Plain stand-in for the utilities of a commercial crypto toolkit that no registry serves: it
 * keeps the character encoding the toolkit is told to use.
 */
public class Util {

	private static volatile String encoding;

	private Util() {
	}

	public static void setEncoding(String enc) {
		encoding = enc;
	}
}
