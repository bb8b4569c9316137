// Stand-in for ConQAT's Simulink library, which no registry serves (see README.md).
package org.conqat.lib.simulink.model;

import java.util.Map;

/** The model is the parent block of the top system's blocks. */
public class SimulinkModel extends SimulinkBlock {

	public SimulinkModel(String name) {
		super(null, Map.of("Name", name));
	}
}
