/*
 * Turns a Simulink model into Python source for an intrepyd circuit class. The top system's body
 * goes into one method, and each non-SCR subsystem, built the same way by buildSubSystem, becomes
 * its own method collected in methods. buildSystem declares the delays first, then buildBlock
 * writes each block depth-first after its sources, using a done set that is new for each system.
 * The numbers map names every net.
 */
package norvito;

import static utils.PythonUtils.*;
import static utils.SimulinkUtils.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.conqat.lib.simulink.model.SimulinkBlock;
import org.conqat.lib.simulink.model.SimulinkInPort;
import org.conqat.lib.simulink.model.SimulinkModel;
import org.conqat.lib.simulink.model.SimulinkOutPort;

public class CircuitBuilder {

	/**
	 * Block types handed to mkOperator, which picks the operator from the Inputs or Operator
	 * parameter.
	 */
	private final static Set<String> OPERATORS = Set.of("Logic", "RelationalOperator", "Sum", "Product");
	/**
	 * Sinks: their sources are still built, but they add no line of their own.
	 */
	private final static Set<String> NOTHING_TO_TRANSLATE = Set.of("Scope", "Display", "Terminator");

	/** One number per block of the model; block i's net is n<i>. */
	private final Map<SimulinkBlock, Integer> numbers = new HashMap<SimulinkBlock, Integer>();
	/** The subsystems' methods, written after the top system's. */
	private String methods = "";

	/**
	 * Neither methods nor numbers is ever reset, so each model needs a new CircuitBuilder; a
	 * second call on the same instance would repeat earlier methods.
	 */
	public String buildCircuitFromSimulinkModel(SimulinkModel model) {
		String result = "import intrepyd as " + INTREPID + "\nimport intrepyd.scr\nimport intrepyd.circuit\n\n";
		result += "class SimulinkCircuit(" + INTREPID + ".circuit.Circuit):\n";
		result += INDENT + "def " + NAKED_CIRCUIT + "(" + SELF + ", inputs):\n";
		result += buildSystem(model, true);
		result += mkReturn() + "\n";
		return result + methods;
	}

	/** Latches first, then each block after the blocks that feed it, then the latches' init and next. */
	private String buildSystem(SimulinkBlock system, boolean top) {
		String result = "";
		// Delays go into done first because buildBlock has no UnitDelay case and would throw; a
		// feedback loop through a delay then stops at the delay, already written.
		Set<SimulinkBlock> done = new HashSet<SimulinkBlock>();
		for (SimulinkBlock block : system.getSubBlocks()) {
			if (isDelay(block)) {
				result += mkDelay(number(block), block) + "\n" + mkMapping(block, number(block)) + "\n";
				done.add(block);
			}
		}
		for (SimulinkBlock block : system.getSubBlocks()) {
			result += buildBlock(block, top, done);
		}
		// Run last, once each delay's source has its net, which the next value refers to.
		for (SimulinkBlock block : system.getSubBlocks()) {
			if (isDelay(block)) {
				result += mkDelayInitNext(number(block), number(block), number(getFirstChild(block)), block) + "\n";
			}
		}
		return result;
	}

