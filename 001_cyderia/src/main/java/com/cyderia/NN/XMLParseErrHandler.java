/*
 * Logs each SAX parser warning, error and fatal error through Logger, prefixed by its severity,
 * without rethrowing any of them.
 */
package com.cyderia.NN;

import com.cyderia.utils.Logger;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler for errors encountered while parsing of XML
 * 
 */
class XMLParseErrHandler extends DefaultHandler	{
	public void warning(SAXParseException exception) throws SAXException {
		Logger.log("XMLParseErrHandler WARNING: " + exception.getMessage());
	}

	public void error(SAXParseException exception) throws SAXException {
		Logger.log("XMLParseErrHandler ERROR: " + exception.getMessage());
	}

	/**
	 * Unlike DefaultHandler's version, which throws the exception, this one only logs it.
	 */
	public void fatalError(SAXParseException exception) throws SAXException {
		Logger.log("XMLParseErrHandler FATAL ERROR: " + exception.getMessage());
	}
}
