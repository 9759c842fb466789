package com.cyderia.NN;

import com.cyderia.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * <font face="Arial, Helvetica, sans-serif" size="3"> The class
 *             SNNS2NNDEFParser which is implemented below is a direct
 *             implementation of XMLReader, passed as argument to SAXSource when
 *             performing the transformation. </font>
 * 
 */
class SNNS2NNDEFParser implements XMLReader {

	/**
	 * Must be set through setContentHandler before parse(InputSource) runs, because parse uses it
	 * with no null check. When SAXSource hands this reader to a Transformer, the Transformer sets
	 * it.
	 */
	private ContentHandler handler;

	private BufferedReader bufReader;

	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Reads the SNNS net
	 * file from the character stream of the input source and reports the
	 * resulting NNDEF document to the content handler: the network
	 * properties (name, description, creation date, author, input and output
	 * lists) followed by all the layers obtained from SNNS2NNDefUtils. </font>
	 * 
	 * @param input
	 *            input source where to read the document
	 * @exception IOException
	 *                IO errors during parsing
	 * @exception SAXException
	 *                parsing errors
	 */
	public void parse(InputSource input) throws IOException, SAXException {

		// read from the file and save the read data
		Reader reader = input.getCharacterStream();
		// Only the character stream of the InputSource is read; its byte stream and system id are
		// not used.
		bufReader = new BufferedReader(reader);
		
		// Must run before startDocument and before the SNNS2NNDefUtils getters below, because they
		// work on the content saved here.
		SNNS2NNDefUtils.fillNetFContent(bufReader);	
	
		handler.startDocument();
		Logger.log("Document just started");

		
		Attributes attrs   = SNNS2NNDefUtils.getNNDefAttrib();
		handler.startElement("", "NNDEF", "NNDEF", attrs);
		
		NetworkProperties properties = null;
		
		// Any exception from getNetProp ends the parse, with its message and cause.
		try { 
			properties = SNNS2NNDefUtils.getNetProp(); 
		}	
		catch (Exception e) {
			throw new SAXException("Exception while getting net "+
			                   "properties " + e.getMessage(), e);
		}

		attrs = SNNS2NNDefUtils.getNetworkAttrib (properties);
		// Inside Network the children are written in a fixed order: Name, Description, CreatedOn,
		// Author, InputList, OutputList.
		handler.startElement ("","Network","Network",attrs); 

		                    setNoAttribElement("Name",properties.getName());		
		Logger.log ("Network name: " + properties.getName());
		
		                    setNoAttribElement("Description",properties.getDescription());		
		Logger.log ("Network desc.: " + properties.getDescription());
		
		setNoAttribElement("CreatedOn",properties.getDateCreatedStr());		
		Logger.log ("Network creation date: " + 
		                    properties.getDateCreatedStr());

		attrs = new AttributesImpl ();
		handler.startElement ("","Author","Author",attrs);
		
		setNoAttribElement("Name",properties.getAuthorName());
		
		// Written inline rather than through setNoAttribElement because Contact carries a Type
		// attribute.
		String contact = properties.getAuthorContact();		
		AttributesImpl contactAtts = new AttributesImpl();
		contactAtts.addAttribute("","Type","Type","string",
		                          properties.getAuthorContactTypeStr());
		handler.startElement ("","Contact","Contact",contactAtts);
		// A null contact string throws NullPointerException from toCharArray.
		handler.characters( contact.toCharArray(),0, contact.length());
		handler.endElement ("","Contact","Contact");
		
		handler.endElement ("","Author","Author");

		Logger.log ("Before adding input list");
		addInputList(properties);
		Logger.log ("After adding input list");
		
		addOutputList(properties);
		Logger.log ("After adding output list");
		
		handler.endElement ("","Network","Network");
	
		// Layers are children of NNDEF, so they are written as siblings after Network has been
		// closed.
		ArrayList layers = SNNS2NNDefUtils.getLayers();
		Logger.log ("After getting layers");
		                 
		// The layer OrderId is 1-based while the log shows the 0-based index, so the first layer
		// gets OrderId 1 and is logged as "Adding layer: 0".
		for (int i=0;i<layers.size();i++) { 
			this.addLayer ( (Layer) layers.get(i),(i+1)); 
			Logger.log("Adding layer: "+i);
		}
		
		Logger.log ("Layers added");
		
		// Closes the NNDEF element opened before Network; every startElement above has a matching
		// endElement.
		handler.endElement   ("","NNDEF","NNDEF");
		handler.endDocument();  
		
		Logger.log ("Document ended");
	} // end of parse

	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Method implemented
	 * from interface XMLReader to set the contenthandler.
	 */
	public void setContentHandler(ContentHandler c) {
		this.handler = c;
	}


	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Method implemented
	 * from interface XMLReader to get the contenthandler.
	 */
	public ContentHandler getContentHandler() {
		return this.handler;
	}



	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Method implemented
	 * from interface XMLReader; the errorhandler is ignored.
	 */
	public void setErrorHandler(ErrorHandler handler) {}

	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Method implemented
	 * from interface XMLReader; there is no errorhandler.
	 */
	public ErrorHandler getErrorHandler() {
		return null;
	}



	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Method implemented
	 * from interface XMLReader; parsing from a systemId does nothing.
	 */
	public void parse(String systemId) throws IOException, SAXException {}

	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Method implemented
	 * from interface XMLReader; there is no DTDHandler.
	 */
	public DTDHandler getDTDHandler() {
		return null;
	}

	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Method implemented
	 * from interface XMLReader; there is no EntityResolver.
	 */
	public EntityResolver getEntityResolver() {
		return null;
	}

	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Method implemented
	 * from interface XMLReader; the EntityResolver is ignored.
	 */
	public void setEntityResolver(EntityResolver resolver) {}

	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Method implemented
	 * from interface XMLReader; the DTDHandler is ignored.
	 */
	public void setDTDHandler(DTDHandler handler) {}


	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Method implemented
	 * from interface XMLReader; no property is supported.
	 */
	public Object getProperty(String name) {
		return null;
	}

	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Method implemented
	 * from interface XMLReader; properties are ignored.
	 */
	public void setProperty(String name, Object value) {}


	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Method implemented
	 * from interface XMLReader; features are ignored.
	 */
	public void setFeature(String name, boolean value) {}

	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> Method implemented
	 * from interface XMLReader; no feature is ever set.
	 */
	public boolean getFeature(String name) {
		return false;
	}

	