	private String buildBlock(SimulinkBlock block, boolean top, Set<SimulinkBlock> done) {
		// A block already built gives false, so a source shared by several blocks is emitted once.
		if (!done.add(block)) {
			return "";
		}
		String result = "";
		List<String> operands = new ArrayList<String>();
		for (SimulinkInPort inPort : block.getInPorts()) {
			// Sources first, so each operand's net exists before this block uses it.
			result += buildBlock(inPort.getLine().getSrcPort().getBlock(), top, done);
			operands.add(mkOperand(inPort));
		}
		int idx = number(block);
		String net = mkNet(idx);
		String type = block.getType();
		String maskType = block.getParameter("MaskType");
		if (isInPort(block)) {
			// inside a subsystem an Inport is a parameter of its method
			result += top ? mkInput(idx, getPathName(block), getType(block)) + "\n" : "";
		}
		else if (isOutPort(block)) {
			// inside a subsystem an Outport's source is returned by its method
			return result + (top ? mkOutput(block, number(getFirstChild(block))) + "\n" : "");
		}
		else if (type.equals("Constant")) {
			result += mkNumber(idx, block) + "\n";
		}
		else if (OPERATORS.contains(type)) {
			result += mkOperator(net, block, operands) + "\n";
		}
		else if (isSwitch(block)) {
			result += mkSwitch(block, idx, operands) + "\n";
		}
		else if (type.equals("BusCreator")) {
			result += mkBusCreator(block, idx, operands) + "\n";
		}
		else if (isBusSelector(block)) {
			SimulinkBlock childBlock = getFirstChild(block);
			result += mkBusSelector(block, idx, childBlock, number(childBlock)) + "\n";
			// output k is the bus's k-th element
			for (SimulinkOutPort outPort : block.getOutPorts()) {
				int childNumber = computeChildNumber(block, outPort);
				// Out-port 2 gives computeChildNumber 1, so for block 5 this writes n5_2 = n5[1],
				// the name mkOperand uses for that port.
				result += DINDENT + net + "_" + (childNumber + 1) + " = " + net + "[" + childNumber + "]\n";
			}
		}
		else if ("SCR".equals(maskType)) {
			// An SCR table needs at least four in-ports, else operands.get throws.
			result += DINDENT + net + " = " + mkScr(block.getName(), operands.get(0), operands.get(1), operands.get(2), operands.get(3)) + "\n";
		}
		else if ("Design Verifier Proof Objective".equals(maskType)) {
			// No net is defined here, so no mapping follows; the block reads the net on its first
			// in-port.
			return result + mkProofObjective(getPathName(block), number(getFirstChild(block))) + "\n";
		}
		else if ("Design Verifier Assumption".equals(maskType)) {
			return result + mkAssumption(getPathName(block), number(getFirstChild(block))) + "\n";
		}
		else if (isSubSystem(block)) {
			return result + buildSubSystem(block, idx, operands);
		}
		else if (NOTHING_TO_TRANSLATE.contains(type)) {
			return result;
		}
		else {
			throw new IllegalArgumentException("Cannot translate block " + getPathName(block) + " of type " + type);
		}
		// Only blocks that define n<idx> get here: Inports, constants, operators, switches, bus
		// creators, bus selectors and SCR tables.
		return result + mkMapping(block, idx) + "\n";
	}

	/** Writes the subsystem's method, whose parameters and results follow its Inports and Outports in Port order, and returns its call. */
	private String buildSubSystem(SimulinkBlock block, int idx, List<String> operands) {
		// Non-word characters become underscores, so the path top/Sub 1 gives the method name
		// top_Sub_1.
		String name = getPathName(block).replaceAll("\\W", "_");
		SortedMap<Integer, String> parameters = new TreeMap<Integer, String>();
		SortedMap<Integer, String> outputs = new TreeMap<Integer, String>();
		for (SimulinkBlock subBlock : block.getSubBlocks()) {
			if (isInPort(subBlock)) {
				// A missing or non-numeric Port makes Integer.valueOf throw NumberFormatException;
				// the TreeMap orders parameters by Port, whatever the sub-block order.
				parameters.put(Integer.valueOf(subBlock.getParameter("Port")), mkNet(number(subBlock)));
			}
			if (isOutPort(subBlock)) {
				outputs.put(Integer.valueOf(subBlock.getParameter("Port")), mkOperand(subBlock.getInPorts().iterator().next()));
			}
		}
		String method = "\n" + INDENT + "def " + name + "(" + SELF;
		for (String parameter : parameters.values()) {
			method += ", " + parameter;
		}
		method += "):\n" + pushNamespace(getPathName(block)) + "\n";
		// Nested subsystems append their methods during this call, so those methods come before
		// this one.
		method += buildSystem(block, false);
		method += popNamespace(getPathName(block)) + "\n";
		method += mkReturn() + " " + String.join(", ", outputs.values()) + "\n";
		methods += method;
		return mkSubSystemOutputParameters(idx, block, outputs.size()) + mkSubSystem(name, operands) + "\n";
	}

	/** The net of the out-port feeding inPort; a subsystem's or bus selector's k-th output is n<i>_k. */
	private String mkOperand(SimulinkInPort inPort) {
		SimulinkOutPort srcPort = inPort.getLine().getSrcPort();
		SimulinkBlock childBlock = srcPort.getBlock();
		String net = mkNet(number(childBlock));
		if (isSubSystem(childBlock) || isBusSelector(childBlock)) {
			// Out-port 2 of subsystem block 4 gives n4_2; other blocks have one net whatever the
			// port.
			net += "_" + (computeChildNumber(childBlock, srcPort) + 1);
		}
		return net;
	}

	private int number(SimulinkBlock block) {
		// Numbers are given on first request, dense from 0, so net names are distinct across all
		// systems of the model.
		numbers.putIfAbsent(block, numbers.size());
		return numbers.get(block);
	}
}
