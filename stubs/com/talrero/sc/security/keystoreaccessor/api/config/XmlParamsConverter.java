package com.talrero.sc.security.keystoreaccessor.api.config;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the maker's keystore-configuration library (not served by any registry): converts
 * between SecurityConfigParams and its XML form, a root element holding
 * {@code <keystore name location type provider passwordHandle description>} elements with
 * {@code <keyAlias name handle/>} children, and {@code <truststore .../>} elements.
 */
public class XmlParamsConverter {

	private static final String[] ATTRS = {"name", "location", "type", "passwordHandle", "description", "provider"};

	private XmlParamsConverter() {
	}

	/** Reads the stores under the given document or root element. */
	public static SecurityConfigParams configFromXml(Node node) {
		SecurityConfigParams params = new SecurityConfigParams();
		Node root = node instanceof Document ? ((Document) node).getDocumentElement() : node;
		NodeList children = root == null ? null : root.getChildNodes();
		for (int i = 0; children != null && i < children.getLength(); i++) {
			if (!(children.item(i) instanceof Element)) {
				continue;
			}
			Element e = (Element) children.item(i);
			String[] v = new String[ATTRS.length];
			for (int j = 0; j < v.length; j++) {
				v[j] = e.hasAttribute(ATTRS[j]) ? e.getAttribute(ATTRS[j]) : null;
			}
			if ("keystore".equals(e.getTagName())) {
				KeyStoreConfig ks = new KeyStoreConfig(v[0], v[1], v[2], v[3], v[4], v[5], null, null);
				NodeList aliases = e.getElementsByTagName("keyAlias");
				for (int j = 0; j < aliases.getLength(); j++) {
					Element a = (Element) aliases.item(j);
					ks.addAliasHandle(a.getAttribute("name"), a.getAttribute("handle"));
				}
				params.addKeyStoreConfig(v[0], ks);
			} else if ("truststore".equals(e.getTagName())) {
				params.addTrustStoreConfig(v[0], new TrustStoreConfig(v[0], v[1], v[2], v[3], v[4], v[5], null, null));
			}
		}
		return params;
	}

	/** Writes the stores into a new document with the given root element. */
	public static Document configToXml(SecurityConfigParams params, String rootName) {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		Element root = doc.createElement(rootName);
		doc.appendChild(root);
		for (KeyStoreConfig ks : params.getKeyStoreConfigs().values()) {
			Element e = store(doc, root, "keystore", ks);
			for (String alias : ks.getKeyAliasNames()) {
				Element a = doc.createElement("keyAlias");
				a.setAttribute("name", alias);
				a.setAttribute("handle", ks.lookupAliasHandle(alias));
				e.appendChild(a);
			}
		}
		for (TrustStoreConfig ts : params.getTrustStoreConfigs().values()) {
			store(doc, root, "truststore", ts);
		}
		return doc;
	}

	private static Element store(Document doc, Element root, String tag, TrustStoreConfig c) {
		Element e = doc.createElement(tag);
		String[] v = {c.getName(), c.getLocation(), c.getType(), c.getPasswordHandle(), c.getDescription(),
				c.getKeyStoreProviderName()};
		for (int j = 0; j < v.length; j++) {
			if (v[j] != null) {
				e.setAttribute(ATTRS[j], v[j]);
			}
		}
		root.appendChild(e);
		return e;
	}
}
