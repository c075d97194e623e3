/*
 * Configures the JavaBeans Activation Framework so MIME types resolve to this package's content
 * handler or to Bouncy Castle S/MIME handlers. A single call to init installs an instance of this
 * class as the DataHandler factory, adds mailcap entries to the default MailcapCommandMap, and
 * sets that map back as the default. A static flag makes repeated calls return early once a full
 * pass has finished.
 */
package com.wm.net.mime;

import javax.activation.DataContentHandler;
import javax.activation.DataContentHandlerFactory;
import javax.activation.DataHandler;
import javax.activation.MailcapCommandMap;

/**
 * Installs itself as the DataHandler's content handler factory and registers
 * the package's content handlers in the default mailcap command map.
 */
public class DataContentHandlerFactory_WM implements DataContentHandlerFactory {

    /**
     * Set only after every mailcap entry is added, so if any step throws, the next init call
     * repeats the whole registration.
     */
    private static boolean isInitialized = false;

    public static void init() {
        if (isInitialized)
            return;
        try {
            // Catching the Error lets mailcap registration go on when a factory is already
            // installed, and the earlier factory stays in effect.
            DataHandler.setDataContentHandlerFactory(
                    new DataContentHandlerFactory_WM());
        } catch (Error err) { // DCH Factory can be set only once.
        }

        // The cast requires the default map to be a MailcapCommandMap; any other CommandMap throws
        // ClassCastException here, before the flag is set.
        MailcapCommandMap mccm =
                (MailcapCommandMap) MailcapCommandMap.getDefaultCommandMap();

        // Wildcard subtypes send every subtype of these families to DataContentHandler_WM unless a
        // more specific entry matches.
        mccm.addMailcap("text/*;;   x-java-content-handler="
                    + "com.wm.net.mime.DataContentHandler_WM");
        mccm.addMailcap("text/plain;;   x-java-content-handler="
                    + "com.wm.net.mime.DataContentHandler_WM");

        mccm.addMailcap("application/*;;   x-java-content-handler="
                    + "com.wm.net.mime.DataContentHandler_WM");
        mccm.addMailcap("audio/*;;   x-java-content-handler="
                    + "com.wm.net.mime.DataContentHandler_WM");
        mccm.addMailcap("chemical/*;;   x-java-content-handler="
                    + "com.wm.net.mime.DataContentHandler_WM");
        mccm.addMailcap("image/*;;   x-java-content-handler="
                    + "com.wm.net.mime.DataContentHandler_WM");
        mccm.addMailcap("video/*;;   x-java-content-handler="
                    + "com.wm.net.mime.DataContentHandler_WM");
        mccm.addMailcap("x-conference/*;;   x-java-content-handler="
                    + "com.wm.net.mime.DataContentHandler_WM");
        mccm.addMailcap("x-world/*;;   x-java-content-handler="
                    + "com.wm.net.mime.DataContentHandler_WM");

        mccm.addMailcap("message/*;;   x-java-content-handler="
                    + "com.wm.net.mime.DataContentHandler_WM");
        mccm.addMailcap("multipart/*;; x-java-content-handler="
                    + "com.wm.net.mime.DataContentHandler_WM");
        mccm.addMailcap("Multipart/*;; x-java-content-handler="
                    + "com.wm.net.mime.DataContentHandler_WM");

        //bc contribution starts
        mccm.addMailcap("multipart/signed;;               x-java-content-handler=org.bouncycastle.mail.smime.handlers.multipart_signed");
        // Both the x- prefixed and unprefixed PKCS names are registered, so either spelling in a
        // header finds the same handler.
        mccm.addMailcap("application/x-pkcs7-signature;;  x-java-content-handler=org.bouncycastle.mail.smime.handlers.x_pkcs7_signature");
        mccm.addMailcap("application/x-pkcs7-mime;;       x-java-content-handler=org.bouncycastle.mail.smime.handlers.pkcs7_mime");
        mccm.addMailcap("application/x-pkcs10;;           x-java-content-handler=com.wm.net.mime.Pkcs10ContentHandler");

        mccm.addMailcap("application/pkcs7-signature;;    x-java-content-handler=org.bouncycastle.mail.smime.handlers.pkcs7_signature");
        mccm.addMailcap("application/pkcs7-mime;;         x-java-content-handler=org.bouncycastle.mail.smime.handlers.pkcs7_mime");
        mccm.addMailcap("application/pkcs10;;             x-java-content-handler=com.wm.net.mime.Pkcs10ContentHandler");
        //bc contribution ends

        MailcapCommandMap.setDefaultCommandMap(mccm);

        isInitialized = true;
    }

    // Only multipart/mixed is handled here; other types go through the mailcap entries.
    @Override
    public DataContentHandler createDataContentHandler(String mimeType) {
        // The comparison ignores case, so Multipart/Mixed also matches; a null mimeType throws
        // NullPointerException.
        if (mimeType.equalsIgnoreCase("multipart/mixed"))
            return(new DataContentHandler_WM());
        return(null);
    }
}
