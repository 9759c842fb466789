package com.cyderia.NN;

/**
 * Interface with various constants using in the library
 */
interface Constants {
	/* Types of networks */
	public static final int NETWORK_TYPE_UNKNOWN = 0;
	/**
	 * Network type 0 is reported as "MLP" by NetworkProperties.getNetTypeStr.
	 */
	public static final int NETWORK_TYPE_MLP = 1;
	public static final int NETWORK_TYPE_RBF = 2;
	
	/* Types of contacts about author of network */
	public static final int CONTACT_TYPE_UNKNOWN = 0;
	/**
	 * An unset contact type (0) is reported as "E-mail".
	 */
	public static final int CONTACT_TYPE_EMAIL = 1;
	public static final int CONTACT_TYPE_URL = 2;
	
	/* Combination Functions */
	public static final int COMB_FUNCTION_SUM = 1;
	/**
	 * IDs start at 1. Neuron yields 0.0 for any other ID.
	 */
	public static final int COMB_FUNCTION_DIST = 2;
	public static final int COMB_FUNCTION_COMPET = 3;

	/* Transfer Functions */
	public static final int TRANS_FUNCTION_HARDLIM = 1;
	public static final int TRANS_FUNCTION_HARDLIMS = 2;
	public static final int TRANS_FUNCTION_SATLIN = 3;
	public static final int TRANS_FUNCTION_SATLINS = 4;
	public static final int TRANS_FUNCTION_PURELIN = 5;
	public static final int TRANS_FUNCTION_LOGSIG = 6;
	public static final int TRANS_FUNCTION_TANSIG = 7;
	public static final int TRANS_FUNCTION_RADBAS = 8;
}
