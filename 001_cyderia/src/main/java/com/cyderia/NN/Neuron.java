package com.cyderia.NN;

/**
 * Basic class of NN: Neuron, a.k.a. Processing Element
 * 
 */

public class Neuron implements Constants {

	/* List of weights */
	private double weights[];

	/* Bias (Threshold) for neuron */
	private double bias;
	
	/* ID of combination function used by this neuron */
	private int combFunctId;

	/* ID of transfer function used by this neuron */
	private int transFunctId;

	/**
	 * Default constructor
	 * 
	 * @param weights List of weights
	 * @param bias Bias (Threshold)
	 * @param combFunctId ID of the combination function being used
	 * @param transFunctId ID of the transfer function being used
	 */
	public Neuron(double[] weights, double bias, int combFunctId, int transFunctId) {
		// The caller's array is stored, not copied, and getWeights returns the same array.
		this.weights = weights;
		this.bias = bias;
		this.combFunctId = combFunctId;
		this.transFunctId = transFunctId;
	}

	/**
	 * Private method computing result of combination function
	 * 
	 * @param inputs[] vector of inputs for this neuron
	 * @return double value of combination function
	 */
	private double calcCombination(double[] inputs) {
		double sum=0.0;

		switch(combFunctId) {
			case COMB_FUNCTION_SUM:
				// Weights go in as the first argument, so the loop runs over weights.length;
				// inputs must be at least as long, and extra inputs are ignored.
				sum = Calculations.combSum(this.weights, inputs, this.bias);
				break;
			case COMB_FUNCTION_DIST:
				// Bias is passed as the distance multiplier here, not added.
				sum = Calculations.combDist(this.weights, inputs, this.bias);
				break;
			case COMB_FUNCTION_COMPET:
				// The winning index becomes a double and then passes through the transfer
				// function. The bias is unused, and the weights must be at least as long as the
				// inputs.
				sum = Calculations.combCompete(this.weights, inputs);
				break;
			// An unknown combination ID leaves the sum at 0.0.
			default:
				break;
		}

		return(sum);
	}

	/**
	 * Private method computing result of transfer function
	 * 
	 * @param combValue result of combination function
	 * @return double value of transfer function
	 */
	private double calcTransfer(double combValue) {
		double transValue = 0.0;

		switch(transFunctId) {
			case TRANS_FUNCTION_HARDLIM:
				transValue = Calculations.hardlim(combValue);
				break;
			case TRANS_FUNCTION_HARDLIMS:
				transValue = Calculations.hardlims(combValue);
				break;
			case TRANS_FUNCTION_SATLIN:
				transValue = Calculations.satlin(combValue);
				break;
			case TRANS_FUNCTION_SATLINS:
				transValue = Calculations.satlins(combValue);
				break;
			case TRANS_FUNCTION_PURELIN:
				transValue = Calculations.purelin(combValue);
				break;
			case TRANS_FUNCTION_LOGSIG:
				transValue = Calculations.logsig(combValue);
				break;
			case TRANS_FUNCTION_TANSIG:
				transValue = Calculations.tansig(combValue);
				break;
			case TRANS_FUNCTION_RADBAS:
				transValue = Calculations.radbas(combValue);
				break;
			// An unknown transfer ID gives 0.0 whatever the input.
			default:
				break;
		}

		return(transValue);
	}

	/**
	 * Calculate output of neuron given inputs
	 * 
	 * @param inputs[] vector of inputs for this neuron
	 * @return double output value
	 */
	public double processInputs(double[] inputs) {
		return calcTransfer(calcCombination(inputs));
	}
	
	/**
	 * Get weights
	 * 
	 * @return weights vector 
	 */
 	public double[] getWeights() {
 		// Returns the internal array; writes by the caller change this neuron's output.
 		return(weights);
 	}
 	
	/**
	 * Get bias
	 * 
	 * @return bias
	 */
 	public double getBias() {
 		return(bias);
 	}

	/**
	 * Get transfer function ID
	 * 
	 * @return transfer function ID
	 */
 	public int getTransFunId() {
 		return(transFunctId);
 	}
}
