/*
 * Stand-in for the publisher's server, made for this project's runs and tests; it is not the
 * publisher's code. It answers what com.drataza.vp.util.Downloader asks under /v3 and what
 * vp.util.TestConnection posts to /nis/up and /nis/down (when given as that tool's HTTP proxy),
 * computed from its data folder: accounts.json, catalog.json and issues/<pubId>/<yyyyMMdd>.json
 * (see data/README.txt). The folder is read again on every request. Binds 127.0.0.1 only.
 *
 * Start: java com.drataza.stub.PublisherServer <port> <dataDir>   (port 0 = a free port)
 */
package com.drataza.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PublisherServer
{
	private final HttpServer __server;
	private final ExecutorService __executor = Executors.newCachedThreadPool();
	private final File __dataDir;
	private final SecureRandom __random = new SecureRandom();
	private final Gson __gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	/** Session token -> login, kept in memory for the life of the server. */
	private final Map<String, String> __tokens = new ConcurrentHashMap<String, String>();
	/** Connection check: id posted to /nis/up -> its first command line. */
	private final Map<String, String> __upIds = new ConcurrentHashMap<String, String>();

	private PublisherServer(int port, File dataDir) throws IOException
	{
		__dataDir = dataDir;
		__server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		__server.createContext("/", this::handle);
		__server.setExecutor(__executor);
		__server.start();
	}

	public static PublisherServer start(int port, File dataDir) throws IOException
	{
		if (!new File(dataDir, "accounts.json").isFile())
		{	throw new IOException("No accounts.json in " + dataDir);
		}
		return new PublisherServer(port, dataDir);
	}

	public int getPort()
	{
		return __server.getAddress().getPort();
	}

	public void stop()
	{
		__server.stop(0);
		__executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length != 2)
		{	System.err.println("Usage: PublisherServer <port> <dataDir>");
			System.exit(2);
		}
		PublisherServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("PublisherServer ready on http://127.0.0.1:" + server.getPort() + " with data " + new File(args[1]).getAbsolutePath());
	}

	/** A failed request: the HTTP status and the status_code of the JSON answer. */
	private static class Failure extends Exception
	{
		private static final long serialVersionUID = 1L;
		final int __http;

		Failure(int http, String statusCode)
		{	super(statusCode);
			__http = http;
		}
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			// A proxy request line carries an absolute URI (http://host/nis/up); getPath() drops
			// the scheme and host in both forms.
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			String[] p = path.split("/");
			boolean post = "POST".equals(ex.getRequestMethod());

			if (path.equals("/nis/up") && post)
			{	String[] lines = body.split("\r?\n", 2);
				__upIds.put(lines[0], lines.length > 1 ? lines[1] : "");
				send(ex, 200, "text/plain", "OK " + lines[0] + "\n");
			}
			else if (path.equals("/nis/down") && post)
			{	String id = body.split("\r?\n", 2)[0];
				send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nis><TestConnection id=\"" + id.replaceAll("[^\\w.-]", "")
					+ "\" up=\"" + __upIds.containsKey(id) + "\"/></nis>\n");
			}
			else if (path.equals("/v3/login") && post)
			{	sendJson(ex, login(body));
			}
			else if (p.length == 4 && p[1].equals("v3") && p[2].equals("retrieveMyAvailablePapers") && !post)
			{	sendJson(ex, availablePapers(account(ex), p[3]));
			}
			else if (p.length == 5 && p[1].equals("v3") && p[2].equals("retrieveMyPaper") && !post)
			{	sendJson(ex, paper(ex, account(ex), p[3], p[4]));
			}
			else if (path.equals("/v3/retrieveCatalog") && !post)
			{	account(ex);
				sendJson(ex, ok(readJson(new File(__dataDir, "catalog.json"))));
			}
			else if (path.equals("/v3/retrieveMySubscriptions") && !post)
			{	sendJson(ex, subscriptions(account(ex)));
			}
			else
			{	throw new Failure(404, "NOT_FOUND");
			}
		}
		catch (Failure f)
		{	sendJson(ex, f.__http, status(f.getMessage()));
		}
		catch (Exception e)
		{	e.printStackTrace();
			sendJson(ex, 500, status("SERVER_ERROR"));
		}
		finally
		{	ex.close();
		}
	}

	// ----- the /v3 calls

	/**
	 * The body comes as {"login","password","key","appinfo"}, appinfo as an object or as a JSON
	 * string, key null or left out. The key is taken and not checked.
	 */
	private JsonObject login(String body) throws Exception
	{
		JsonObject req;
		try
		{	req = JsonParser.parseString(body).getAsJsonObject();
		}
		catch (Exception e)
		{	throw new Failure(400, "BAD_REQUEST");
		}
		String login = string(req, "login");
		JsonObject account = login == null ? null : accounts().getAsJsonObject(login);

		if (account == null || !string(account, "password").equals(String.valueOf(string(req, "password"))))
		{	return status("INVALID_LOGIN");
		}

		byte[] bytes = new byte[24];
		__random.nextBytes(bytes);
		String token = HexFormat.of().formatHex(bytes);
		__tokens.put(token, login);
		JsonObject answer = status("OK");
		answer.addProperty("token", token);
		return answer;
	}

	/** keep = number of newest issues per title, 0 = all. The timestamp is the issue file's time of day, GMT. */
	private JsonObject availablePapers(JsonObject account, String keepText) throws Exception
	{
		int keep;
		try
		{	keep = Integer.parseInt(keepText);
		}
		catch (NumberFormatException e)
		{	keep = -1;
		}
		if (keep < 0)
		{	throw new Failure(400, "BAD_REQUEST");
		}

		SimpleDateFormat hhmmss = new SimpleDateFormat("HHmmss");
		hhmmss.setTimeZone(TimeZone.getTimeZone("GMT"));
		JsonArray result = new JsonArray();

		for (JsonElement t : account.getAsJsonArray("titles"))
		{
			String pubId = t.getAsString();
			File[] issues = issues(pubId);
			JsonArray dates = new JsonArray();
			for (int i = 0; i < issues.length && (keep == 0 || i < keep); i++)
			{	JsonObject date = new JsonObject();
				date.addProperty("date", issues[i].getName().substring(0, 8));
				date.addProperty("timestamp", hhmmss.format(new Date(issues[i].lastModified())));
				dates.add(date);
			}
			JsonObject paper = new JsonObject();
			paper.addProperty("id", pubId);
			paper.addProperty("name", titleName(pubId));
			paper.add("dates", dates);
			result.add(paper);
		}

		JsonObject answer = status("OK");
		answer.add("result", result);
		return answer;
	}

	/**
	 * The issue file, encrypted as Downloader decrypts it: AES/CBC/PKCS5Padding with a
	 * PBKDF2WithHmacSHA512 key (999 iterations, 256 bits) from the token's first and last 10
	 * characters; fresh salt and iv in hex, ciphertext in Base64.
	 */
	private JsonObject paper(HttpExchange ex, JsonObject account, String pubId, String date) throws Exception
	{
		boolean takes = false;
		for (JsonElement t : account.getAsJsonArray("titles"))
		{	takes |= t.getAsString().equals(pubId);
		}
		if (!takes)
		{	return status("NOT_SUBSCRIBED");
		}
		File issue = new File(new File(new File(__dataDir, "issues"), pubId), date + ".json");
		if (!date.matches("\\d{8}") || !issue.isFile())
		{	return status("NOT_FOUND");
		}

		String token = token(ex);
		byte[] salt = new byte[16];
		byte[] iv = new byte[16];
		__random.nextBytes(salt);
		__random.nextBytes(iv);

		String keyPassword = token.substring(0, 10) + token.substring(token.length() - 10);
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");
		byte[] key = factory.generateSecret(new PBEKeySpec(keyPassword.toCharArray(), salt, 999, 256)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));

		JsonObject result = new JsonObject();
		result.addProperty("ciphertext", Base64.getEncoder().encodeToString(cipher.doFinal(Files.readAllBytes(issue.toPath()))));
		result.addProperty("iv", HexFormat.of().formatHex(iv));
		result.addProperty("salt", HexFormat.of().formatHex(salt));
		return ok(result);
	}

	/** {"paid_subscriptions":[{"id","name","end_date"}]} from the account's subscriptions. */
	private JsonObject subscriptions(JsonObject account) throws Exception
	{
		JsonArray paid = new JsonArray();
		for (JsonElement s : account.getAsJsonArray("subscriptions"))
		{	JsonObject sub = new JsonObject();
			String pubId = string(s.getAsJsonObject(), "id");
			sub.addProperty("id", pubId);
			sub.addProperty("name", titleName(pubId));
			sub.addProperty("end_date", string(s.getAsJsonObject(), "end_date"));
			paid.add(sub);
		}
		JsonObject result = new JsonObject();
		result.add("paid_subscriptions", paid);
		return ok(result);
	}

	// ----- data folder

	private JsonObject accounts() throws IOException
	{
		return readJson(new File(__dataDir, "accounts.json")).getAsJsonObject();
	}

	private static JsonElement readJson(File file) throws IOException
	{
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** The title's issue files, newest first. */
	private File[] issues(String pubId)
	{
		File[] files = new File(new File(__dataDir, "issues"), pubId).listFiles((dir, name) -> name.matches("\\d{8}\\.json"));
		if (files == null)
		{	return new File[0];
		}
		Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
		return files;
	}

	/** The name in the title's newest issue, else its label in the catalog, else null. */
	private String titleName(String pubId) throws IOException
	{
		File[] issues = issues(pubId);
		if (issues.length > 0)
		{	return string(readJson(issues[0]).getAsJsonObject(), "name");
		}
		for (JsonElement c : readJson(new File(__dataDir, "catalog.json")).getAsJsonObject().getAsJsonArray("countries"))
		{	for (JsonElement f : c.getAsJsonObject().getAsJsonArray("frequencies"))
			{	for (JsonElement paper : f.getAsJsonObject().getAsJsonArray("papers"))
				{	if (pubId.equals(string(paper.getAsJsonObject(), "id")))
					{	return string(paper.getAsJsonObject(), "label");
					}
				}
			}
		}
		return null;
	}

	// ----- helpers

	private String token(HttpExchange ex)
	{
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		return (auth != null && auth.startsWith("Bearer ")) ? auth.substring(7).trim() : null;
	}

	/** The account of the request's Bearer token; an unknown or missing token answers 401. */
	private JsonObject account(HttpExchange ex) throws Exception
	{
		String token = token(ex);
		String login = token == null ? null : __tokens.get(token);
		if (login == null || accounts().getAsJsonObject(login) == null)
		{	throw new Failure(401, "UNAUTHORIZED");
		}
		return accounts().getAsJsonObject(login);
	}

	private static String string(JsonObject json, String key)
	{
		JsonElement e = json.get(key);
		return (e == null || e.isJsonNull() || !e.isJsonPrimitive()) ? null : e.getAsString();
	}

	private static JsonObject status(String statusCode)
	{
		JsonObject json = new JsonObject();
		json.addProperty("status_code", statusCode);
		return json;
	}

	private static JsonObject ok(JsonElement result)
	{
		JsonObject json = status("OK");
		json.add("result", result);
		return json;
	}

	private void sendJson(HttpExchange ex, JsonObject json) throws IOException
	{
		sendJson(ex, 200, json);
	}

	private void sendJson(HttpExchange ex, int http, JsonObject json) throws IOException
	{
		send(ex, http, "application/json; charset=UTF-8", __gson.toJson(json));
	}

	private static void send(HttpExchange ex, int http, String type, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type.contains("charset") ? type : type + "; charset=UTF-8");
		ex.sendResponseHeaders(http, bytes.length);
		try (OutputStream out = ex.getResponseBody())
		{	out.write(bytes);
		}
	}
}
