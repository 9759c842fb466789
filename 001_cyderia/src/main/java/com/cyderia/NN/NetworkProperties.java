package com.cyderia.NN;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Class that represents properties of network
 * 
 */
class NetworkProperties implements Constants {

	/* Thype of network: MLP, RBF etc. */
	private int netType;
	
	/* Number of inputs */
	private int numInputs;

	/* Number of layers */
	private int numLayers;

	/* Number of outputs */
	private int numOutputs;
	
	/* Is network support auto scaling */
	private boolean isAutoScale;
	
	/* Name of network */
	private String name;
	
	/* Description */
	private String description;
	
	/* Date created */
	private Date dateCreated;

	/* Name of author */
	private String authorName;
	
	/* Contact type about author */
	private int authorContactType;

	/* Contact about author */
	private String authorContact;
	
	/**
	 * Both lists stay null until set, so the getters may return null.
	 */
	private ArrayList inputList = null;
	private ArrayList outputList = null;

	/**
	 * Only structural fields are set here; name, description, date and author fields stay null or
	 * 0 until their setters run.
	 */
	public NetworkProperties(int netType, int numInputs, int numLayers, int numOutputs, boolean isAutoScale) {
		this.netType = netType;
		this.numInputs = numInputs;
		this.numLayers = numLayers;
		this.numOutputs = numOutputs;
		this.isAutoScale = isAutoScale;
	}

	/**
	 * Get network type (int)
	 * 
	 * @return network type 
	 */
	public int getNetType() {
		return(netType);
	}
	
	/**
	 * Get network type (String)
	 * 
	 * @return network type 
	 */
	public String getNetTypeStr() {
		// Any type other than RBF, including NETWORK_TYPE_UNKNOWN, reports "MLP".
		switch(netType) {
			case NETWORK_TYPE_MLP:
				return("MLP");
			case NETWORK_TYPE_RBF:
				return("RBF");
			default:
				return("MLP");
		}
	}

	/**
	 * Get number of inputs
	 * 
	 * @return number of inputs 
	 */
	public int getNumInputs() {
		return(numInputs);
	}

	/**
	 * Get number of layers
	 * 
	 * @return number of layers 
	 */
	public int getNumLayers() {
		return(numLayers);
	}

	/**
	 * Get number of outputs
	 * 
	 * @return number of outputs 
	 */
	public int getNumOutputs() {
		return(numOutputs);
	}

	/**
	 * Get support for autoscale
	 * 
	 * @return 
	 */
	public boolean getAutoScale() {
		return(isAutoScale);
	}

	/**
	 * Set name of network
	 * 
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get name of network 
	 * 
	 * @return name 
	 */
	public String getName() {
		return(name);
	}

	/**
	 * Set description of network
	 * 
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get description of network 
	 * 
	 * @return description 
	 */
	public String getDescription() {
		return(description);
	}
	
	/**
	 * Set date when network was created
	 * 
	 */
	public void setDateCreated(Date date) {
		// The Date object itself is stored, so later changes to it by the caller change this
		// value.
		this.dateCreated = date;
	}

	/**
	 * Get date when network was created
	 * 
	 * @return date
	 */
	public Date getDateCreated() {
		return(dateCreated);
	}

	/**
	 * Get date when network was created as string
	 * 
	 * @return date
	 */
	public String getDateCreatedStr() {
		// A new formatter is built per call, so no SimpleDateFormat instance is shared between
		// threads. The date must be set first, or formatting fails on null.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		return(formatter.format(dateCreated));
	}

	/**
	 * Set name of author of the network
	 * 
	 */
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	/**
	 * Get name of network's author
	 * 
	 * @return name of author
	 */
	public String getAuthorName() {
		return(authorName);
	}

	/**
	 * Set type of contact about author
	 * 
	 */
	public void setAuthorContactType(int authorContactType) {
		this.authorContactType = authorContactType;
	}

	/**
	 * Get type of contact about author
	 * 
	 * @return type of contact about the network's author
	 */
	public int getAuthorContactType() {
		return(authorContactType);
	}

	/**
	 * Get type of contact about author as string
	 * 
	 * @return type of contact as string
	 */
	public String getAuthorContactTypeStr() {
		// Any type other than URL, including the unset default 0, reports "E-mail".
		switch(authorContactType) {
			case CONTACT_TYPE_EMAIL:
				return("E-mail");
			case CONTACT_TYPE_URL:
				return("URL");
			default:
				return("E-mail");
		}
	}

	/**
	 * Set contact about author
	 * 
	 */
	public void setAuthorContact(String authorContact) {
		this.authorContact = authorContact;
	}

	/**
	 * Get contact about author
	 * 
	 * @return contact string
	 */
	public String getAuthorContact() {
		return(authorContact);
	}
	
	/**
	 * Set input list
	 * 
	 */
	public void setInputList(ArrayList list) {
		// The caller's list is stored as is; later changes to it are visible here. The same holds
		// for setOutputList.
		this.inputList = list;
	}

	/**
	 * Get Input list
	 * 
	 */
	public ArrayList getInputList() {
		return(inputList);
	}
	
	/**
	 * Set output list
	 * 
	 */
	public void setOutputList(ArrayList list) {
		this.outputList = list;
	}

	/**
	 * Get output list
	 * 
	 */
	public ArrayList getOutputList() {
		return(outputList);
	}
}
