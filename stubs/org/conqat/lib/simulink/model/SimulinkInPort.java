// Stand-in for ConQAT's Simulink library, which no registry serves (see README.md).
package org.conqat.lib.simulink.model;

public class SimulinkInPort {

	private final SimulinkLine line;

	SimulinkInPort(SimulinkLine line) {
		this.line = line;
	}

	public SimulinkLine getLine() {
		return line;
	}
}
