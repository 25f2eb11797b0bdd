package com.bm.xchange.toolkit.cli.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The command line of a run. A word {@code --key=value} is an option with a value; a bare {@code --key}
 * or {@code -k} is a switch, enabled but without a value; any other word is an argument, kept in order.
 */
public class ProgramInput {

	private final List<String> arguments = new ArrayList<>();

	private final Map<String, String> options = new LinkedHashMap<>();

	private final Set<String> switches = new LinkedHashSet<>();

	public ProgramInput(String... args) {
		for (String arg : args) {
			int equals = arg.indexOf('=');
			if (!arg.startsWith("-")) {
				arguments.add(arg);
			} else if (equals > 0) {
				options.put(arg.substring(0, equals), arg.substring(equals + 1));
			} else {
				switches.add(arg);
			}
		}
	}

	/**
	 * @return true when any of the names is given, as an option or as a switch
	 */
	public boolean isOptionEnabled(String... names) {
		for (String name : names) {
			if (options.containsKey(name) || switches.contains(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the names of all options and switches given
	 */
	public Set<String> getOptionNames() {
		Set<String> names = new LinkedHashSet<>(options.keySet());
		names.addAll(switches);
		return names;
	}

	public int getNumArguments() {
		return arguments.size();
	}

	public List<String> getArguments() {
		return Collections.unmodifiableList(arguments);
	}

	public String getArgument(int index) {
		return arguments.get(index);
	}

	/**
	 * @return the options given with a value, by name; switches are not in it
	 */
	public Map<String, String> getOptions() {
		return Collections.unmodifiableMap(options);
	}

	/**
	 * @return the value of the option, empty when it is absent or given as a switch
	 */
	public Optional<String> getOptionValue(String name) {
		return Optional.ofNullable(options.get(name));
	}
}
