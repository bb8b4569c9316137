package utils;

import java.util.Map;

import org.conqat.lib.simulink.model.SimulinkBlock;
import org.conqat.lib.simulink.model.SimulinkOutPort;

public final class SimulinkUtils {

	/** Logic and RelationalOperator operators, by their Operator parameter. */
	private final static Map<String, String> OPERATORS = Map.of("AND", "and", "OR", "or", "NOT", "not", "XOR", "xor",
			"==", "eq", "~=", "neq", "<", "lt", "<=", "leq", ">", "gt", ">=", "geq");

	public static boolean isInPort(SimulinkBlock block) {
		return "Inport".equals(block.getType());
	}

	public static boolean isOutPort(SimulinkBlock block) {
		return "Outport".equals(block.getType());
	}

	/** A subsystem translated as a method, whose k-th output is n<i>_k; an SCR table has the one net n<i>. */
	public static boolean isSubSystem(SimulinkBlock block) {
		return "SubSystem".equals(block.getType()) && !"SCR".equals(block.getParameter("MaskType"));
	}

	public static boolean isSwitch(SimulinkBlock block) {
		return "Switch".equals(block.getType());
	}

	public static boolean isBusSelector(SimulinkBlock block) {
		return "BusSelector".equals(block.getType());
	}

	public static boolean isDelay(SimulinkBlock block) {
		return "UnitDelay".equals(block.getType());
	}

	/** The block feeding the first in-port. */
	public static SimulinkBlock getFirstChild(SimulinkBlock block) {
		return block.getInPorts().iterator().next().getLine().getSrcPort().getBlock();
	}

	/** The 0-based place of srcPort among the out-ports of child, connected or not. */
	public static int computeChildNumber(SimulinkBlock child, SimulinkOutPort srcPort) {
		return srcPort.getIndex() - 1;
	}

	public static String getPathName(SimulinkBlock block) {
		if (block.getParent() == null) {
			return block.getName();
		}
		return getPathName(block.getParent()) + "/" + block.getName();
	}

	/** The intrepyd operator after mk_. */
	public static String getOperator(SimulinkBlock block) {
		String inputs = block.getParameter("Inputs");
		switch (block.getType()) {
		case "Sum":
			return "+-".equals(inputs) ? "sub" : "add";
		case "Product":
			return "*/".equals(inputs) ? "div" : "mul";
		default:
			return OPERATORS.get(block.getParameter("Operator"));
		}
	}
}
