// Stand-in for ConQAT's Simulink library, which no registry serves (see README.md).
package org.conqat.lib.simulink.model;

public class SimulinkOutPort {

	private final SimulinkBlock block;
	private final int index;

	SimulinkOutPort(SimulinkBlock block, int index) {
		this.block = block;
		this.index = index;
	}

	public SimulinkBlock getBlock() {
		return block;
	}

	/** The port's number in the file, from 1. */
	public int getIndex() {
		return index;
	}
}
