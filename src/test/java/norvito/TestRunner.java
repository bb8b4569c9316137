/*
 * Loads the fixture's .slx file with the model builder, translates it with a new CircuitBuilder
 * and returns the generated Python source.
 */
package norvito;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

import org.conqat.lib.commons.logging.SimpleLogger;
import org.conqat.lib.simulink.builder.SimulinkModelBuilder;
import org.conqat.lib.simulink.builder.SimulinkModelBuildingException;
import org.conqat.lib.simulink.model.SimulinkModel;

/** Translates a fixture's model joined as Launcher joins it, and returns the module. */
public class TestRunner {

	public static String runTestFixture(BasicTestFixture fixture) throws ZipException, IOException, SimulinkModelBuildingException {
		SimulinkModelBuilder builder = new SimulinkModelBuilder(new File(fixture.getModelPath()), new SimpleLogger());
		try {
			SimulinkModel model = builder.buildModel();
			return new CircuitBuilder().buildCircuitFromSimulinkModel(model);
		} finally {
			builder.close();
		}
	}
}
