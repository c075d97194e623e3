package com.wm.lang.ns;

/**
 * What makes a document type publishable as an event. A record stub that carries one
 * can be used in a publication service; nothing else is read from it.
 */
public class EventDescription {
}
