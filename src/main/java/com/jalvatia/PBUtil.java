package com.jalvatia;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PBUtil {

	/**
	 * Parses an XML reply; null when it is not XML.
	 */
	public static Document buildDocument(String xml) {
		// A null xml throws inside the try and, like malformed text, yields null.
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			PBLog.e("PBUtil", "buildDocument exception: " + e.toString());
			return null;
		}
	}

	/**
	 * The trimmed text of the first node in the list, or null when there is none.
	 */
	public static String getNodeTrimValue(NodeList nodeList) {
		if (nodeList == null || nodeList.getLength() == 0) {
			return null;
		}
		Node node = nodeList.item(0);
		// getTextContent joins the text of all descendants, so nested elements are flattened into
		// one string.
		String value = node.getTextContent();
		return value != null ? value.trim() : null;
	}

	public static String SHA256(String text) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] hash = md.digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		// Each byte becomes two lowercase hex digits, negative ones included (-1 gives "ff"), so a
		// SHA-256 hash yields 64 characters.
		for (byte b : hash) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
