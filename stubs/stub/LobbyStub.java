/*
 * Routes each request in handle by its path: /signalrest/connect stores the batch's methodNames
 * under a new random connection id and runs its first invocations, /signalrest/send runs a JSON
 * array of invocations for a known connectionId in the query, and any other path serves a file
 * from the data folder. Each invocation gives one reply, in order. A method that was not listed at
 * connect, or that has too few arguments, gets an Error object. KEEP_ALIVE returns lobby.json
 * unchanged, and every other method gets a HasErrors envelope. Unknown paths, missing files and
 * unknown connections get an empty 404.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the lobby server, which is not rebuilt here. Serves on 127.0.0.1, over plain HTTP, the hub
 * under /signalrest/ and the files of a data folder: lobby.json (the lobby's data), games.json (the menu),
 * config.json (its update file URL made absolute) and the update file. Sessions and favourites live as long as it.
 */
public class LobbyStub {
	private static final JsonParser PARSER = new JsonParser();
	private static final Map<String, Integer> ARGUMENTS = Map.of("KEEP_ALIVE", 0, "LOGIN", 2, "GET_MENU", 0, "GET_TOKEN", 2, "SET_FAVORITE", 3);

	private final HttpServer server;
	private final Path data;
	private final Map<String, JsonArray> connections = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, Set<String>> favorites = new HashMap<>();

	public LobbyStub(int port, Path data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Lobby stand-in at " + new LobbyStub(Integer.parseInt(args[0]), Paths.get(args[1])).getUrl());
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = null;
		if(path.equals("/signalrest/connect")) {
			JsonObject batch = requestBody(exchange).getAsJsonObject();
			String id = UUID.randomUUID().toString();
			connections.put(id, batch.getAsJsonArray("methodNames"));
			JsonObject reply = new JsonObject();
			reply.addProperty("ConnectionId", id);
			reply.add("ReturnValues", run(id, batch.getAsJsonArray("invocations")));
			body = reply.toString();
		} else if(path.equals("/signalrest/send")) {
			String id = String.valueOf(exchange.getRequestURI().getQuery()).replace("connectionId=", "");
			if(connections.containsKey(id)) {
				body = run(id, requestBody(exchange).getAsJsonArray()).toString();
			}
		} else if(Files.isRegularFile(data.resolve(path.substring(1)))) {
			body = read(path.substring(1));
			if(path.equals("/config.json")) {
				JsonObject config = PARSER.parse(body).getAsJsonObject();
				JsonObject versionInfo = config.getAsJsonObject("versionInfo");
				if(versionInfo != null && versionInfo.has("latestVersionAPKUrl")) {
					URI served = URI.create("http://" + exchange.getRequestHeaders().getFirst("Host") + path);
					versionInfo.addProperty("latestVersionAPKUrl", served.resolve(versionInfo.get("latestVersionAPKUrl").getAsString()).toString());
				}
				body = config.toString();
			}
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static JsonElement requestBody(HttpExchange exchange) {
		return PARSER.parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
	}

	private String read(String file) throws IOException {
		return new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8);
	}

	private JsonArray run(String connectionId, JsonArray invocations) throws IOException {
		JsonArray replies = new JsonArray();
		for(JsonElement invocation : invocations) {
			replies.add(call(connectionId, invocation.getAsJsonObject()));
		}
		return replies;
	}

	private JsonObject call(String connectionId, JsonObject invocation) throws IOException {
		String method = invocation.get("method").getAsString();
		JsonArray args = invocation.has("args") ? invocation.getAsJsonArray("args") : new JsonArray();
		if(!connections.get(connectionId).contains(invocation.get("method")) || !ARGUMENTS.containsKey(method)) {
			return error("Unknown method " + method);
		}
		if(args.size() < ARGUMENTS.get(method)) {
			return error("Missing arguments for " + method);
		}
		if(method.equals("KEEP_ALIVE")) {
			return PARSER.parse(read("lobby.json")).getAsJsonObject();
		} else if(method.equals("GET_MENU")) {
			JsonObject reply = reply(false);
			reply.add("games", PARSER.parse(read("games.json")));
			return reply;
		} else if(method.equals("LOGIN")) {
			String user = args.get(0).getAsString();
			if(user.isEmpty() || args.get(1).getAsString().isEmpty()) {
				return refusal("Wrong user name or password");
			}
			String sessionId = UUID.randomUUID().toString();
			sessions.put(sessionId, user);
			JsonObject reply = reply(false);
			reply.addProperty("sessionID", sessionId);
			reply.addProperty("pid", user);
			JsonArray ids = new JsonArray();
			favoritesOf(user).forEach(ids::add);
			reply.add("favoriteIds", ids);
			return reply;
		}
		String user = sessions.get(args.get(0).getAsString());
		if(user == null || method.equals("GET_TOKEN") && !user.equals(args.get(1).getAsString())) {
			return refusal("No such session");
		}
		JsonObject reply = reply(false);
		if(method.equals("GET_TOKEN")) {
			reply.addProperty("token", UUID.randomUUID().toString());
		} else if(args.get(2).getAsBoolean()) {
			favoritesOf(user).add(args.get(1).getAsString());
		} else {
			favoritesOf(user).remove(args.get(1).getAsString());
		}
		return reply;
	}

	private Set<String> favoritesOf(String user) {
		return favorites.computeIfAbsent(user, u -> new LinkedHashSet<>());
	}

	private static JsonObject reply(boolean hasErrors) {
		JsonObject reply = new JsonObject();
		reply.addProperty("HasErrors", hasErrors);
		return reply;
	}

	private static JsonObject refusal(String message) {
		JsonObject reply = reply(true);
		reply.addProperty("Message", message);
		return reply;
	}

	private static JsonObject error(String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("Error", message);
		return reply;
	}
}
