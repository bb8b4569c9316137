/*
 * Static helpers that each return lines of Python source text, mostly indented by DINDENT, where
 * most generated calls go to functions on INTREPID with CONTEXT as first argument. Nets are named
 * by index: mkNet gives n<idx>, mkInitNet in<idx>, temporaries tn<k>, and subsystem outputs
 * n<idx>_<k> with k counting from 1. Generated lines also record nets in the self.inputs,
 * self.outputs, self.nets and self.proof_objectives dictionaries. The only shared state is
 * tempIdx, a static counter that each temporary net advances and nothing resets.
 */
package utils;

import exceptions.TypeException;

import static utils.SimulinkUtils.computeChildNumber;
import static utils.SimulinkUtils.getFirstChild;
import static utils.SimulinkUtils.getOperator;
import static utils.SimulinkUtils.getPathName;
import static utils.SimulinkUtils.isBusSelector;
import static utils.SimulinkUtils.isDelay;
import static utils.SimulinkUtils.isInPort;
import static utils.SimulinkUtils.isOutPort;
import static utils.SimulinkUtils.isSubSystem;
import static utils.SimulinkUtils.isSwitch;

import java.util.ArrayList;
import java.util.List;

import org.conqat.lib.simulink.model.SimulinkBlock;
import org.conqat.lib.simulink.model.SimulinkInPort;

public final class PythonUtils {
	
	public final static  String INTREPID     = "ip";
	public final static  String SELF         = "self";
	public final static  String CONTEXT      = SELF + ".ctx";
	public final static  String INDENT       = "    ";
	public final static  String DINDENT      = INDENT + INDENT;
	public final static  String NAKED_CIRCUIT = "_mk_naked_circuit_impl";
	public final static  String PROOF_OBJECTIVES = SELF + ".proof_objectives";
	public final static  String INPUTS = SELF + ".inputs";
	public final static  String OUTPUTS = SELF + ".outputs";
	public final static  String NETS = SELF + ".nets";

	private final static String NET_PREFIX = "n";
	private final static String INIT_NET_PREFIX = "in";
	private final static String TEMP_NET_PREFIX = "tn";
	
	/**
	 * Emits a comment line with the block name, then assigns n<idx> a Python list of the operands
	 * in order; idx 2 with [n0, n1] gives n2 = [n0, n1], and no operands gives n2 = [].
	 */
	public static String mkBusCreator (SimulinkBlock block, Integer idx, List<String> operands){
		String result = DINDENT + "# " + block.getName() + "\n";
		result += DINDENT + mkNet(idx) + " = [";
		String sep = "";
		for (String op : operands) {
			result += sep + op;
			sep = ", ";
		}
		result += "]";
		return result;
	}
	
	/**
	 * For a subsystem source, computeChildNumber locates which of its outputs feeds this selector,
	 * and one is added to match the 1-based n<childIdx>_<k> names; any other source is aliased
	 * directly as n<childIdx>.
	 */
	public static String mkBusSelector(SimulinkBlock block, int idx, SimulinkBlock childBlock, int childIdx) {
		String result = DINDENT + "# " + block.getName() + "\n";
		if (isSubSystem(childBlock)) {
			int childNumber;
			SimulinkInPort childInPort = null;
			// Leaves childInPort at the block's last in-port.
			for (SimulinkInPort inPort : block.getInPorts()) {
				childInPort = inPort;
			}
			
			childNumber = computeChildNumber(childBlock, childInPort.getLine().getSrcPort());
			result += DINDENT + mkNet(idx) + " = " + mkNet(childIdx) + "_" + (childNumber + 1);
			return result;
		}
		result += DINDENT + mkNet(idx) + " = " + mkNet(childIdx);
		return result;
	}

	public static String mkOperator (String resultNet, SimulinkBlock block, List<String> operands) {
		String result = "";
		result += DINDENT + "# " + getPathName(block) + " -> " + resultNet + "\n";
		result += mkOperatorHelper(resultNet, block, operands);
		return result;
	}
	
