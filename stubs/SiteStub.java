/*
 * A stand-in for the remote site, which cannot be had here: a small HTTP server, on this machine only,
 * that answers the calls of the package tool (the OAuth password grant, then the migration package,
 * task and task file calls of the REST API). It keeps everything in memory and starts empty.
 *
 * Start: java stubs/SiteStub.java <port> <client id> <client secret> <user> <password>
 * Port 0 takes a free port. The first line it prints names the port it listens on.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the REST calls from one synchronized handler, which routes each request by its method,
 * the first path segment after the API prefix and the number of segments, so that POST
 * migrationPackages/<id>/actions/export becomes "POST migrationPackages 4". Every request except a
 * POST to the token path needs a bearer token that token() has issued since the start. create()
 * turns a package name into an identifier, adding _2, _3 and so on when that identifier is taken.
 * export() opens a task, task() reports it running on the first poll and completed after that, and
 * file() zips the stored definition of a completed task.
 */
public class SiteStub {

	static final String TOKEN_PATH = "/oauth2/token";

	static final String API = "/rest/v16/";

	/** A package as it was created: its definition is the JSON body received. */
	record Pkg(String name, String identifier, String dateAdded, String definition) {
	}

	/** An export task of a package, completed from its second poll on. */
	static final class Task {
		final Pkg pkg;
		final String file;
		int polls;

		Task(Pkg pkg, String file) {
			this.pkg = pkg;
			this.file = file;
		}
	}

	final String client;
	final String user;
	final String password;
	final Set<String> tokens = new HashSet<>();
	final Map<String, Pkg> packages = new LinkedHashMap<>();
	final Map<String, Task> tasks = new HashMap<>();
	int lastTaskId;

