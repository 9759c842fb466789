package com.cyderia.NN;

import com.cyderia.utils.Logger;

import java.util.ArrayList;

/**
 * Class for Layer
 */
class Layer {
	private ArrayList neurons;

	public Layer(ArrayList neuronList) {
		// A null list leaves neurons null, and processInputs then returns null.
		if(neuronList == null) {
			Logger.log("Empty neuron list while constructing layer");
			return;
		}

		neurons = neuronList;
	}

	/**
	 * Get list of neuron in this layer
	 * 
	 * @return list of neurons in this layer
	 */
	public ArrayList getNeurons() {
		return(neurons);
	}

	/**
	 * Calculate output of layer given inputs (from previous layer)
	 * 
	 * @param inputs List of inputs
	 * @return vector of outputs
	 */
	public double[] processInputs(double[] inputs) {
		if(neurons == null) {
			Logger.log("Empty neuron list while processing inputs");
			return(null);
		}
		
		double[] outputs = new double[neurons.size()];

		// Every element must be a Neuron. Each neuron receives the same full input vector.
		for(int i=0; i < neurons.size(); i++)
			outputs[i] = ((Neuron)neurons.get(i)).processInputs(inputs);

		return(outputs);
	}
	
}