	/**
	 * One or two operands close the prefix into a single call. With more, the tail is folded first
	 * into a fresh temporary and the head is combined with it: net n7 with [a, b, c] yields tn0 =
	 * ip.mk_<op>(self.ctx, b, c) and then n7 = ip.mk_<op>(self.ctx, a, tn0). An empty list throws
	 * IndexOutOfBoundsException at get(0).
	 */
	private static String mkOperatorHelper (String net, SimulinkBlock block, List <String> operands) {
		String result =  mkOperatorPrefix (net, block);
		if (operands.size() == 1) {
			result += ", " + operands.get(0) + ")";
		}
		else if (operands.size() == 2) {
			result += ", " + operands.get(0) + ", " + operands.get(1) + ")";
		}
		else {
			// more than two operands: chain binary operations through temporary nets
			String head = operands.get(0);
			String nextNet = mkTempNet();
			List <String> tail = new ArrayList <String>();
			// Works on a copy, so the caller's operand list is left unchanged.
			tail.addAll(operands);
			tail.remove(0);
			// Replaces the prefix built above, so the temporaries' lines come before the final
			// assignment that uses them.
			result = mkOperatorHelper(nextNet, block, tail);
			result += "\n";
			String subResult = mkOperatorPrefix (net, block);
			subResult += ", " + head + ", " + nextNet + ")";
			result += subResult;
		}
		return result;
	}
	
	private static String mkOperatorPrefix (String net, SimulinkBlock block) {
		return DINDENT + net + " = " + INTREPID + ".mk_" +
			   getOperator(block) + "(" + CONTEXT;
	}
	
	/**
	 * Builds the assignment target for a subsystem call: idx 3 with three out-ports gives n3_1,
	 * n3_2, n3_3 = . If the block itself has no out-ports, only the indentation is returned,
	 * whatever numberOfOutPorts says.
	 */
	public static String mkSubSystemOutputParameters(Integer idx, SimulinkBlock block, Integer numberOfOutPorts){
		assert (block != null);
		String outputParameters = ""; 
		String result = "";
		String netPrefix = mkNet(idx) + "_";
		String sep = "";
		for (int i = 1;i <= numberOfOutPorts ; i++){
			outputParameters += sep + netPrefix + i;
			sep = ", ";
		}
		
		// {DINDENT}{net}_{i} =
		result += DINDENT;
		if (!block.getOutPorts().isEmpty()){
			result += outputParameters + " = ";
		} 
		
		return result;
	}
	
	/**
	 * Returns an unindented call expression self.<name>(operands) with no line break.
	 */
	public static String mkSubSystem(String name, List<String> operands){
		String result = SELF + "." + name + "(";
		String sep = "";
		for (String operand : operands){
			result += sep + operand;
			sep = ", ";
		}
		result += ")";
		return result;
	}

	/**
	 * Unindented expression; only name is single-quoted, the four bus arguments are inserted as
	 * given.
	 */
	public static String mkScr(String name, String inputBus, String pastInputBus, String modeBus, String pastMode) {
		String result = INTREPID + ".scr.mk_scr(" + CONTEXT + ", '" + name + "', " + 
				inputBus + ", " + pastInputBus + ", " + modeBus + ", " + pastMode + ")";
		return result;
		
	}
	
	public static String mkProofObjective(String name, Integer idx) {
		return DINDENT + PROOF_OBJECTIVES + "[\'" + name + "\'] = " + mkNet(idx);
	}
	
	public static String pushNamespace(String namespace) {
		String result = DINDENT + INTREPID + ".push_namespace(" + CONTEXT + ", \'" + namespace + "\')"; 
		return result;
	}
	
	/**
	 * The namespace appears only in the trailing comment; the generated pop call takes just the
	 * context.
	 */
	public static String popNamespace(String namespace) {
		String result = DINDENT + INTREPID + ".pop_namespace(" + CONTEXT + ") # "+ namespace; 
		return result;
	}
	
	public static String mkReturn() {
		return DINDENT + "return";
	}
	
	/**
	 * Two lines: create input n<op> with the given name and type expression, then register it in
	 * self.inputs under that name.
	 */
	public static String mkInput (Integer op, String name, String type) {
		String result = "";
		result += DINDENT + mkNet(op) + " = " + INTREPID + ".mk_input(" + CONTEXT + ", '" + name + "', " + type + ")";
		result += "\n";
		//{inputs}['{name}'] = {op}
		result += DINDENT + INPUTS + "[\'" + name + "\'] = " + mkNet(op);
		return result;
	}
	
