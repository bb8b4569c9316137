// Stand-in for ConQAT's Simulink library, which no registry serves (see README.md).
package org.conqat.lib.simulink.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class SimulinkBlock {

	private final SimulinkBlock parent;
	/** Attributes and P children, over the BlockParameterDefaults of the block's type. */
	private final Map<String, String> parameters;
	private final List<SimulinkBlock> subBlocks = new ArrayList<SimulinkBlock>();
	final SortedMap<Integer, SimulinkInPort> inPorts = new TreeMap<Integer, SimulinkInPort>();
	final SortedMap<Integer, SimulinkOutPort> outPorts = new TreeMap<Integer, SimulinkOutPort>();

	public SimulinkBlock(SimulinkBlock parent, Map<String, String> parameters) {
		this.parent = parent;
		this.parameters = parameters;
		if (parent != null) {
			parent.subBlocks.add(this);
		}
	}

	public String getName() {
		return getParameter("Name");
	}

	public String getType() {
		return getParameter("BlockType");
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public SimulinkBlock getParent() {
		return parent;
	}

	public List<SimulinkBlock> getSubBlocks() {
		return subBlocks;
	}

	/** In number order. */
	public Collection<SimulinkInPort> getInPorts() {
		return inPorts.values();
	}

	/** In number order. */
	public Collection<SimulinkOutPort> getOutPorts() {
		return outPorts.values();
	}
}
