package com.wm.app.b2b.server;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.util.JournalLogger;
import com.wm.util.i18n.MessageFormatter;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility to fetch and format message using given key from client bundle
 * and arguments.
 *
 */
public final class ClientMessageFactory {

    /**
     * Static helpers only; no instances.
     */
    private ClientMessageFactory() {
    }

    /**
     * Gets the message via locale and exception code from client bundle and formats
     * using given arguments.
     *
     * @param key
     *            The exception code for a resource bundle key
     * @param bundleClass
     *            The name of the client resource bundle
     * @param args
     *            to replace the parameter of message
     * @return Formatted message if found in resource bundle, otherwise exception code
     */
    public static String formatMessage(int key, String bundleClass, Object... args) {
        String msg = getMessage(key, bundleClass);
        // With null args the text is returned unformatted. With args, MessageFormat applies, so
        // single quotes act as escapes and apostrophes must be doubled.
        if (args == null) {
            return msg;
        }
        MessageFormat format = new MessageFormat(msg);
        StringBuffer formattedMsg = new StringBuffer();
        format.format(args, formattedMsg, null);
        return formattedMsg.toString();
    }

    /**
     * Gets the message using key
     * @param key
     *            The exception code for a resource bundle key
     * @param bundleClass
     *            The name of the client resource bundle
     * @return formatted message
     */
    public static String formatMessage(int key, String bundleClass) {
        // Formats through MessageFormatter rather than MessageFormat, with no arguments.
        return MessageFormatter.format(getMessage(key, bundleClass));
    }

    /**
     * Retrieve the message for a given key from client bundle
     * @param key
     *            The exception code for a resource bundle key
     * @param bundleClass
     *            The name of the client resource bundle
     * @return message
     */
    private static String getMessage(int key, String bundleClass) {
        String msg;
        try {
            // bundle keys are prefixed with 62
            msg = ResourceBundle.getBundle(bundleClass, Locale.getDefault())
                            .getString("62." + String.valueOf(key));
        } catch (MissingResourceException mre) {
            // A missing key never throws. The key itself is returned as text, e.g. "105", and a
            // warning is logged.
            msg = String.valueOf(key);
            // key was not found in the bundle
            JournalLogger.logWarning(Integer.parseInt(ClientExceptionBundle.RESOURCE_STRING_NOT_FOUND),
                            62, key, mre);
        }
        return msg;
    }   

     /**
     * Retrieves the exception message from the client exception bundle for the given parameters.
     * @param code The exception code.
     * @param args
     *            to replace the parameter of message
     * @return The exception message.
     */
    public static String getMessage(int code, Object... args) {
        
        ResourceBundle bundle = ServiceException.getClientExceptionBundle();
        // Unlike the private lookup, no "62." prefix is added and there is no fallback, so a
        // missing code throws MissingResourceException. A call with no varargs passes an empty
        // array, not null, so formatting still runs.
        String message = bundle.getString(Integer.toString(code));
        
        if (args != null)
        {
            MessageFormat mf = new MessageFormat(message);
            message = mf.format(args);
        }
        return message;
    }
}
