package com.talrero.is.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Network-related utilities.
 *
 */
public class NetUtil {

    /**
     * Returns the best IP address for this JVM.
     * 
     * @return InetAddress an IP address for this JVM or null if no address can be found
     */
    public static InetAddress getUniqueIPAddress() {
        // Preference order: any site-local address, where a later one replaces an earlier one;
        // else the first other non-loopback address; else the last loopback seen. A
        // SocketException while listing interfaces yields null.
        try {
            InetAddress ipaddress = null;
            InetAddress loopback = null;

            Enumeration nen = NetworkInterface.getNetworkInterfaces();
            while (nen.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nen.nextElement();

                Enumeration ien = ni.getInetAddresses();
                while (ien.hasMoreElements()) {
                    InetAddress ip = (InetAddress) ien.nextElement();

                    if (ip.isSiteLocalAddress()) {
                        ipaddress = ip;
                    } else if (ip.isLoopbackAddress()) {
                        // maybe we'll find a real address for this interface
                        loopback = ip;
                    } else if (ipaddress == null) {
                        // first "real" address we find,
                        // but use a local one if we find it right away
                        ipaddress = ip;
                    }
                }
            }

            // Loopback is used only when no other address was found.
            if (ipaddress == null)
                ipaddress = loopback;

            return ipaddress;
        } catch (SocketException se) {
            return null;
        }
    }

    /**
     * Returns the text form of the best IP address for this JVM (non-null).
     * 
     * @return String a non-null IP address name for this JVM (if no address is found, a default is used)
     */
    public static String getUniqueIPAddressName() {
        InetAddress addr = getUniqueIPAddress();
        // getHostName may do a reverse lookup. "localhost" stands in when no address exists.
        return (addr == null ? "localhost" : addr.getHostName());
    }

    /**
     * Returns the first interface with a site-local address, else the first non-loopback interface,
     * else a loopback interface; null if none is found.
     */
    public static NetworkInterface getUniqueNetworkInterface() {
        // Unlike getUniqueIPAddress, this search stops at the first interface holding any
        // site-local address.
        try {
            NetworkInterface iface = null;
            NetworkInterface loopback = null;

            Enumeration nen = NetworkInterface.getNetworkInterfaces();
            outer: while (nen.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nen.nextElement();

                Enumeration ien = ni.getInetAddresses();
                while (ien.hasMoreElements()) {
                    InetAddress ip = (InetAddress) ien.nextElement();
                    if (ip.isSiteLocalAddress()) {
                        iface = ni;
                        break outer;
                    } else if (ip.isLoopbackAddress()) {
                        // maybe we'll find a real address for this interface
                        loopback = ni;
                    } else if (iface == null) {
                        // first "real" interface we find,
                        // but use a local one if we find it right away
                        iface = ni;
                    }
                }
            }

            // A loopback interface is returned only when no other interface qualified.
            if (iface == null)
                iface = loopback;

            return iface;
        } catch (SocketException se) {
            return null;
        }
    }

}
