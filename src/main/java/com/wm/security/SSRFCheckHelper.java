package com.wm.security;

import com.talrero.is.util.EscapeCharTokenizer;
import com.wm.net.NetException;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * SSRF checks for outgoing HTTP connections and redirects, driven by watt.net.http properties.
 */
public class SSRFCheckHelper {
	  final public static int NETSVC0037=37; // protocol is not HTTP(S)
	  final public static int NETSVC0038=38; // redirection to a private network
	  final public static int NETSVC0039=39; // connection to a private network
	  
	  public static boolean isPerformSSRFOnConnect() {
		  boolean result = false;
		  String performSSRFpropOnConnect  = Config.getProperty("watt.net.http.connect.performSSRFcheck");
		  // Only the exact text "true" enables the check. A missing value, "TRUE" or anything else
		  // gives false.
		  if (!Strings.isEmpty(performSSRFpropOnConnect) && "true".equals(performSSRFpropOnConnect) ) {
			  result = true;
		  }
		  else if ("false".equals(performSSRFpropOnConnect)) {
			  result = false;
		  }
		  else {
			  // default value
			  result = false;
		  }
		  return result;
	  }
	  
	  public static boolean isPerformSSRFOnRedirect() {
		  boolean result = false;
		  String performSSRFpropOnRedirect  = Config.getProperty("watt.net.http.redirect.performSSRFcheck");
		  if ("true".equals(performSSRFpropOnRedirect) ) {
			  result = true;
		  }
		  else if ("false".equals(performSSRFpropOnRedirect)) {
			  result = false;
		  }
		  else {
			  // An unset or unrecognised redirect setting follows the connect setting.
			  result = isPerformSSRFOnConnect();
		  }
		  return result;
	  }

	  public static String getListDelimiter() {
		  // Comma is the default when the property is unset.
		  String listDelimiter = Config.getProperty(",","watt.net.http.ssrf.listDelimiter");
		  return listDelimiter;
	  }

    /**
	* Check if a URL is in the host name allow list.
	* 
	* @param url
	* @return true if URL is allowed
	*/
	public static boolean isUrlAllowed(URL url) {
		if (url != null) {
			String host = url.getHost();
			if(host != null) {
				return isHostAllowed(host);
			}
		}
		return false;
	}

	/**
	* Check if a host name is in the host name allow list.
	* 
	* @param host
	* @return true if host name is allowed
	*/
	public static boolean isHostAllowed(String host) {
		if (host != null) {
			// The allow list is re-read and recompiled from configuration on every call.
			Set<Pattern> urlAllowList = getHostAllowList();
			if (urlAllowList != null) {
				for (Pattern pattern : urlAllowList) {
					Matcher matcher = pattern.matcher(host);
					// matches() needs the whole host to match. "*.example.com" becomes
					// ".*\.example\.com", which matches "api.example.com" but not "example.com".
					if (matcher.matches()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
		 * Get the host name allow list from the configuration.
		 * 
		 * @return a Set of host name patterns
		 */
	public static Set<Pattern> getHostAllowList() {
		String hostAllowListString = Config.getProperty("watt.net.http.ssrf.allowlist");

		String delim = getListDelimiter();
		Set<Pattern> hostNameRegexAllowList = new HashSet<Pattern>();
		if (!Strings.isEmpty(hostAllowListString)) {
			EscapeCharTokenizer tokenizer = new EscapeCharTokenizer(hostAllowListString, delim, '\\');
			// With a comma delimiter, entries are globs: dots are escaped, "*" becomes ".*", and
			// entries are not trimmed. With any other delimiter, tokens are raw regexes split with
			// backslash as escape, then trimmed.
			String[] hostNamePatterns = delim.equals(",") ? hostAllowListString.split(delim) : tokenizer.getTokens();
			for (String hostNamePatternString : hostNamePatterns) {
				try {
					if(delim.equals(",")) {
						String newHostNamePattern = hostNamePatternString.replace(".", "\\.");
						newHostNamePattern = newHostNamePattern.replace("*", ".*");
						Pattern hostNamePattern = Pattern.compile(newHostNamePattern);
						hostNameRegexAllowList.add(hostNamePattern);
					} else {
						Pattern hostNamePattern = Pattern.compile(hostNamePatternString.trim());
						hostNameRegexAllowList.add(hostNamePattern);						
					}
				} catch (PatternSyntaxException pse) {
					// A bad pattern is logged and skipped, and the other entries still apply.
					JournalLogger.logCritical(9998, 64, pse);
				}
			}
		}
		return hostNameRegexAllowList;
	}
      
	/**
		* Check protocol and destination for SSRF protection
		* 
		* @param url
		*            of connection
		* @param isRedirect
		*            is this a redirection call?
		* @throws NetException
		*             if protocol is not http(s) or tries to go to a private
		*             network
        * @throws UnknownHostException
		*/
		public static void performSSRFcheck(URL url, boolean isRedirect)
				throws NetException, UnknownHostException {

			// The test is case-insensitive and only checks the prefix, so both http and https
			// pass.
			if(!url.getProtocol().toLowerCase().startsWith("http")) {
				JournalLogger.logError(NETSVC0037,64,url.toString());
				throw new NetException(
						com.wm.net.resources.NetExceptionBundle.class,
						com.wm.net.resources.NetExceptionBundle.REDIRECTION_IS_NOT_PERMITTED,
						"", url.toString());
			}
			String host = url.getHost();
			// Allow-listed hosts skip the DNS lookup and the private-address test.
			if(isHostAllowed(host)) {
				return;
			}
			// Throws UnknownHostException if the name cannot be resolved. An empty host resolves
			// to loopback and so is rejected below.
			InetAddress ip = InetAddress.getByName(host);

			// Covers wildcard, site-local, link-local, loopback, multicast and IPv6 unique-local (fc00::/7) addresses.
			if (isPrivateIP(ip)) {
				// The two branches differ only in the log code and the bundle key.
				if (isRedirect) {
					JournalLogger.logError(NETSVC0038,64,url.toString());
					throw new NetException(
							com.wm.net.resources.NetExceptionBundle.class,
							com.wm.net.resources.NetExceptionBundle.REDIRECTION_IS_NOT_PERMITTED,
							"", url.toString());
				} else {
					JournalLogger.logError(NETSVC0039,64,url.toString());
					throw new NetException(
							com.wm.net.resources.NetExceptionBundle.class,
							com.wm.net.resources.NetExceptionBundle.CONNECTION_IS_NOT_PERMITTED,
							"", url.toString());
					
				}
			}
		}

		/**
		* Check if local private IP
		* 
		* @param ip
		*            address
		* @return true if refers to private IP address
		* @throws UnknownHostException
		*/
		private static boolean isPrivateIP(InetAddress ip)
				throws UnknownHostException {
			return (ip.isAnyLocalAddress() || ip.isSiteLocalAddress()
					|| ip.isLinkLocalAddress() || ip.isLoopbackAddress() || ip
						.isMulticastAddress()
					|| (ip instanceof Inet6Address && (ip.getAddress()[0] & 0xfe) == 0xfc));
		}

}
