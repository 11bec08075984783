/*
 * Stand-in for the newsletter service that RestApi posts to, which can't be had here: a small
 * HTTPS server that keeps the signed-up addresses in memory, adds one on sign-up, removes one on
 * sign-out and answers each request. Not the real service.
 */
package newsletter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NewsletterService {

	private static final Pattern EMAIL = Pattern.compile("\"email\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final Set<String> addresses = Collections.synchronizedSet(new LinkedHashSet<String>());
	private final HttpsServer server;

	/**
	 * Serves https on the given port with the key in the PKCS12 key store.
	 */
	public NewsletterService(int port, String keyStore, String password) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/newsletter/sign-up_no-rsa.php", exchange -> answer(exchange, true));
		server.createContext("/newsletter/sign-out_no-rsa.php", exchange -> answer(exchange, false));
		server.start();
	}

	public Set<String> getAddresses() {
		return addresses;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange, boolean signUp) throws java.io.IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String email = null;
		for (String field : body.split("&")) {
			if (field.startsWith("data=")) {
				Matcher matcher = EMAIL.matcher(URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8));
				if (matcher.find()) email = matcher.group(1).replaceAll("\\\\(.)", "$1");
			}
		}
		int status;
		String answer;
		if (!"POST".equals(exchange.getRequestMethod()) || email == null || email.isEmpty()) {
			status = 400;
			answer = "{\"status\":\"bad request\"}";
		} else if (signUp) {
			status = 200;
			answer = addresses.add(email) ? "{\"status\":\"signed up\"}" : "{\"status\":\"already signed up\"}";
		} else {
			status = 200;
			answer = addresses.remove(email) ? "{\"status\":\"signed out\"}" : "{\"status\":\"not signed up\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * java -cp target/classes newsletter.NewsletterService [port] [key store] [password]
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		String keyStore = args.length > 1 ? args[1] : "target/newsletter.p12";
		String password = args.length > 2 ? args[2] : "changeit";
		new NewsletterService(port, keyStore, password);
		System.out.println("Newsletter stand-in on https port " + port);
	}
}
