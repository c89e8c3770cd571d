/*
 * Stand-in for the maker's account server (a sign-in service, not rebuilt): a small HTTP server on
 * this machine that answers the requests the app's accountManager sends (check login, sign up,
 * account edit, checklicenceexists.php) in the forms it reads, keeping its users in memory. It
 * issues no licence keys; only a test's own call to addUser gives a user one.
 */
package com.lanredex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountServer
{
	private final HttpServer server;
	/** User name to { MD5 of the password, licence key or "" }. */
	private final Map<String, String[]> users = new ConcurrentHashMap<>();

	/** Starts on the loopback address; port 0 takes a free one. */
	public AccountServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** The address to hand the core stand-in as f1common.server. */
	public String base()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void addUser(String name, String passwordHash, String licence)
	{
		users.put(name, new String[] { passwordHash, licence });
	}

	public void stop()
	{
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			int i = pair.indexOf('=');
			if (i > 0)
				q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		String[] user = users.get(q.getOrDefault("username", ""));
		String body;
		switch (exchange.getRequestURI().getPath())
		{
			case "/testsite/checklogin.php":
				boolean passed = user != null && user[0].equals(q.get("password"));
				body = "passed=" + (passed ? 1 : 0) + (passed && !user[1].isEmpty() ? "\nlicense=\"" + user[1] + "\"" : "");
				break;
			case "/testsite/signup.php":
				body = duplicate(q.get("username"));
				if (body == null)
				{
					addUser(q.get("username"), q.get("password"), "");
					body = "passed=1";
				}
				break;
			case "/testsite/editaccount.php":
				String[] old = users.get(q.getOrDefault("oldusername", ""));
				String newName = q.getOrDefault("newusername", "");
				if (old == null || !old[0].equals(q.get("oldpassword")))
					body = "wrongpassword";
				else if (!newName.equals(q.get("oldusername")) && duplicate(newName) != null)
					body = duplicate(newName);
				else
				{
					users.remove(q.get("oldusername"));
					addUser(newName, q.get("newpassword"), old[1]);
					body = "success=1";
				}
				break;
			case "/testsite/checklicenceexists.php":
				body = "exists=" + (user != null && !user[1].isEmpty() ? 1 : 0);
				break;
			default:
				body = "Error: no such page";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private String duplicate(String name)
	{
		return users.containsKey(name) ? "Error: Duplicate entry '" + name + "' for key 'username'" : null;
	}
}
