/*
 * Parses XML from a string, a byte array or an input stream, feeding SAX events into a
 * caller-supplied DefaultHandler that collects the results. Each call builds a fresh parser,
 * installs a resolver that answers every external entity with empty content, then parses. All
 * three methods are static synchronized, so only one parse runs at a time across the process.
 * Parse and I/O failures are printed and swallowed, so callers get no exception and must inspect
 * the handler for partial or missing results.
 */
package com.seldenia.mmhatchforimg6486.net.analysis;

import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Analysis {
	public static synchronized void parser(DefaultHandler handler, String str) {

		// A null str throws NullPointerException here, before the try block, so it reaches the
		// caller.
		StringReader stringReader = new StringReader(str);
		InputSource inputSource = new InputSource(stringReader);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// Must be installed before parse, because the resolver is consulted only while
			// entities are resolved during parsing.
			blockExternalEntities(reader);
			reader.setContentHandler(handler);
			reader.parse(inputSource);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static synchronized void parser(DefaultHandler handler,
			byte[] bytestr) {
		ByteArrayInputStream byteArrayInputStream = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// With namespace awareness on, the parser fills localName, which is the parameter the
			// handlers match element names on.
			factory.setNamespaceAware(true);// as Android's parser: localName carries the name
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			blockExternalEntities(reader);
			reader.setContentHandler(handler);
			byteArrayInputStream = new ByteArrayInputStream(bytestr);
			InputSource inputSource = new InputSource(byteArrayInputStream);
			reader.parse(inputSource);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after both success and failure; closing a ByteArrayInputStream releases
			// nothing, so this only tidies up.
			if (byteArrayInputStream != null) {
				try {
					byteArrayInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static synchronized void parser(DefaultHandler handler,
			InputStream inputStream) {

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			blockExternalEntities(reader);
			reader.setContentHandler(handler);
			InputSource inputSource = new InputSource(inputStream);
			reader.parse(inputSource);
			// Reached only when parsing succeeds; if an exception is thrown, the stream is left
			// for the caller to close.
			inputStream.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// external entities resolve to empty content instead of being fetched
	private static void blockExternalEntities(XMLReader reader) {
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
	}
}
