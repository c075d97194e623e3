package com.wm.net.resources;

/**
 * The English texts of ServerListenerExceptionBundle.
 */
public class ServerListenerExceptionBundle_en extends ServerListenerExceptionBundle {
}