	/**
	 * Reads the source block of the out-port's last in-port: a bus selector or subsystem source is
	 * taken through its n<id>_<k> output (childNumber 1 with id 6 gives n6_2), any other source as
	 * n<id>. The net is then declared an output and recorded in self.outputs under the block's
	 * path name.
	 */
	public static String mkOutput (SimulinkBlock block , Integer id) {
		String result = "";
		assert (isOutPort (block));
		SimulinkBlock childBlock = null;
		SimulinkInPort childInPort = null;
		for (SimulinkInPort inPort : block.getInPorts()) {
			childBlock = inPort.getLine().getSrcPort().getBlock();
			childInPort = inPort;
		}
		int childNumber;
		String net = "";
		if (isBusSelector(childBlock) || isSubSystem(childBlock)) {
			childNumber = computeChildNumber(childBlock, childInPort.getLine().getSrcPort());
			net = mkNet(id) + "_" + String.valueOf(childNumber + 1);
		}
		else {
			net = mkNet(id);
		}
		String name = getPathName(block);
		result += DINDENT + "# " + net + " -> " + name + "\n";
		result += DINDENT + INTREPID + ".mk_output(" + CONTEXT + ", " + net +")";
		result += "\n";
		//{outputs}['{name}'] = {net}
		result += DINDENT + OUTPUTS + "[\'" + name + "\'] = " + net;
		return result;
	}
	
	public static String mkAssumption (String name, Integer id) {
		String result = DINDENT + "# " + name + "\n";
		result += DINDENT + INTREPID + ".mk_assumption(" + CONTEXT + ", " + mkNet(id) +")";
		return result;
	}
	
	/**
	 * Declares the latch only; its initial and next values are attached later by mkDelayInitNext,
	 * so the latch net can be emitted before the nets for those values.
	 */
	public static String mkDelay(Integer idx, SimulinkBlock block) {
		
		final String type = getType (block);
		String name = getPathName (block);
		String result = DINDENT + mkNet(idx) + " = " + INTREPID + ".mk_latch(" 
					+ CONTEXT  + ", \'" + name + "\', " + type + ")"; 
		return result;
	}
	
	/**
	 * Emits the init net line from mkInitForDelay first, then links latch n<latch>, init in<init>
	 * and next n<next>.
	 */
	public static String mkDelayInitNext(Integer latch, Integer init, Integer next, SimulinkBlock block) {
		String result = mkInitForDelay (block, init);
		result += "\n";
		result += DINDENT + INTREPID + ".set_latch_init_next(" + CONTEXT + ", " + mkNet(latch) + ", " + mkInitNet(init) + 
				", " + mkNet(next) + ")";
		return result;
	}
	
	/**
	 * The middle operand goes first in mk_ite, followed by operands 0 and 2.
	 */
	public static String mkSwitch(SimulinkBlock block, Integer idx, List<String> operands){
		assert (operands.size() == 3);
		String result = DINDENT + "# " + getPathName(block) + "\n";
		result += DINDENT + mkNet(idx) + " = " + INTREPID + ".mk_ite(" + CONTEXT + ", " + operands.get(1) + ", " 
					+ operands.get(0) + ", " + operands.get(2) + ")";
		return result;
	}
	
	/**
	 * Boolean constants become mk_false for Value "0" and mk_true for any other value, "1" and "2"
	 * alike; other types pass Value as a quoted string plus the type expression from getType.
	 */
	public static String mkNumber(Integer idx, SimulinkBlock block) {
		String result = DINDENT + "# " + getPathName(block) + "\n";
		String outPortTypeStr = block.getParameter ("OutDataTypeStr");
		assert (outPortTypeStr != null);
		if (outPortTypeStr.equals("boolean")) {
			result += DINDENT + mkNet(idx) + " = " + INTREPID + ".mk_" + 
					(block.getParameter("Value").equals("0") ? "false" : "true") + "(" + CONTEXT + ")";
		}
		else {
			result += DINDENT + mkNet(idx) + " = " + INTREPID + ".mk_number(" + CONTEXT + ", '" +
						block.getParameter( "Value" ) + "', " + getType(block) + ")";
		}
		return result;
	}
	