	// API specific helper methods

	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> The method which
	 * follows is used to set elements without attributes. It is specific to
	 * this parser implementation. </font>
	 * 
	 * @param elementName
	 *            tag
	 * @param value
	 *            data
	 */
	private void setNoAttribElement(String elementName, String value)
			throws SAXException {

		// SAX expects an empty Attributes object rather than null when an element has no
		// attributes.
		AttributesImpl atts_ = new AttributesImpl();
		handler.startElement("", elementName, elementName, atts_);
		// The whole string is reported in one characters call; a null value throws
		// NullPointerException from toCharArray.
		handler.characters(value.toCharArray(), 0, value.length());
		handler.endElement("", elementName, elementName);
	} // end of setNoAttribElement
	

	
	
	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3">
	 *              The method addInputList is implemented below. 
	 *              With each input only three parameters are extracted: 
	 *              name, scaleBy and  scaleOffset. 
	 *              </font>
	 */
	private void addInputList(NetworkProperties properties_)
			throws SAXException {

		AttributesImpl atts_ = new AttributesImpl();

		handler.startElement("", "InputList", "InputList", atts_);

		ArrayList input_list = properties_.getInputList();

		// An empty list still produces an empty InputList element. OrderId is the 1-based position
		// in the list.
		for (int i = 0; i < input_list.size(); i++) {

			InputField field_ = (InputField) input_list.get(i);

			String name_ = field_.getName();
			double scaleBy_ = field_.getScaleBy();
			double scaleOffset_ = field_.getScaleOffset();

			AttributesImpl fieldAtts_ = new AttributesImpl();
			fieldAtts_.addAttribute("", "OrderId", "OrderId", "int", Integer
					.toString(i + 1));
			fieldAtts_.addAttribute("", "Name", "Name", "string", name_);
			// Double.toString switches to scientific notation below 10^-3, so 0.5 becomes "0.5"
			// but 0.0001 becomes "1.0E-4".
			fieldAtts_.addAttribute("", "ScaleBy", "ScaleBy", "double",
					Double.toString(scaleBy_));
			fieldAtts_.addAttribute("", "ScaleOffset", "ScaleOffset", "double",
					Double.toString(scaleOffset_));

			handler.startElement("", "Input", "Input", fieldAtts_);
			handler.endElement("", "Input", "Input");
		}

		handler.endElement("", "InputList", "InputList");

	} // end of addInputList()

	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> The method
	 *              addOutputList is implemented below. With each output only
	 *              three parameters are extracted : name, rescaleBy, and
	 *              scaleOffset and outputs them. </font>
	 */
	private void addOutputList(NetworkProperties properties_)
			throws SAXException {

		AttributesImpl atts_ = new AttributesImpl();

		handler.startElement("", "OutputList", "OutputList", atts_);

		// An empty list still produces an empty OutputList element. OrderId is the 1-based
		// position in the list.
		ArrayList output_list = properties_.getOutputList();

		for (int i = 0; i < output_list.size(); i++) {

			OutputField field_ = (OutputField) output_list.get(i);

			String name_ = field_.getName();
			double rescaleBy_ = field_.getRescaleBy();
			double scaleOffset_ = field_.getScaleOffset();

			AttributesImpl fieldAtts_ = new AttributesImpl();
			fieldAtts_.addAttribute("", "OrderId", "OrderId", "int", Integer
					.toString(i + 1));
			fieldAtts_.addAttribute("", "Name", "Name", "string", name_);
			fieldAtts_.addAttribute("", "RescaleBy", "RescaleBy", "double",
					Double.toString(rescaleBy_));
			fieldAtts_.addAttribute("", "ScaleOffset", "ScaleOffset", "double",
					Double.toString(scaleOffset_));

			handler.startElement("", "Output", "Output", fieldAtts_);
			handler.endElement("", "Output", "Output");

		}

		handler.endElement("", "OutputList", "OutputList");

	} // end of addOutputList()

	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3"> The method addLayer
	 *              which is implemented below adds the element Layer. The
	 *              activation function is taken from the first neuron of the
	 *              layer and the combination function is always netsum. The
	 *              second parameter received gives the layer its order id;
	 *              with the combination function and activation function set
	 *              as attributes, the begin tag for layer is appended. Next,
	 *              for each neuron in this layer, the method addNeuron is
	 *              called by passing it the current neuron from the neurons
	 *              list and also an int which is obtained from the loop
	 *              counter to specify its order id. </font>
	 */
	private void addLayer(Layer layer_, int order_) throws SAXException {

		// layer's neurons
		ArrayList neurons_ = layer_.getNeurons();

		// TransferFunction comes from neuron 0 only, and the other neurons' ids are never compared
		// with it. A layer with no neurons throws IndexOutOfBoundsException here.
		String act_fun_ = SNNS2NNDefUtils.getActFunName(((Neuron) neurons_
				.get(0)).getTransFunId());

		// combination function is always netsum
		String comb_fun_ = "netsum";

		AttributesImpl atts_ = new AttributesImpl();
		atts_.addAttribute("", "OrderId", "OrderId", "int", Integer
				.toString(order_));
		atts_.addAttribute("", "TransferFunction", "TransferFunction",
				"string", act_fun_);
		atts_.addAttribute("", "CombinationFunction", "CombinationFunction",
				"string", comb_fun_);
		handler.startElement("", "Layer", "Layer", atts_);

		// Neuron OrderId is 1-based within its layer and restarts at 1 for each layer.
		for (int i = 0; i < neurons_.size(); i++)
			addNeuron((Neuron) neurons_.get(i), (i + 1));

		handler.endElement("", "Layer", "Layer");

	} // end of addLayer()