	SiteStub(String clientId, String clientSecret, String user, String password) {
		this.client = clientId + ":" + clientSecret;
		this.user = user;
		this.password = password;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 5) {
			System.err.println("usage: java stubs/SiteStub.java <port> <client id> <client secret> <user> <password>");
			System.exit(1);
		}
		SiteStub site = new SiteStub(args[1], args[2], args[3], args[4]);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", site::handle);
		server.start();
		System.out.println("SiteStub listening on port " + server.getAddress().getPort());
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (TOKEN_PATH.equals(path) && "POST".equals(method)) {
				token(exchange, body);
				return;
			}
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
				send(exchange, 401, error("Unauthorized", path, "A bearer token of this site is needed.", ""));
				return;
			}
			String[] parts = path.startsWith(API) ? path.substring(API.length()).split("/") : new String[0];
			String route = method + " " + (parts.length > 0 ? parts[0] : "") + " " + parts.length;
			switch (route) {
			case "GET migrationPackages 1" -> list(exchange);
			case "POST migrationPackages 1" -> create(exchange, body);
			case "POST migrationPackages 4" -> export(exchange, parts);
			case "DELETE migrationPackages 2" -> delete(exchange, parts[1]);
			case "GET tasks 2" -> task(exchange, parts[1]);
			case "GET tasks 4" -> file(exchange, parts);
			default -> send(exchange, 404, error("Not found", path, "No such resource.", ""));
			}
		} catch (RuntimeException e) {
			send(exchange, 500, error("Internal error", "", String.valueOf(e), ""));
		}
	}

	void token(HttpExchange exchange, String body) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] keyValue = pair.split("=", 2);
			form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
					keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		String basic = "Basic " + Base64.getEncoder().encodeToString(client.getBytes(StandardCharsets.UTF_8));
		if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))
				|| !"password".equals(form.get("grant_type")) || !user.equals(form.get("username"))
				|| !password.equals(form.get("password"))) {
			send(exchange, 401, error("Unauthorized", TOKEN_PATH, "Wrong client, user or password.", ""));
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		send(exchange, 200, Map.of("access_token", token, "token_type", "Bearer"));
	}

	void list(HttpExchange exchange) throws IOException {
		List<Object> items = new ArrayList<>();
		for (Pkg pkg : packages.values()) {
			items.add(Map.of("name", pkg.name(), "identifier", pkg.identifier(), "dateAdded", pkg.dateAdded()));
		}
		send(exchange, 200, Map.of("items", items));
	}

	void create(HttpExchange exchange, String body) throws IOException {
		Object definition;
		try {
			definition = new JsonReader(body).read();
		} catch (RuntimeException e) {
			send(exchange, 400, error("Invalid package definition", "", "The body is not JSON: " + e.getMessage(), ""));
			return;
		}
		if (!(definition instanceof Map<?, ?> map && map.get("name") instanceof String name) || name.isBlank()) {
			send(exchange, 400, error("Invalid package definition", "", "The package name is missing.", "name"));
			return;
		}
		if (packages.values().stream().anyMatch(pkg -> pkg.name().equals(name))) {
			send(exchange, 400, error("Invalid package definition", name,
					"A package with this name already exists.", "name"));
			return;
		}
		String base = name.toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
		String stem = base.isEmpty() ? "package" : base;
		String identifier = stem;
		for (int i = 2; packages.containsKey(identifier); i++) {
			identifier = stem + "_" + i;
		}
		String dateAdded = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
		packages.put(identifier, new Pkg(name, identifier, dateAdded, body));
		send(exchange, 201, Map.of("identifier", identifier));
	}

	void export(HttpExchange exchange, String[] parts) throws IOException {
		Pkg pkg = packages.get(parts[1]);
		if (pkg == null || !"actions".equals(parts[2]) || !"export".equals(parts[3])) {
			send(exchange, 400, unknownPackage(parts[1]));
			return;
		}
		String taskId = String.valueOf(++lastTaskId);
		tasks.put(taskId, new Task(pkg, pkg.identifier() + "_export_" + taskId));
		send(exchange, 202, Map.of("taskId", taskId));
	}

	void task(HttpExchange exchange, String taskId) throws IOException {
		Task task = tasks.get(taskId);
		if (task == null) {
			send(exchange, 404, error("Not found", taskId, "No task has this id.", "taskId"));
			return;
		}
		task.polls++;
		send(exchange, 200, task.polls == 1 ? Map.of("status", "Running")
				: Map.of("status", "Completed", "result", task.file));
	}

	void file(HttpExchange exchange, String[] parts) throws IOException {
		Task task = tasks.get(parts[1]);
		if (task == null || task.polls < 2 || !"files".equals(parts[2]) || !task.file.equals(parts[3])) {
			send(exchange, 404, error("Not found", parts[3], "No completed task has this file.", "file"));
			return;
		}
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry(task.pkg.identifier() + ".json"));
			out.write(task.pkg.definition().getBytes(StandardCharsets.UTF_8));
		}
		send(exchange, 200, "application/octet-stream", zip.toByteArray());
	}

	void delete(HttpExchange exchange, String identifier) throws IOException {
		if (packages.remove(identifier) == null) {
			send(exchange, 400, unknownPackage(identifier));
			return;
		}
		exchange.sendResponseHeaders(204, -1);
	}

	static Map<String, Object> unknownPackage(String identifier) {
		return error("Invalid package", identifier, "No package has this identifier.", "identifier");
	}

	static Map<String, Object> error(String title, String instance, String detail, String errorPath) {
		return Map.of("title", title, "errorDetails",
				List.of(Map.of("instance", instance, "title", detail, "errorPath", errorPath)));
	}

	static void send(HttpExchange exchange, int status, Object json) throws IOException {
		send(exchange, status, "application/json", toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String toJson(Object value) {
		if (value instanceof Map<?, ?> map) {
			return map.entrySet().stream().map(e -> toJson(e.getKey()) + ":" + toJson(e.getValue()))
					.collect(Collectors.joining(",", "{", "}"));
		}
		if (value instanceof List<?> list) {
			return list.stream().map(SiteStub::toJson).collect(Collectors.joining(",", "[", "]"));
		}
		if (value instanceof String string) {
			StringBuilder out = new StringBuilder("\"");
			for (char c : string.toCharArray()) {
				out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
			}
			return out.append('"').toString();
		}
		return String.valueOf(value);
	}

	/** Reads one JSON value into maps, lists, strings, numbers, booleans and null. */
	static final class JsonReader {
		final String text;
		int at;

		JsonReader(String text) {
			this.text = text;
		}

		Object read() {
			Object value = value();
			if (skip() < text.length()) {
				throw new IllegalArgumentException("text after the value at " + at);
			}
			return value;
		}

		int skip() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
			return at;
		}

		boolean take(char c) {
			if (skip() < text.length() && text.charAt(at) == c) {
				at++;
				return true;
			}
			return false;
		}

		void expect(char c) {
			if (!take(c)) {
				throw new IllegalArgumentException("'" + c + "' expected at " + at);
			}
		}

		Object value() {
			if (take('{')) {
				Map<String, Object> map = new LinkedHashMap<>();
				if (!take('}')) {
					do {
						skip();
						String key = string();
						expect(':');
						map.put(key, value());
					} while (take(','));
					expect('}');
				}
				return map;
			}
			if (take('[')) {
				List<Object> list = new ArrayList<>();
				if (!take(']')) {
					do {
						list.add(value());
					} while (take(','));
					expect(']');
				}
				return list;
			}
			if (skip() < text.length() && text.charAt(at) == '"') {
				return string();
			}
			int start = at;
			while (at < text.length() && "+-.0123456789Eabeflnrstu".indexOf(text.charAt(at)) >= 0) {
				at++;
			}
			String literal = text.substring(start, at);
			return switch (literal) {
			case "true" -> Boolean.TRUE;
			case "false" -> Boolean.FALSE;
			case "null" -> null;
			default -> new BigDecimal(literal);
			};
		}

		String string() {
			expect('"');
			StringBuilder out = new StringBuilder();
			for (char c = text.charAt(at++); c != '"'; c = text.charAt(at++)) {
				if (c == '\\') {
					char escaped = text.charAt(at++);
					switch (escaped) {
					case 'n' -> out.append('\n');
					case 't' -> out.append('\t');
					case 'r' -> out.append('\r');
					case 'b' -> out.append('\b');
					case 'f' -> out.append('\f');
					case 'u' -> {
						out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
						at += 4;
					}
					default -> out.append(escaped);
					}
				} else {
					out.append(c);
				}
			}
			return out.toString();
		}
	}
}
