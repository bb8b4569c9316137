// Stand-in for ConQAT's Simulink library, which no registry serves (see README.md).
package org.conqat.lib.commons.logging;

public class SimpleLogger {

	public void warn(String message) {
		System.err.println("WARN: " + message);
	}
}
