package com.wm.util.coder;

/**
 * The XML coder for Values: the same form as {@link IDataXMLCoder}, whose documents are Values.
 */
public class XMLCoder extends IDataXMLCoder {
}
