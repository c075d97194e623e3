package iaik.utils;

/**
 * Plain stand-in for the utilities of a commercial crypto toolkit that no registry serves: the
 * stand-in providers encode nothing, so the encoding they are told to use is not kept.
 */
public class Util {

	private Util() {
	}

	public static void setEncoding(String enc) {
	}
}
