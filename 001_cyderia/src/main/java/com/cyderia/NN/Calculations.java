package com.cyderia.NN;

/**
 * Group of static methods for various calculations
 */
final class Calculations implements Constants {
	/**
	 * Combination function: Netsum
	 * 
	 * @param inputs[] list of inputs
	 * @param weights[] vector of weights to multiply
	 * @param threshold threshold
	 * @return
	 */
	static double combSum(double inputs[], double weights[], double threshold) {
		// The loop runs over the first array's length, so the second must be at least as long;
		// extra entries in the second are ignored. An empty first array yields just the threshold.
		double result=0.0;
		
		for(int i=0; i < inputs.length ; i++)
			result+=inputs[i]*weights[i];
		
		return(result + threshold);
	}
	
	/**
	 * Combination function: NetDist
	 * 
	 * @param inputs[] list of inputs
	 * @param weights[] vector of weights to multiply
	 * @param multiplier multiplier applied to the distance
	 * @return 
	 */
	static double combDist(double inputs[], double weights[], double multiplier) {
		double result=0.0;
		
		for(int i=0; i < inputs.length ; i++) {
			double diff = inputs[i]-weights[i];
			result += diff*diff;
		}
		
		// Euclidean distance. With x={1,2,3} and y={2,5,6} as in main, the squares are 1+9+9=19
		// and the distance is about 4.359.
		result = Math.sqrt(result);
		
		// The distance is scaled, not offset; Neuron passes its bias here.
		return(result * multiplier);
	}

	/**
	 * Combination function: Compet (Return id of the winner neuron for each layer)
	 * 
	 * @param inputs[] list of inputs
	 * @param weights[] vector of weights to multiply
	 * @return 
	 */
	static int combCompete(double inputs[], double weights[]) {
		// Reads index 0 before the loop, so an empty array throws. Ties keep the lowest index
		// because the comparison is strict.
		double maxval=inputs[0]*weights[0];
		int maxid=0;

		// The bound is the second array's length, so the first must be at least as long.
		for(int i=1; i < weights.length ; i++) {
			if(inputs[i]*weights[i] > maxval) {
				maxval=inputs[i]*weights[i];
				maxid=i;
			}
		}

		return(maxid);
	}
	
/* ++++++++++++++++++++++++++++++++ Transfer Functions ++++++++++++++++++++++++++++++++++++++++++ */

	/**
	 * Transfer function: Hard-limit
	 * 
	 * @param value double value
	 * @return 
	 */
	static double hardlim(double value) {
		// Zero counts as non-negative and maps to 1.0; hardlims does the same.
		if(value < 0.0)
			return(0.0);
		return(1.0);
	}	

	/**
	 * Transfer function: Signum function
	 * 
	 * @param value double value
	 * @return 
	 */
	static double hardlims(double value) {
		if(value < 0.0)
			return(-1.0);
		return(1.0);
	}

	/**
	 * Transfer function: Saturating linear 
	 * 
	 * @param value double value
	 * @return 
	 */
	static double satlin(double value) {
		if(value < 0.0)
			return(0.0);
		if(value < 1.0)
			return(value);
		return(1.0);
	}

	/**
	 * Transfer function: Symmetric Saturating linear
	 * 
	 * @param value double value
	 * @return 
	 */
	static double satlins(double value) {
		if(value < -1.0)
			return(-1.0);
		if(value < 1.0)
			return(value);
		return(1.0);
	}

	/**
	 * Transfer function: Linear 
	 * 
	 * @param value double value
	 * @return 
	 */
	static double purelin(double value) {
		return(value);
	}

	/**
	 * Transfer function: Logistic  (Sigmoid function)
	 * 
	 * @param value double value
	 * @return 
	 */
	static double logsig(double value) {
		// Clamping keeps Math.exp finite, since exp of a value above about 709 overflows to
		// infinity.
		if(value > 700)
			value=700.0;
		if(value < -700)
			value=-700.0;
		return(1.0/(1.0+Math.exp(-value)));
	}

