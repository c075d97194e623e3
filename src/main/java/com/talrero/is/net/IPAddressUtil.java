package com.talrero.is.net;

import com.wm.util.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The IPAddressUtil class is primarily intended to process IP addresses of network.
 * 
 */
public final class IPAddressUtil {

    private IPAddressUtil() {}

    /**
     * Whole-string, case-insensitive match for an IPv6 literal: hex groups with at most one "::"
     * run, or with a dotted IPv4 tail.
     */
    private static final Pattern IPV6_PATTERN = Pattern.compile(
            "^([\\dA-F]{1,4}:|((?=.*(::))(?!.*\\3.+\\3))\\3?)" +
                    "([\\dA-F]{1,4}(\\3|:\\b)|\\2){5}(([\\dA-F]{1,4}(\\3|:\\b|$)|\\2){2}|" +
                    "(((2[0-4]|1\\d|[1-9])?\\d|25[0-5])\\.?\\b){4})\\z", Pattern.CASE_INSENSITIVE);

    /**
     * To check if ipAddress is IPv6 or not
     * 
     * @param ipAddress
     *            IP Address which is to be checked for IPv6
     * @return true if ipAddress is IPv6, else false
     */
    public static boolean isIPV6Address(String ipAddress) {
        if (Strings.isBlank(ipAddress))
            return false;
        ipAddress = ipAddress.trim();
        // charAt(0) cannot fail here, because blank input returned above and trim leaves at least
        // one character. URL-style brackets are dropped before matching, so "[::1]" counts as
        // IPv6.
        if (ipAddress.charAt(0) == '[' && ipAddress.endsWith("]")) {
            ipAddress = ipAddress.substring(1, ipAddress.length() - 1);
        }
        Matcher matcher = IPV6_PATTERN.matcher(ipAddress);
        return matcher.matches();
    }

    /**
     * To returns HostName and Port in a String array. If port does not exist, then the corresponding array value
     * will be empty String
     * 
     * @param hostwithPortString
     *            Host and Port in String
     * @return String Array with HostName and Port as separate values.
     */
    public static String[] splitHostAndPortString(String hostwithPortString) {
        String[] ipDetails = {"",""};
        if (Strings.isBlank(hostwithPortString))
            return ipDetails;
        hostwithPortString = hostwithPortString.trim();
        ipDetails[0] = hostwithPortString;
        // A bare IPv6 literal has colons that are not a port separator, so it comes back whole
        // with an empty port. "[::1]" without a port also comes back as is, brackets kept.
        if (isIPV6Address(hostwithPortString))
            return ipDetails;
        // "[::1]:8080" splits into "::1" and "8080", with the brackets removed.
        int index = hostwithPortString.lastIndexOf("]:");
        if (hostwithPortString.charAt(0) == '[' && index > -1) {
            ipDetails[0] = hostwithPortString.substring(1, index);
            ipDetails[1] = hostwithPortString.substring(index + 2);
        } else {
            // Otherwise the last colon separates the port: "host:80" gives "host" and "80". With
            // no colon the port stays "".
            index = hostwithPortString.lastIndexOf(':');
            if (index > -1) {
                ipDetails[0] = hostwithPortString.substring(0, index);
                ipDetails[1] = hostwithPortString.substring(index + 1);
            }
        }
        return ipDetails;
    }

    /**
     * To return a String formed by concatenating Host and Port which can be directly used to form URL. If port
     * is blank then only the trimmed Host (or "" for a null Host) will be returned.
     * 
     * @param host
     *            Host name or IP address
     * @param port
     *            Port number of the host. It may be blank(which will make the method return only Host value)
     * @return String formed by concatenating Host and Port
     */
    public static String concatHostAndPortString(String host, String port) {
        String retval = host == null ? "" : host.trim();
        if (!Strings.isBlank(port)) {
            // Brackets are added only when missing, so "::1" with "80" gives "[::1]:80" and
            // "[::1]" is not wrapped twice.
            if (isIPV6Address(retval) && (retval.charAt(0) != '[' || !retval.endsWith("]"))) {
                retval = Strings.cat("[", retval, "]");
            }
            retval = Strings.cat(retval, ":", port);
        }
        return retval;
    }

    /**
     * To return a String formed by concatenating Host and Port which can be directly used to form URL.
     * 
     * @param host
     *            Host name or IP address
     * @param port
     *            Port number of the host
     * @return String formed by concatenating Host and Port
     */
    public static String concatHostAndPortString(String host, int port) {
        // String.valueOf never yields a blank string, so a port is always appended, even 0 or a
        // negative one.
        return concatHostAndPortString(host, String.valueOf(port));
    }

}
