package norvito;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.zip.ZipException;

import org.conqat.lib.simulink.builder.SimulinkModelBuildingException;
import org.junit.Test;

public class BasicTests {

	@Test
	public void testA7E () throws ZipException, IOException, SimulinkModelBuildingException {
		String actual = TestRunner.runTestFixture(new BasicTestFixture("testinputs/A7E_requirements.slx"));
		// Output goes under testoutputs, which must already exist; otherwise the PrintWriter
		// constructor throws FileNotFoundException.
		File file = new File("testoutputs/A7E_requirements.py");
		PrintWriter printWriter = new PrintWriter(file);
		printWriter.println(actual);
		printWriter.close();
	}
}
