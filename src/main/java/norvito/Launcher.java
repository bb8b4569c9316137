/*
 * Command-line entry point that reads a model file, builds a SimulinkModel from it, turns the
 * model into circuit text through CircuitBuilder and writes that text to the output path. I/O and
 * model-building failures print a stack trace and exit with status 1.
 */
package norvito;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.conqat.lib.commons.logging.SimpleLogger;
import org.conqat.lib.simulink.builder.SimulinkModelBuilder;
import org.conqat.lib.simulink.builder.SimulinkModelBuildingException;
import org.conqat.lib.simulink.model.SimulinkModel;

public class Launcher {
	
		public static void main(String[] args) {
			// Exactly two arguments are required; anything else prints usage and exits with status
			// 1.
			if (args.length != 2) {
				System.out.println("Usage:");
				System.out.println("");
				System.out.println("    norvito <input.slx> <output.py>");
				System.exit(1);
			}
			File inFile = new File(args[0]);
			String outFileName = args[1];
			SimulinkModelBuilder builder;
			try {
				builder = new SimulinkModelBuilder(inFile, new SimpleLogger());
				String result;
				try {
					SimulinkModel model = builder.buildModel();
					assert model != null;
					result = new CircuitBuilder().buildCircuitFromSimulinkModel(model);
				} finally {
					// Closes the builder even when buildModel or the circuit conversion throws.
					builder.close();
				}
				PrintWriter outFile = new PrintWriter(outFileName);
				outFile.print(result);
				outFile.close();

			} catch (IOException e) {
				e.printStackTrace();
				System.exit(1);
			} catch (SimulinkModelBuildingException e) {
				e.printStackTrace();
				System.exit(1);
			}
		} 
}
