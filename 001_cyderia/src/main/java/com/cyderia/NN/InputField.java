package com.cyderia.NN;

import com.cyderia.utils.Logger;

import java.util.Iterator;
import java.util.Map;

/**
 * Class for input field
 */
class InputField {
	/* Name for field */
	private String name;

	/* Offset used for scaling */
	private double scaleOffset;
	
	/* Range used for scaling */
	private double scaleBy;
	
	/* Options for field (if any) */
	private Map optionsMap;

	/**
	 * Constructor for field that has options
	 * 
	 * @param name name for field
	 * @param scaleOffset Offset used for scaling
	 * @param scaleBy Range used for scaling
	 * @param optionsMap options for field (as map <name for user, value for program>)
	 */
	public InputField(String name, double scaleOffset, double scaleBy, Map optionsMap) {
		this.name = name;
		this.scaleOffset = scaleOffset;
		this.scaleBy = scaleBy;
		this.optionsMap = optionsMap;
	}

	/**
	 * Constructor for field that hasn't options
	 * 
	 * @param name name for field
	 * @param scaleOffset Offset used for scaling
	 * @param scaleBy Range used for scaling
	 */
	public InputField(String name, double scaleOffset, double scaleBy) {
		// The options map stays null, so hasOptions is false and isCorrect checks numeric input.
		this.name = name;
		this.scaleOffset = scaleOffset;
		this.scaleBy = scaleBy;
	}

	/**
	 * Get translation (network value) of actual value. Return empty string if map is empty or value not found
	 */
	public String getTransByActual(String actualValue) {
		// A null map and a missing key both return "", so callers cannot tell them apart by the
		// result.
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

		// Linear reverse lookup. With duplicate values, the first key in the map's iteration order
		// wins. Keys and values must be Strings, and a null value throws on equals.
		Iterator keys = optionsMap.keySet().iterator();
		while(keys.hasNext()) {
			String key = (String)keys.next();
			if(((String)optionsMap.get(key)).equals(transValue))
				return(key);
		}
		
		return("");
	}

	/**
	 * Check if the value is correct: if has no options, check on number validity
	 */
	public boolean isCorrect(String value) {
		if(hasOptions()) {
			if(getOptions().containsKey(value))
				return(true);
			else
				return(false);
		} else {
			try {
				// Double.valueOf accepts "NaN", which is rejected here; "Infinity" passes. A null
				// value throws, and that is not caught.
				if(!(Double.valueOf(value)).isNaN())
					return(true);
				else
					return(false);
			} catch (NumberFormatException e) {
				return(false);
			}
		}
		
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
	 * Do field have options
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
	public double getScaleBy() {
		return(scaleBy);
	}
	
	/**
	 * Scale input to (0 - 1) scale
	 * 
	 * @return scaled value 
	 */
	public double scale(double input) {
		// Example: offset 10, scaleBy 40, input 30 gives 0.5. A scaleBy of 0 gives infinity or
		// NaN.
		return((input - scaleOffset) / scaleBy);
	}
	
}
