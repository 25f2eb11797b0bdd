/*
 * Reads a file into an insertion-ordered map, using the JSON mapper for a .json suffix and the
 * YAML mapper for every other name, and writes maps back with the JSON mapper.
 */
package com.bm.xchange.toolkit.json.parse;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@link YMLJsonParser} on Jackson: .json files are read as JSON, any other as YAML.
 */
public class YMLJsonParserImpl implements YMLJsonParser {

	private final ObjectMapper jsonMapper = new ObjectMapper();

	private final ObjectMapper yamlMapper = new YAMLMapper();

	@Override
	public Map<String, Object> getKeyValueMapFromFile(Path file, String name) throws IOException {
		// The check runs on the whole path string and is case-sensitive, so 'data.JSON' is read as
		// YAML.
		ObjectMapper mapper = file.toString().endsWith(".json") ? jsonMapper : yamlMapper;
		Map<String, Object> map = mapper.readValue(file.toFile(), new TypeReference<LinkedHashMap<String, Object>>() {
		});
		// A document holding only null reads as null; it is reported with the file and, when one
		// is given, the name.
		if (map == null) {
			throw new IOException(String.format("%s holds no data%s", file, name.isBlank() ? "" : " for " + name));
		}
		return map;
	}

	@Override
	public String convertMapToJsonString(Map<String, Object> map) throws IOException {
		return jsonMapper.writeValueAsString(map);
	}
}
