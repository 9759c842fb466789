package com.cyderia.NN;

import com.cyderia.utils.IOUtils;
import com.cyderia.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;

/**
 * <font face="Arial, Helvetica, sans-serif" size="3">This
 *             is the main class that allows conversion from SNNS net file into
 *             a NNDEF XML file. </font>
 * 
 * 
 */
/**
 * <font face="Arial, Helvetica, sans-serif" size="3">The
 *             transform method of the Transformer class is used to do the
 *             transformation. Output properties (DOCTYPE, indentation) are
 *             set on the Transformer, including the DTD system id. The input
 *             is read from the input file name using a reader. The output is
 *             directed to a stream saved in the output file. </font>
 */
public class SNNS2NNDef {
	
	public static void main(String[] args)  {

		// A single "?" argument asks for the usage message.
		if ( (args.length == 1) && (args[0].equals("?")) ) {
			helpMsg();
			// Showing the usage message also ends the program with exit status 1.
			System.exit(1);
		}

		// If the "-log" option is set, we have to print log info
		// and the option is removed from the remaining arguments.
		// Missing file names are asked from the user afterwards.
		if ( needLog(args) ) {
			Logger.setLogging(true);
			Logger.setLogging(true,"SNNS2NNDef.log");
			// removeLogOption may only be called after needLog has found "-log", because it sizes
			// its result for one removed entry.
			args = removeLogOption(args);
		}

		String inputName, outputName; /* Input SNNS file name,
										 Output NNDef file name  */
		String msg;            /* The message that points the user
								  to what field has to be entered */

		// Trying to get input file name
		if (args.length > 0) {
			inputName = args[0];
		}
		else { // Not set yet
			msg = ">>>Please, enter input SNNS file name: ";
			while ( (inputName = IOUtils.getKeybInput(msg)) == null);
		}

		// Trying to get output file name
		if (args.length > 1) {
			outputName = args[1];
		}
		else {
			msg = ">>>Please, enter output NNDef file name: ";
			while ( (outputName = IOUtils.getKeybInput(msg)) == null)
				;
		}
		Logger.log("Input file name is: " + inputName);
		Logger.log("Output file name is: " + outputName);

		// Start to process data
		TransformerFactory factory;
		Transformer transformer;

		File inFile, outFile;

		// Used as the XMLReader of a SAXSource. The Transformer sets its content handler and calls
		// parse(InputSource), which produces the events.
		SNNS2NNDEFParser parser = new SNNS2NNDEFParser();
		  
		try {
			inFile = new File(inputName);
			outFile = new File(outputName);

			factory = TransformerFactory.newInstance();
			transformer = factory.newTransformer();	

			// Adds a DOCTYPE declaration with this system id to the written document.
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,
				"http://www.nndef.example/nndef_v1_0.dtd");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
							
			FileReader reader=new FileReader(inFile);
			BufferedReader buffReader = new BufferedReader(reader);
			// The InputSource wraps the FileReader, and the parser puts its own BufferedReader
			// around that character stream.
			InputSource input = new InputSource(reader);
			transformer.transform
			(   new SAXSource(parser,input),
					new StreamResult(outFile)
			);          
			buffReader.close();
		}
		catch (TransformerConfigurationException e) {
			System.out.println("\n** Transformer Factory error");
			System.out.println("   " + e.getMessage());

			Throwable cause = e;
			// getException returns the wrapped exception when there is one, so its stack trace is
			// printed instead of the wrapper's.
			if (e.getException() != null) cause = e.getException();
			cause.printStackTrace();
		}
		catch (TransformerException e) {
			System.out.println("\n** Transformation error");
			System.out.println("   " + e.getMessage());

			Throwable cause = e;
			if (e.getException() != null) cause = e.getException();
			cause.printStackTrace();
		}
		catch (IOException e) {
			// A missing or unreadable input file ends up here, because FileReader throws
			// FileNotFoundException, an IOException.
			System.out.print("Execution aborted due to IO Exception: ");
			System.out.println(e.getMessage());
		}

	} // end of main()

	private static void helpMsg() {

		System.out.println("Usage: SNNS2NNDef " +	"<SNNS_FILE> <NNDEF_FILE> " +
						   "<-log>");
	}

	private static boolean needLog(String[] args_) {

		for (int i=0; i<args_.length; i++) {
			// The match is case-insensitive and may be at any position, so "-LOG" given as the
			// first argument also counts.
			if ( args_[i].equalsIgnoreCase("-log") ) return true;
		}
		return false;
	}

	private static String[] removeLogOption(String[] args_) {

		int i, j;
		// One shorter than the input, so exactly one "-log" must be present. With none, copying
		// every argument writes past the end and throws ArrayIndexOutOfBoundsException.
		String[] out = new String[ args_.length - 1 ];
		j = 0;
		for (i=0; i<args_.length; i++) {
			if ( !args_[i].equalsIgnoreCase("-log") ) {
				out[j] = args_[i];
				j++;
			}
		} // end of for(...)
		return out;

	} // end of removeLogOption(...)

} // end of SNNS2NNDef