	/**
	 * Transfer function: Hyperbolic Tangent
	 * 
	 * @param value double value
	 * @return 
	 */
	static double tansig(double value) {
		if(value > 700)
			value=700.0;
		if(value < -700)
			value=-700.0;
		// Without the clamp, both terms could become infinity and infinity/infinity would give
		// NaN.
		double val1 = Math.exp(value);
		double val2 = Math.exp(-value);
			
		return((val1-val2)/(val1+val2));
	}

	/**
	 * Transfer function: Radial Basis
	 * 
	 * @param value double value
	 * @return 
	 */
	static double radbas(double value) {
		// 26.475 squared is about 700.9, so the exponent stays near the -700 bound used by logsig
		// and tansig.
		if(value > 26.475)
			value=26.475;
		if(value < -26.475)
			value=-26.475;

		return(Math.exp(-value*value));
	}	
			
/* ++++++++++++++++++++++++++++++++ Main static methods ++++++++++++++++++++++++++++++++++++++++++ */	
	
	/**
	 * Multiply two vectors and return the sum of the product
	 * 
	 * @param vector1[] vector 1
	 * @param vector2[] vector 2
	 * @return 
	 */
	static double multVectors(double vector1[], double vector2[]) {
		double result=0.0;

		// Unlike combSum, unequal lengths are rejected here instead of reading only a prefix.
		if(vector1.length != vector2.length)
			throw new RuntimeException("Multiplied vectors cannot have different size");
		
		for(int i=0; i<vector1.length; i++)
			result+=vector1[i]*vector2[i];

		return(result);
	}

	/**
	 * Return Combination Function ID from name
	 * 
	 * @param combName name of combination function
	 * @return 
	 */
	static int getCombFunId(String combName) {
		// Matching ignores case. A null name throws.
		if(combName.equalsIgnoreCase("netsum"))
			return(COMB_FUNCTION_SUM);
		if(combName.equalsIgnoreCase("netprod"))
			return(COMB_FUNCTION_DIST);
		if(combName.equalsIgnoreCase("compet"))
			return(COMB_FUNCTION_COMPET);
		
		// Any unrecognized name falls back to the sum function.
		return(COMB_FUNCTION_SUM);
	}	
	
	/**
	 * Return Transfer Function ID from name
	 * 
	 * @param funName name of transfer function
	 * @return 
	 */
	static int getTrFunId(String funName) {
		if(funName.equalsIgnoreCase("hardlim"))
			return(TRANS_FUNCTION_HARDLIM);
		if(funName.equalsIgnoreCase("hardlims"))
			return(TRANS_FUNCTION_HARDLIMS);
		if(funName.equalsIgnoreCase("satlin"))
			return(TRANS_FUNCTION_SATLIN);
		if(funName.equalsIgnoreCase("satlins"))
			return(TRANS_FUNCTION_SATLINS);
		if(funName.equalsIgnoreCase("purelin"))
			return(TRANS_FUNCTION_PURELIN);
		if(funName.equalsIgnoreCase("logsig"))
			return(TRANS_FUNCTION_LOGSIG);
		if(funName.equalsIgnoreCase("tansig"))
			return(TRANS_FUNCTION_TANSIG);
		if(funName.equalsIgnoreCase("radbas"))
			return(TRANS_FUNCTION_RADBAS);
		
		// Any unrecognized name falls back to logsig.
		return(TRANS_FUNCTION_LOGSIG);
	}
	
	/* For testing purposes */
	public static void main(String[] args) {
		System.out.println("Starting...");
		// Expected output: about 4.359 for the distance and about 0.731 for logsig(1).
		double x[] = {1.0,2.0,3.0};
		double y[] = {2.0,5.0,6.0};
		System.out.println("Comb dist: " + combDist(x,y,1.0));
		System.out.println("Logsig(1) is: " + logsig(1.0));
	}	
}
