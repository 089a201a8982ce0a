package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push registration server (apns.php at the app's push addresses, see WebServicesStandIn): it keeps
 * the clients (cmd=reg_client) and, per token, the systems mapped to it (cmd=reg_mapping replaces the list, cmd=
 * unreg_mapping removes one), and answers in the form ServerUtilities reads: "Success to register", and a
 * "[service]Device(DID) ..." part per system.
 */
public class PushServerStandIn implements HttpHandler {

	private final List<String> received = new ArrayList<>();
	private final Map<String, String> clients = new HashMap<>(); // token -> cuid
	private final Map<String, Map<String, String>> mappings = new HashMap<>(); // token -> DID -> alias

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		WebServicesStandIn.answer(exchange, 200, "text/html", answer(query == null ? "" : query));
	}

	synchronized String answer(String query) {
		received.add(query);
		Map<String, String> p = WebServicesStandIn.params(query);
		String cmd = p.getOrDefault("cmd", ""), token = p.getOrDefault("token", "");
		if (token.isEmpty()) {
			return "Fail: no token";
		}
		StringBuilder out = new StringBuilder(cmd);
		switch (cmd) {
		case "reg_client":
			clients.put(token, p.getOrDefault("cuid", ""));
			return "Success to register " + p.get("appid");
		case "reg_mapping":
			Map<String, String> systems = new LinkedHashMap<>();
			String[] dids = p.getOrDefault("did", "").split(",", -1), aliases = p.getOrDefault("alias", "").split(",", -1);
			for (int i = 0; i < dids.length; i++) {
				if (!dids[i].isEmpty()) {
					systems.put(dids[i], i < aliases.length ? aliases[i] : "");
					out.append("[service]Device(").append(dids[i]).append(") mapping is OK");
				}
			}
			mappings.put(token, systems);
			return out.toString();
		case "unreg_mapping":
			String did = p.getOrDefault("did", "");
			boolean was = mappings.containsKey(token) && mappings.get(token).remove(did) != null;
			return out.append("[service]Device(").append(did).append(was ? ") unmapping is OK" : ") is not mapped").toString();
		default:
			return "Fail: unknown cmd " + cmd;
		}
	}

	/** The query strings received, oldest first. */
	public synchronized List<String> received() {
		return new ArrayList<>(received);
	}

	/** The systems (DID to alias) mapped to a token. */
	public synchronized Map<String, String> mapping(String token) {
		return new LinkedHashMap<>(mappings.getOrDefault(token, new HashMap<>()));
	}

	public synchronized boolean isRegistered(String token) {
		return clients.containsKey(token);
	}
}