	/**
	 * Whether the value is boolean is decided by the type of getFirstChild's block;
	 * InitialCondition "0" gives mk_false and any other value mk_true. Otherwise a number is made
	 * whose type getType resolves, for a delay, through the same first child.
	 */
	public static String mkInitForDelay(SimulinkBlock block, Integer idx){
		assert (block != null);
		assert (isDelay(block));
		SimulinkBlock childblock = getFirstChild(block);
		final String initValue = block.getParameter("InitialCondition");
		final String typeStr = getTypeStr(childblock);
		if (typeStr.equals("boolean")){
			if (initValue.equals("0")){
				return DINDENT + mkInitNet(idx) + " = " + INTREPID  + ".mk_false(" + CONTEXT + ")";
			} else {
				return DINDENT + mkInitNet(idx) + " = " + INTREPID  + ".mk_true(" + CONTEXT + ")";
			}
		}
		final String type = getType(block);
		return DINDENT + mkInitNet(idx) + " = " + INTREPID  + ".mk_number(" + 
				CONTEXT + ", '" + initValue + "', " + type + ")";
	}
	
	public static String mkMapping(SimulinkBlock block, int idx){
		return DINDENT + NETS + "[\'" + getPathName(block) + "\'] = " + mkNet(idx);
	}
	
	/**
	 * OutDataTypeStr int16 gives ip.mk_int16_type(self.ctx); single or double give
	 * ip.mk_real_type(self.ctx).
	 */
	public static String getType(SimulinkBlock block){
		return INTREPID + ".mk_" + getTypeStr(block) + "_type(" + CONTEXT + ")";
	}
	
	/**
	 * Delays take their first child's type. Boolean and the 8, 16 and 32-bit integer names pass
	 * through, single and double map to real. Any other value makes a switch recurse into its
	 * first child and makes in-ports and all other blocks throw TypeException; a missing
	 * OutDataTypeStr throws before the switch case is reached.
	 */
	private static String getTypeStr(SimulinkBlock block){
		String result = "";
		assert (block != null);
		if (isDelay(block)) {
			SimulinkBlock childBlock = getFirstChild(block);
			result = getTypeStr(childBlock);
		}
		else {
			String outPortTypeStr = block.getParameter("OutDataTypeStr");
			if (outPortTypeStr == null) {
				throw new TypeException("Cannot determine type for " + block.getName() + ", try to manually assign it the right type");
			}
			if (outPortTypeStr.equals("boolean") || outPortTypeStr.equals("int8") || outPortTypeStr.equals("uint8") ||
				outPortTypeStr.equals("int16") || outPortTypeStr.equals("uint16") || outPortTypeStr.equals("int32") ||
				outPortTypeStr.equals("uint32")) {
				result = outPortTypeStr;
			}
			else if (outPortTypeStr.equals("single") || outPortTypeStr.equals("double")) {
				result = "real";
			}
			else {
				if (!isSwitch(block)) {
					if (isInPort(block)) {
						throw new TypeException("Type for inport " + block.getName() + " must be explicitly assigned");
					}
					throw new TypeException("Cannot determine type for " + block.getName() + ", try to manually assign it the right type");
				}
				else {
					SimulinkBlock childBlock = getFirstChild(block);
					result = getTypeStr(childBlock);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * n levels of DINDENT, eight spaces each; n of zero or less gives an empty string.
	 */
	public static String indent (int n) {
		String result = "";
		for (int i = 0; i < n; i++) {
			result += DINDENT;
		}
		return result;
	}
	
	public static String mkNet (Integer id) {
		return NET_PREFIX + id;
	}
	
	public static String mkInitNet (Integer id) {
		return INIT_NET_PREFIX + id;
	}
	
	/**
	 * Returns the current counter value and then advances it, so the first call gives tn0 and the
	 * next tn1, keeping temporaries distinct across all generated operators in one run.
	 */
	private static String mkTempNet () {
		String result = TEMP_NET_PREFIX + String.valueOf(tempIdx);
		tempIdx++;
		return result;
	}

	private static Integer tempIdx = 0;

}
