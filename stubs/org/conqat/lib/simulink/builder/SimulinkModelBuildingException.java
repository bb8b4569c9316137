// Stand-in for ConQAT's Simulink library, which no registry serves (see README.md).
package org.conqat.lib.simulink.builder;

public class SimulinkModelBuildingException extends Exception {

	public SimulinkModelBuildingException(String message) {
		super(message);
	}
}
