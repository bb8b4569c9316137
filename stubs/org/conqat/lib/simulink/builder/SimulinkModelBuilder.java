// Stand-in for ConQAT's Simulink library, which no registry serves (see README.md).
package org.conqat.lib.simulink.builder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.conqat.lib.commons.logging.SimpleLogger;
import org.conqat.lib.simulink.model.SimulinkBlock;
import org.conqat.lib.simulink.model.SimulinkLine;
import org.conqat.lib.simulink.model.SimulinkModel;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** Reads the shape described in README.md from simulink/blockdiagram.xml of an .slx (zip) file. */
public class SimulinkModelBuilder {

	private final ZipFile zipFile;
	private final SimpleLogger logger;
	private final Map<String, Map<String, String>> defaults = new HashMap<String, Map<String, String>>();

	public SimulinkModelBuilder(File file, SimpleLogger logger) throws IOException {
		this.zipFile = new ZipFile(file);
		this.logger = logger;
	}

	public SimulinkModel buildModel() throws IOException, SimulinkModelBuildingException {
		ZipEntry entry = zipFile.getEntry("simulink/blockdiagram.xml");
		if (entry == null) {
			throw new SimulinkModelBuildingException("No simulink/blockdiagram.xml in " + zipFile.getName());
		}
		Element root;
		try (InputStream input = zipFile.getInputStream(entry)) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			throw new SimulinkModelBuildingException("Cannot parse simulink/blockdiagram.xml: " + e.getMessage());
		}
		Element modelElement = children(root, "Model").get(0);
		SimulinkModel model = new SimulinkModel(modelElement.getAttribute("Name"));
		for (Element defaultsElement : children(modelElement, "BlockParameterDefaults")) {
			for (Element block : children(defaultsElement, "Block")) {
				defaults.put(block.getAttribute("BlockType"), readParameters(block));
			}
		}
		for (Element system : children(modelElement, "System")) {
			readSystem(system, model);
		}
		return model;
	}

	private void readSystem(Element system, SimulinkBlock parent) {
		Map<String, SimulinkBlock> blocks = new HashMap<String, SimulinkBlock>();
		for (Element element : children(system, "Block")) {
			Map<String, String> own = readParameters(element);
			Map<String, String> parameters = new HashMap<String, String>(defaults.getOrDefault(own.get("BlockType"), Map.of()));
			parameters.putAll(own);
			SimulinkBlock block = new SimulinkBlock(parent, parameters);
			blocks.put(block.getParameter("SID"), block);
			for (Element subSystem : children(element, "System")) {
				readSystem(subSystem, block);
			}
		}
		for (Element line : children(system, "Line")) {
			readLine(line, readParameters(line).get("Src"), blocks);
		}
	}

	/** One line per Dst, directly or in nested Branch elements. */
	private void readLine(Element line, String src, Map<String, SimulinkBlock> blocks) {
		SimulinkBlock srcBlock = blocks.get(src.split("#")[0]);
		for (Element parameter : children(line, "P")) {
			if (!parameter.getAttribute("Name").equals("Dst")) {
				continue;
			}
			String dst = parameter.getTextContent();
			SimulinkBlock dstBlock = blocks.get(dst.split("#")[0]);
			if (srcBlock == null || dstBlock == null) {
				logger.warn("Line from " + src + " to " + dst + " names no block");
				continue;
			}
			new SimulinkLine(srcBlock, portNumber(src), dstBlock, portNumber(dst));
		}
		for (Element branch : children(line, "Branch")) {
			readLine(branch, src, blocks);
		}
	}

	/** "7#out:2" is port 2. */
	private static int portNumber(String end) {
		return Integer.parseInt(end.substring(end.indexOf(':') + 1));
	}

	private static Map<String, String> readParameters(Element element) {
		Map<String, String> result = new HashMap<String, String>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			result.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		for (Element parameter : children(element, "P")) {
			result.put(parameter.getAttribute("Name"), parameter.getTextContent());
		}
		return result;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getNodeName().equals(name)) {
				result.add((Element) node);
			}
		}
		return result;
	}

	public void close() throws IOException {
		zipFile.close();
	}
}
