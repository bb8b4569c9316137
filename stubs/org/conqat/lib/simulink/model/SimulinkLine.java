// Stand-in for ConQAT's Simulink library, which no registry serves (see README.md).
package org.conqat.lib.simulink.model;

/** One line per destination: it adds the in-port to its destination block and shares the source's out-port. */
public class SimulinkLine {

	private final SimulinkOutPort srcPort;

	public SimulinkLine(SimulinkBlock srcBlock, int srcIndex, SimulinkBlock dstBlock, int dstIndex) {
		srcPort = srcBlock.outPorts.computeIfAbsent(srcIndex, index -> new SimulinkOutPort(srcBlock, index));
		dstBlock.inPorts.put(dstIndex, new SimulinkInPort(this));
	}

	public SimulinkOutPort getSrcPort() {
		return srcPort;
	}
}
