package com.bm.xchange.toolkit.json.parse;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

/**
 * Reads JSON and YAML files into maps, and writes maps as JSON.
 */
public interface YMLJsonParser {

	/**
	 * Reads a .json, .yml or .yaml file whose top level holds keys and values.
	 *
	 * @param file the file to read
	 * @param name the name that the data is read for, told in the error messages
	 * @return the keys and values of the file, in their order
	 */
	Map<String, Object> getKeyValueMapFromFile(Path file, String name) throws IOException;

	/**
	 * @return the map written as a JSON object
	 */
	String convertMapToJsonString(Map<String, Object> map) throws IOException;
}