	/**
	 * <font face="Arial, Helvetica, sans-serif" size="3">The
	 *              addNeuron method which is implemented below adds the
	 *              neuron's weights and its bias. The order id received as
	 *              parameter is used as an attribute inside the start tag
	 *              Neuron. The neuron's weights are obtained and iterated. For
	 *              each weight, a tag Weight is added with its position as
	 *              order id. Then after the InputWeights tag is closed, the
	 *              bias is found and added. </font>
	 */
	private void addNeuron(Neuron neuron_, int order_) throws SAXException {

		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "OrderId", "OrderId", "int", Integer
				.toString(order_));

		handler.startElement("", "Neuron", "Neuron", atts);

		// including weights
		AttributesImpl weightsAtts = new AttributesImpl();
		handler.startElement("", "InputWeights", "InputWeights", weightsAtts);

		double[] weights_ = neuron_.getWeights();

		// Each Weight carries its 1-based array index: weights {0.2, -0.7} give OrderId 1 Value
		// 0.2 and OrderId 2 Value -0.7. An empty array leaves InputWeights empty.
		for (int i = 0; i < weights_.length; i++) {

			int order_id = (i + 1);
			double value_ = weights_[i];

			AttributesImpl weightAtts = new AttributesImpl();
			weightAtts.addAttribute("", "OrderId", "OrderId", "int", Integer
					.toString(order_id));
			weightAtts.addAttribute("", "Value", "Value", "double", Double
					.toString(value_));

			handler.startElement("", "Weight", "Weight", weightAtts);
			handler.endElement("", "Weight", "Weight");

		} // end of for(....)

		handler.endElement("", "InputWeights", "InputWeights");

		// including bias
		double bias_ = neuron_.getBias();

		AttributesImpl biasAtts = new AttributesImpl();
		biasAtts.addAttribute("", "Value", "Value", "double", Double
				.toString(bias_));
		// Bias is a sibling of InputWeights inside Neuron and comes after it.
		handler.startElement("", "Bias", "Bias", biasAtts);
		handler.endElement("", "Bias", "Bias");

		handler.endElement("", "Neuron", "Neuron");

	} // end of addNeuron()

} // end of class SNNS2NNDEFParser
