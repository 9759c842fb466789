package com.cyderia.NN;

import com.cyderia.utils.Logger;

import java.util.Iterator;
import java.util.Map;

/**
 * Class for output field
 */
class OutputField {
	/* Name for field */
	private String name;

	/* Offset used for re-scaling */
	private double scaleOffset;
	
	/* Range used for re-scaling */
	private double rescaleBy;
	
	/* Options for field (if any) */
	private Map optionsMap = null;
	
	/**
	 * Constructor for field that has options
	 * 
	 * @param name name for field
	 * @param scaleOffset Offset used for scaling
	 * @param rescaleBy Range used for scaling
	 * @param optionsMap options for field (as map <name for user, value for program>)
	 */
	public OutputField(String name, double scaleOffset, double rescaleBy, Map optionsMap) {
		this.name = name;
		this.scaleOffset = scaleOffset;
		this.rescaleBy = rescaleBy;
		this.optionsMap = optionsMap;
	}

	/**
	 * Constructor for field that hasn't options
	 * 
	 * @param name name for field
	 * @param scaleOffset Offset used for scaling
	 * @param rescaleBy Range used for scaling
	 */
	public OutputField(String name, double scaleOffset, double rescaleBy) {
		// The options map stays null, so hasOptions is false.
		this.name = name;
		this.scaleOffset = scaleOffset;
		this.rescaleBy = rescaleBy;
	}

	/**
	 * Get translation (network value) of actual value. Return empty string if map is empty or value not found
	 */
	public String getTransByActual(String actualValue) {
		// A null map and a missing key both return "". The warning text matches InputField's.
		if(optionsMap == null) {
			Logger.log("Warning: Empty map in InOutOptionField");
			return("");
		}
		if(!optionsMap.containsKey(actualValue))
			return("");

		return((String)optionsMap.get(actualValue));
	}

	/**
	 * Get actual value from net value. Return empty string if none found
	 */
	public String getActualByTrans(String transValue) {
		if(optionsMap == null) {
			Logger.log("Warning: Empty map in InOutOptionField");
			return("");
		}

		// Linear reverse lookup. With duplicate values, the first key in iteration order wins, and
		// a null value throws on equals.
		Iterator keys = optionsMap.keySet().iterator();
		while(keys.hasNext()) {
			String key = (String)keys.next();
			if(((String)optionsMap.get(key)).equals(transValue))
				return(key);
		}
		
		return("");
	}

	/**
	 * Get options map
	 * 
	 * @return map containing options
	 */
	public Map getOptions() {
		return(optionsMap);
	}

	/**
	 * Does field have options
	 * 
	 * @return true or false 
	 */
	public boolean hasOptions() {
		if(optionsMap == null)
			return(false);

		return(true);
	}	

	/**
	 * Get name of field
	 * 
	 * @return name of field 
	 */
	public String getName() {
		return(name);
	}	
	
	/**
	 * Get offset for scaling
	 * 
	 * @return offset 
	 */
	public double getScaleOffset() {
		return(scaleOffset);
	}

	/**
	 * Get range for scaling
	 * 
	 * @return range 
	 */
	public double getRescaleBy() {
		return(rescaleBy);
	}

	/**
	 * ReScale output from (0 - 1) scale to original scale
	 * 
	 * @return rescaled value 
	 */
	public double rescale(double input) {
		// Inverse of InputField.scale for the same offset and range. Example: rescaleBy 40, offset
		// 10, input 0.5 gives 30.
		return(input * rescaleBy + scaleOffset);
	}

}
