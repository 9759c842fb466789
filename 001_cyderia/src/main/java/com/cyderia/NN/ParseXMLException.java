package com.cyderia.NN;

/**
 * Error class that is thrown when parsing of XML failed
 */

class ParseXMLException extends Exception {
	/**
	 * A checked exception, so callers must catch or declare it.
	 */
	public ParseXMLException() {
		super();
	}
	
	public ParseXMLException(String s) {
		super(s);
	}
}
