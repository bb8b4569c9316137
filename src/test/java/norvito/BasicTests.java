/*
 * JUnit tests that turn Simulink .slx models under testinputs into Python module text and check
 * the result. The A7E test gets the text from TestRunner with a BasicTestFixture, saves it under
 * testoutputs, and checks key fragments in order. The launcher tests run Launcher both in-process
 * and as a child JVM to check the written module, the usage message and the exit status. The error
 * tests check which exception, and which message, a malformed model produces.
 */
package norvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

import org.conqat.lib.simulink.builder.SimulinkModelBuildingException;
import org.junit.Test;

import exceptions.TypeException;

public class BasicTests {

	@Test
	public void testA7E () throws ZipException, IOException, SimulinkModelBuildingException {
		// runTestFixture returns the generated module as one String, which is both saved and
		// searched below.
		String actual = TestRunner.runTestFixture(new BasicTestFixture("testinputs/A7E_requirements.slx"));
		// Output goes under testoutputs, which must already exist; otherwise the PrintWriter
		// constructor throws FileNotFoundException.
		File file = new File("testoutputs/A7E_requirements.py");
		PrintWriter printWriter = new PrintWriter(file);
		printWriter.println(actual);
		printWriter.close();
		// each net is bound before it is read, the latch's init and next after its loop
		assertInOrder(actual,
				"n0 = ip.mk_latch(self.ctx, 'A7E_requirements/PrevReady', ip.mk_boolean_type(self.ctx))",
				"n1 = ip.mk_input(self.ctx, 'A7E_requirements/IMSup', ip.mk_boolean_type(self.ctx))",
				"n2 = ip.mk_input(self.ctx, 'A7E_requirements/Altitude', ip.mk_int32_type(self.ctx))",
				"n3 = ip.mk_number(self.ctx, '100', ip.mk_int32_type(self.ctx))",
				"n4 = ip.mk_gt(self.ctx, n2, n3)",
				" = ip.mk_and(self.ctx, n4, n0)\n        n5 = ip.mk_and(self.ctx, n1, tn",
				"n6 = ip.mk_sub(self.ctx, n2, n3)",
				"n7 = ip.mk_ite(self.ctx, n5, n6, n2)",
				"n8 = [n1, n7]",
				"n9 = n8\n        n9_1 = n9[0]\n        n9_2 = n9[1]",
				"n10_1, n10_2 = self.A7E_requirements_Checks(n9_1, n9_2)",
				"n16 = ip.scr.mk_scr(self.ctx, 'NavMode', n8, n8, n10_1, n3)",
				"self.proof_objectives['A7E_requirements/ReadyHolds'] = n4",
				"ip.mk_assumption(self.ctx, n1)",
				"ip.mk_output(self.ctx, n10_2)\n        self.outputs['A7E_requirements/Setpoint'] = n10_2",
				"ip.mk_output(self.ctx, n16)",
				"in0 = ip.mk_false(self.ctx)\n        ip.set_latch_init_next(self.ctx, n0, in0, n5)\n        return\n",
				"def A7E_requirements_Checks(self, n11, n12):\n        ip.push_namespace(self.ctx, 'A7E_requirements/Checks')",
				"n13 = ip.mk_not(self.ctx, n11)",
				"ip.pop_namespace(self.ctx) # A7E_requirements/Checks\n        return n13, n12\n");
	}

	/**
	 * Fails on the first fragment that is not found at or after the point where the previous
	 * fragment started. With actual "abc", fragments "ab" then "b" pass (indexOf("b", 0) is 1),
	 * while "b" then "a" fail (indexOf("a", 1) is -1).
	 */
	private static void assertInOrder(String actual, String... expected) {
		int from = 0;
		for (String part : expected) {
			// The search starts where the previous match began, not where it ended, so a fragment
			// repeated in expected can match the same occurrence again.
			from = actual.indexOf(part, from);
			assertTrue("missing or out of order: " + part, from >= 0);
		}
	}

	@Test
	public void testLauncherWritesModule() throws IOException {
		File file = new File("testoutputs/launcher.py");
		// Runs in the test JVM with the input model and output path, so the test reads back the
		// file it names.
		Launcher.main(new String[] {"testinputs/A7E_requirements.slx", file.getPath()});
		assertTrue(Files.readString(file.toPath()).contains("ip.mk_output(self.ctx, n16)"));
	}

	@Test
	public void testLauncherUsage() throws IOException, InterruptedException {
		Process process = launch("only-one-argument");
		// Stdout is read to the end before waitFor, so a full pipe cannot leave the child blocked
		// while the test waits.
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(1, process.waitFor());
		assertTrue(output.contains("norvito <input.slx> <output.py>"));
		// a model that cannot be read is a failure, not success
		assertEquals(1, launch("testinputs/missing.slx", "testoutputs/missing.py").waitFor());
	}

	/**
	 * Starts a separate JVM with this JVM's java binary and class path, so Launcher's exit status
	 * can be checked without ending the test run.
	 */
	private static Process launch(String... args) throws IOException {
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "norvito.Launcher"));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).start();
	}

	@Test
	public void testErrors() {
		TypeException untyped = assertThrows(TypeException.class,
				() -> TestRunner.runTestFixture(new BasicTestFixture("testinputs/untyped_inport.slx")));
		assertEquals("Type for inport Speed must be explicitly assigned", untyped.getMessage());
		// A block type the translator does not handle must fail with a message naming the block's
		// model path.
		IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
				() -> TestRunner.runTestFixture(new BasicTestFixture("testinputs/unknown_block.slx")));
		assertTrue(unknown.getMessage().contains("unknown_block/Scale"));
	}
}
