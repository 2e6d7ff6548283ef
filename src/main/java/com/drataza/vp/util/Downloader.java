/*
 * Logs in to a server over HTTP and fetches three kinds of data: subscribed publication issues, a
 * prices catalog and the user's subscriptions, each reporting to its own observer. Every public
 * download method repeats the same login loop: it posts credentials to /login, asks the
 * LoginManager for new ones when the server refuses them, and stops when a token arrives, the user
 * gives up, or a cancel method clears the shared __downloading flag. The token then authorizes the
 * data requests, all of which go through httpConnection, which adds the API version, proxy
 * settings and a single redirect hop. Publication issues may arrive encrypted; they are decrypted
 * with a key derived from the token and saved to disk.
 */
package com.drataza.vp.util;

import com.drataza.util.Base64DecoderIFC;
import com.drataza.util.Base64EncoderIFC;
import com.drataza.util.Base64Factory;
import com.drataza.util.Debug;
import com.drataza.util.ExceptionDebug;
import com.drataza.xml.Directory;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class Downloader
{
	private final Debug __debug = Debug.getInstance("DOWNLOADER");

	/**
	 * Goes into every request path as /v followed by this number, and the value 3 also selects the
	 * encrypted issue format in downloadSubscriptions; it is public and not final, so changing it
	 * affects all later requests.
	 */
	public static int DATA_API_VERSION = 3;

	/**
	 * One flag is shared by all three downloads and all three cancel methods, so any cancel method
	 * stops whichever download is running; volatile so a cancel from another thread is seen by the
	 * polling loops.
	 */
	private volatile boolean __downloading;

	/**
	 * Any observer may be null; the notify helpers check before calling, so events for a missing
	 * observer are dropped.
	 */
	private final DownloaderSubscriptionsObserver __downloadSubscriptionsObserver;
	private final DownloaderPricesObserver __downloadPricesObserver;
	private final DownloaderMySubsObserver __downloadMySubsObserver;
	private final LoginManager __loginManager;
	

	public Downloader(LoginManager loginManager, DownloaderSubscriptionsObserver downloadSubscriptionsObserver, DownloaderPricesObserver downloadPricesObserver, DownloaderMySubsObserver downloadMySubsObserver)
	{
		__loginManager = loginManager;
		__downloadSubscriptionsObserver = downloadSubscriptionsObserver;
		__downloadPricesObserver = downloadPricesObserver;
		__downloadMySubsObserver = downloadMySubsObserver;
	}

	private Proxy retrieveProxy(URL url)
	{
		Proxy proxy = null;
		if (Configuration.PROXY == null)
		{
			try
			{
				// No configured proxy: use the system proxy settings
				System.setProperty("java.net.useSystemProxies", "true");
				List<Proxy> l = ProxySelector.getDefault().select(url.toURI());

				// The first DIRECT or HTTP entry decides; other types such as SOCKS are passed
				// over, and a list with neither ends in a null return.
				for (Iterator<Proxy> iter = l.iterator(); iter.hasNext();)
				{
					proxy = iter.next();

					if (Proxy.Type.DIRECT.equals(proxy.type()))
					{	return null;
					}

					else if (Proxy.Type.HTTP.equals(proxy.type()))
					{	return proxy;
					}
				}
			}
			catch (Exception e)
			{	ExceptionDebug.printStackTrace(e);
			}
		}

		else
		{
			try
			{
				URL proxyUrl = new URL("http://" + Configuration.PROXY);
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUrl.getHost(), proxyUrl.getPort()));
				return proxy;
			}
			catch (Exception e)
			{	ExceptionDebug.printStackTrace(e);
			}
		}

		return null;
	}

	/**
	 * Writes the proxy into JVM-wide system properties under both the http.-prefixed and bare
	 * names, so it affects every later connection in the process; a null proxy changes nothing, so
	 * values from an earlier call remain set.
	 */
	private void setProxyProperties(Proxy proxy)
	{
		if (proxy != null)
		{
			System.setProperty("java.net.useSystemProxies", "false");

			InetSocketAddress addr = (InetSocketAddress)proxy.address();
			Properties systemProperties = System.getProperties();
			systemProperties.setProperty("http.proxyHost",addr.getHostName());
			systemProperties.setProperty("http.proxyPort",""+addr.getPort());
			systemProperties.setProperty("http.proxySet","true");

			systemProperties.setProperty("proxyHost",addr.getHostName());
			systemProperties.setProperty("proxyPort",""+addr.getPort());
			systemProperties.setProperty("proxySet","true");
		}
	}

	/**
	 * Opens a connection: a non-null body makes it a POST whose body is written after connect(),
	 * otherwise a GET. The response is not read here, so the caller checks the status.
	 */
	private HttpURLConnection openHTTPConnection(String urlTxt, String token, String cookies, String body) throws IOException
	{
		// A new process-wide cookie manager with its own empty store replaces the previous one on
		// every call.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

		URL url = new URL(urlTxt);

		Proxy proxy = retrieveProxy(url);

		setProxyProperties(proxy);

		HttpURLConnection connDown = (HttpURLConnection)url.openConnection();

		connDown.addRequestProperty("User-Agent", Configuration.PLATFORM + " " + Configuration.PLATFORM_VERSION  + ";");

		// HttpURLConnection follows redirects automatically only within the same protocol;
		// httpConnection handles the remaining 3xx answers itself.
		connDown.setInstanceFollowRedirects(true);
		connDown.setUseCaches(false);
		connDown.setDoInput(true);
		if (body != null)
		{	connDown.setDoOutput(true);
			connDown.setRequestMethod("POST");
		}
		else
		{	connDown.setRequestMethod("GET");
		}

		if (token != null)
		{	connDown.setRequestProperty("Authorization", "Bearer " + token);
		}

		if (cookies != null)
		{	connDown.setRequestProperty("Cookie", cookies);
		}

		// Sent as language_country, e.g. "fr_FR" for French in France; a locale without a country
		// yields a trailing underscore.
		connDown.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());

		String encodedPassword = null;
		// Proxy credentials are added only when a proxy was found and a proxy user is configured;
		// user and password are joined by a colon and Base64 encoded, as HTTP Basic requires,
		// using the platform default charset.
		if ((proxy != null) && (Configuration.PROXY_USER != null))
		{
			Base64EncoderIFC b = Base64Factory.getEncoder();
			encodedPassword = new String(b.encode((Configuration.PROXY_USER + ":" + Configuration.PROXY_PASS).getBytes()));
			connDown.setRequestProperty("Proxy-Authorization", "Basic " + encodedPassword);
		}

		if (__debug.medium)
		{	if (proxy == null)
			{	__debug.println("Connecting to " + url.toString());
			}
			else
			{	__debug.println("Connecting to " + url.toString() + " with proxy: " + proxy.toString() + " user: " + Configuration.PROXY_USER);
			}
		}

		connDown.connect();

		if (__debug.medium)
		{	__debug.println("Connected");
		}

		if (body != null)
		{	if (__debug.medium)
			{	__debug.println("httpConnection () is sending data...");
			}
			PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(connDown.getOutputStream())));
			// println appends a line separator after the body.
			out.println(body);
			out.flush(); out.close();
		}

		return connDown;
	}

	/**
	 * Derives a 256-bit AES key with PBKDF2-HMAC-SHA512, 999 iterations and the given salt, then
	 * AES-CBC decrypts the Base64 ciphertext with ivText and reads the plaintext as UTF-8. A token
	 * shorter than 10 characters makes substring throw; a wrong key or IV usually surfaces as
	 * BadPaddingException.
	 */
	private String decrypt(String t, String cypherText, byte[] ivText, byte[] salt) throws NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		Base64DecoderIFC decoder = Base64Factory.getDecoder();
		
		// The key password is built from the first and last 10 characters of the token
		String para = t.substring(0,10) + t.substring(t.length() - 10, t.length());

		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");
		KeySpec spec = new PBEKeySpec(para.toCharArray(), salt, 999, 256);
		SecretKey tmp = factory.generateSecret(spec);
		// The raw derived bytes are rewrapped as an AES key because the PBKDF2 key object carries
		// its own algorithm name, which an AES cipher does not accept.
		SecretKey key = new SecretKeySpec(tmp.getEncoded(), "AES");
		Cipher dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		dcipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivText));

		return new String(dcipher.doFinal(decoder.decode(cypherText.getBytes())), StandardCharsets.UTF_8);
	}

	/**
	 * Prefixes the server URL and the version to uri, e.g. "/login" becomes SERVER_URL +
	 * "/v3/login". A 401, either first or after the redirect, becomes LoginRequiredException;
	 * every other failure is wrapped in NisConnectionFailedException.
	 */
	private InputStream httpConnection(String token, String uri, String body) throws LoginRequiredException, NisConnectionFailedException
	{
		HttpURLConnection connDown = null;
		try
		{
			connDown = openHTTPConnection(Configuration.SERVER_URL + "/v" + Downloader.DATA_API_VERSION + uri, token, null, body);

			int status = connDown.getResponseCode();

			if (status != HttpURLConnection.HTTP_OK)
			{
				if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
				{	throw new LoginRequiredException();
				}

				if (status == HttpURLConnection.HTTP_MOVED_TEMP
					|| status == HttpURLConnection.HTTP_MOVED_PERM
					|| status == HttpURLConnection.HTTP_SEE_OTHER)
				{
					// Only one redirect is followed, and the first response's Set-Cookie value is
					// sent back as the Cookie of the second request.
					connDown.disconnect();
					// get redirect url from "location" header field
					connDown = openHTTPConnection(connDown.getHeaderField("Location"), token, connDown.getHeaderField("Set-Cookie"), body);
					status = connDown.getResponseCode();
					// Non-200 statuses other than 401 are not rejected here; getInputStream throws
					// for error codes, so they end as NisConnectionFailedException.
					if (status != HttpURLConnection.HTTP_OK)
					{
						if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
						{	throw new LoginRequiredException();
						}
					}
				}
			}

			return connDown.getInputStream();
		}
		catch (LoginRequiredException e)
		{	throw e;
		}
		catch (Exception e)
		{	throw new NisConnectionFailedException(e);
		}
	}

	/**
	 * The helpers below each forward to their observer only when one was supplied.
	 */
	private void downloadSubscriptionsUpdate(PublicationDef def, double completion)
	{
		if (__downloadSubscriptionsObserver != null)
		{	__downloadSubscriptionsObserver.downloadSubscriptionsUpdate(def, completion);
		}
	}

	private void downloadSubscriptionsConnectionFailed()
	{
		if (__downloadSubscriptionsObserver != null)
		{	__downloadSubscriptionsObserver.downloadSubscriptionsConnectionFailed();
		}
	}

	private void downloadPricesConnectionFailed()
	{
		if (__downloadPricesObserver != null)
		{	__downloadPricesObserver.downloadPricesConnectionFailed();
		}
	}

	private void downloadMySubsConnectionFailed()
	{
		if (__downloadMySubsObserver != null)
		{	__downloadMySubsObserver.downloadMySubsConnectionFailed();
		}
	}

	private void downloadSubscriptionsCompleted(int downloaded)
	{
		// The subscriptions list is always passed as null; only the count is reported.
		if (__downloadSubscriptionsObserver != null)
		{	__downloadSubscriptionsObserver.downloadSubscriptionsCompleted(downloaded, null);
		}
	}

	private void downloadPricesCompleted(Directory catalog)
	{
		if (__downloadPricesObserver != null)
		{	__downloadPricesObserver.downloadPricesCompleted(catalog);
		}
	}

	private void downloadMySubsCompleted(Directory subscriptions)
	{
		if (__downloadMySubsObserver != null)
		{	__downloadMySubsObserver.downloadMySubsCompleted(subscriptions);
		}
	}

	private void downloadSubscriptionsError(Exception e)
	{
		if (__downloadSubscriptionsObserver != null)
		{	__downloadSubscriptionsObserver.downloadSubscriptionsError(e);
		}
	}

	private void downloadPricesError(Exception e)
	{
		// Null arrives here when the server answered with a non-OK status rather than failing.
		if (e != null)
		{	e.printStackTrace();
		}
		if (__downloadPricesObserver != null)
		{	__downloadPricesObserver.downloadPricesError(e);
		}
	}

	private void downloadMySubsError(Exception e)
	{
		if (__downloadMySubsObserver != null)
		{	__downloadMySubsObserver.downloadMySubsError(e);
		}
	}

	/**
	 * Runs on the caller's thread and reports progress 0 before each login try, 10 after login,
	 * and 10 to 100 spread over the missing issues. Cancelling, or a login the user abandons,
	 * returns without any completed or error callback.
	 */
	public void downloadSubscriptions()
	{
		if (__debug.medium)
		{	__debug.println("In downloadSubscriptions...");
		}

		__downloading = true;

		try
		{
			// Get token from server

			String token = null;
			UserLogin user = __loginManager.getUserLogin();
			boolean valid = false;
			// A refused login clears only the password, so the next pass asks LoginManager for
			// credentials again; break leaves the loop when none can be obtained, and any network
			// or parsing failure ends the whole download as a connection failure.
			do
			{
				if (user.getUserName() == null || user.getPassword() == null)
				{
					user.clear();
					if (!__loginManager.updateUserLogin())
					{
						if (__debug.medium)
						{	__debug.println("Failed to get user information. Cancelling...");
						}

						break;
					}
				}

				downloadSubscriptionsUpdate(null, 0);

				InputStream is = null;

				if (__debug.medium)
				{	__debug.println("App info: " + __loginManager.getAppInfo());
				}
	
				try {
					JsonObject jsonObject = new JsonObject();
					// The app info string is parsed and nested as a JSON object; if it is not a
					// JSON object, the generic catch reports a connection failure.
					jsonObject.add("appinfo", JsonParser.parseString(__loginManager.getAppInfo()).getAsJsonObject());
					jsonObject.addProperty("login", user.getUserName());
					jsonObject.addProperty("password", user.getPassword());
					jsonObject.addProperty("key", user.getSerial());

					if (__debug.medium)
					{	JsonObject logged = jsonObject.deepCopy();
						logged.remove("password");
						__debug.println("SENDING: >>>" + new Gson().toJson(logged) + "<<<");
					}

					is = httpConnection(null, "/login", new Gson().toJson(jsonObject));

					JsonObject json = JsonParser.parseReader(new InputStreamReader(is)).getAsJsonObject();

					// A missing status_code makes get return null and throw, which the generic
					// catch reports as a connection failure.
					if (!"OK".equals(json.get("status_code").getAsString()))
					{	throw new LoginRequiredException();
					}
					token = json.get("token").getAsString();
				}
				catch (LoginRequiredException e)
				{
					ExceptionDebug.printStackTrace(e);
					user.setPassword(null);
				}
				catch (Exception e)
				{
					ExceptionDebug.printStackTrace(e);
					__downloading = false;
					downloadSubscriptionsConnectionFailed();
					return;
				}
				finally
				{
					if (is != null)
					{	is.close();
					}
				}

				valid = (token != null);
			} while (!valid && __downloading);

			if (!valid)
			{	
				user.clear();
				__downloading = false;
				return;
			}

			// The demo account keeps its old issues on disk and asks the server for 0 kept issues,
			// e.g. /retrieveMyAvailablePapers/0.
			if (!"demo00000".equals(user.getUserName()))
			{	Paper.cleanOldPublications(Configuration.NB_ISSUES_TO_KEEP, Configuration.PUB_DIR);
			}

			// Read before userIsValid(), which clears the demo account's user
			String userName = user.getUserName();
			__loginManager.userIsValid();

			if (!__downloading)
			{	return;
			}

			// Get list of subscriptions from server

			int keep = ("demo00000".equals(userName)) ? 0 : Configuration.NB_ISSUES_TO_KEEP;
			downloadSubscriptionsUpdate(null, 10);

			InputStream is = null;
			JsonObject json;
			JsonArray papers;
	
			try
			{
				is = httpConnection(token, "/retrieveMyAvailablePapers/" + keep, null);
				json = JsonParser.parseReader(new InputStreamReader(is)).getAsJsonObject();
			}
			catch (Exception e)
			{
				ExceptionDebug.printStackTrace(e);
				__downloading = false;
				downloadSubscriptionsConnectionFailed();
				return;
			}
			finally
			{
				if (is != null)
				{	is.close();
				}
			}

			// result is read before status_code is checked, so a missing or non-array result
			// throws into the outer catch and reaches downloadSubscriptionsError.
			papers = json.get("result").getAsJsonArray();

			if (!"OK".equals(json.get("status_code").getAsString()))
			{
				downloadSubscriptionsError(null);
				__downloading = false;
				return;
			}

			Iterator<JsonElement> pubs = papers.iterator();
			HashMap<String, PublicationDef> toDownload = new HashMap<String, PublicationDef>();

			while (pubs.hasNext())
			{
				String pubId;
				String label;

				JsonObject paper = pubs.next().getAsJsonObject();
				// The keys id and name must be present, though they may be JSON null; an absent
				// key makes get return null and isJsonNull throw.
				if (!paper.get("id").isJsonNull())
				{	pubId = paper.get("id").getAsString();
				}
				else
				{	pubId = null;
				}

				if (!paper.get("name").isJsonNull())
				{	label = paper.get("name").getAsString();
				}
				else
				{	label = null;
				}
				if (pubId != null && label != null)
				{	Labels.setLabel(pubId, label);
				}

				Iterator<JsonElement> pubDates = paper.get("dates").getAsJsonArray().iterator();

				while (pubDates.hasNext())
				{
					JsonObject date = pubDates.next().getAsJsonObject();
					// Add this publication
					PublicationDef tmpDef = new PublicationDef(
						pubId, label,
						date.get("date").getAsString(), null,
						date.get("timestamp").getAsString());
					
					// Issues already on disk are skipped.
					if (!Paper.exists(tmpDef, Configuration.PUB_DIR))
					{
						if (__debug.medium)
						{	__debug.println("Adding: " + tmpDef.getPubId() + ", " + tmpDef.getDate());
						}
						// Keyed by pub id joined to date, so an issue listed twice is downloaded
						// once.
						toDownload.put(tmpDef.getPubId() + tmpDef.getDate(), tmpDef);
					}
				}
			}			

			// With nothing to fetch, the labels are still saved and completion is reported with a
			// count of 0.
			if (toDownload.size() == 0)
			{
				Labels.saveLabels(Configuration.CONF_DIR);
				downloadSubscriptionsCompleted(toDownload.size());
				__downloading = false;
				return;
			}
			
			int current = 1;
			// Spreads the remaining 90 percent evenly, e.g. 4 issues give step 22.5 and updates of
			// 32.5, 55, 77.5 and 100, each sent before its issue is fetched.
			float step = (float)90 / toDownload.size();
			Iterator<PublicationDef> dl = toDownload.values().iterator();
			while (dl.hasNext())
			{
				if (!__downloading)
				{	return;
				}

				PublicationDef def = dl.next();
	
				downloadSubscriptionsUpdate(def, (10 + step * current++));
	
				is = null;
				try
				{
					is = httpConnection(token, "/retrieveMyPaper/" + def.getPubId() + "/" + def.getDate(), null);
					json = JsonParser.parseReader(new InputStreamReader(is)).getAsJsonObject();
					// A non-OK answer skips this issue silently; the finally block still closes
					// the stream on continue.
					if (!"OK".equals(json.get("status_code").getAsString()))
					{	continue;
					}
					Paper pub = new Paper(def.getPubId(), def.getDate());
					pub.setFileTime(def.getIssueTime());

					// Version 3 returns ciphertext, iv and salt, the last two hex encoded; other
					// versions store the result object as plain JSON text.
					if (DATA_API_VERSION == 3)
					{
						json = json.get("result").getAsJsonObject();
						pub.setData(decrypt(token, json.get("ciphertext").getAsString(), Hex.decodeHex(json.get("iv").getAsString()), Hex.decodeHex(json.get("salt").getAsString())));
					}
					else
					{
						pub.setData(json.get("result").getAsJsonObject().toString());
					}
	
					// After saving under the user's name, the issue's structure is parsed to read
					// its frequency and label, and that label replaces the one from the listing.
					pub.save(Configuration.PUB_DIR, userName);
					pub.loadStructureFromJSON();
					System.out.println("Stting freq : " + pub.getPubId() + " - " + pub.getFrequency() + " - " + pub.getLabel());
					Labels.setFreq(pub.getPubId(), pub.getFrequency());
					Labels.setLabel(pub.getPubId(), pub.getLabel());
				} 
				catch (LoginRequiredException e)
				{
					ExceptionDebug.printStackTrace(e);
					__downloading = false;
					downloadSubscriptionsConnectionFailed();
					return;
				} 
				catch (Exception e)
				{
					// A failed issue is skipped; the others are still downloaded
					ExceptionDebug.printStackTrace(e);
				}
				finally
				{
					if (is != null)
					{	is.close();
					}
				}
			}
			// Failing to save labels or frequencies is only logged; completion is still reported.
			try {
				Labels.saveFreqs(Configuration.CONF_DIR);
				Labels.saveLabels(Configuration.CONF_DIR);
			} catch (Exception e) {
				ExceptionDebug.printStackTrace(e);
			}
			// The count includes issues that were skipped or failed.
			downloadSubscriptionsCompleted(toDownload.size());
		}
		catch (Exception e)
		{
			ExceptionDebug.printStackTrace(e);
			downloadSubscriptionsError(e);
		}
		__downloading = false;
	}

	/**
	 * Uses the same login loop as downloadSubscriptions but builds the body with JsonWriter, then
	 * fetches /retrieveCatalog and passes the result child, renamed catalog, to the observer.
	 */
	public void downloadPrices()
	{
		if (__debug.medium)
		{	__debug.println("In downloadPrices...");
		}

		__downloading = true;

		InputStream is = null;
		
		try
		{
			// Get token from server

			String token = null;
			UserLogin user = __loginManager.getUserLogin();
			boolean valid = false;
			do
			{
				if (user.getUserName() == null || user.getPassword() == null)
				{
					user.clear();
					if (!__loginManager.updateUserLogin())
					{
						if (__debug.medium)
						{	__debug.println("Failed to get user information. Cancelling...");
						}

						break;
					}
				}

				try
				{
					try (StringWriter sw = new StringWriter(1024))
					{
						try (JsonWriter writer = new JsonWriter(sw))
						{
							writer.beginObject();
							writer.name("login").value(user.getUserName());
							writer.name("password").value(user.getPassword());
							writer.name("key").value(user.getSerial());
							// Here app info is written as a JSON string value, not as a nested
							// object as in downloadSubscriptions.
							writer.name("appinfo").value(__loginManager.getAppInfo());
							writer.endObject();

							is = httpConnection(null, "/login", sw.toString());

							JsonObject json = JsonParser.parseReader(new InputStreamReader(is)).getAsJsonObject();

							// A non-OK status clears the password and the loop asks again.
							if (!"OK".equals(json.get("status_code").getAsString()))
							{	user.setPassword(null);
							}
							else
							{	token = json.get("token").getAsString();
							}
						}
						catch (Exception e)
						{
							throw e;
						}
					}
					catch (FileNotFoundException | NisConnectionFailedException e)
					{
						ExceptionDebug.printStackTrace(e);
						__downloading = false;
						downloadPricesConnectionFailed();
						return;
					}
					catch (Exception e)
					{
						ExceptionDebug.printStackTrace(e);
						user.setPassword(null);
					}
				}
				finally
				{
					if (is != null)
					{	is.close();
					}
				}

				valid = (token != null);
			} while (!valid && __downloading);

			if (!valid)
			{	
				user.clear();
				__downloading = false;
				return;
			}

			__loginManager.userIsValid();

			if (!__downloading)
			{	return;
			}

			// Get prices catalog from server

			is = httpConnection(token, "/retrieveCatalog", null);

			Directory catalog = Directory.getFromJsonInputStream(is, "catalog");
	
			// A non-OK status is reported as an error with a null exception.
			if (!"OK".equals(catalog.getValue("status_code")))
			{
				downloadPricesError(null);
				__downloading = false;
				return;
			}
			
			// Only the result child is handed on, renamed catalog.
			downloadPricesCompleted(catalog.getDirectory("result").setName("catalog"));
		}
		catch (Exception e)
		{
			ExceptionDebug.printStackTrace(e);
			downloadPricesError(e);
		}
		finally
		{
			if (is != null)
			{	try {	is.close();	} catch (IOException e) {ExceptionDebug.printStackTrace(e);}
			}
		}
		__downloading = false;
	}

	/**
	 * Mirrors downloadPrices with /retrieveMySubscriptions, passing the result child renamed
	 * subscriptions to its own observer.
	 */
	public void downloadMySubs()
	{
		if (__debug.medium)
		{	__debug.println("In downloadMySubs...");
		}

		__downloading = true;

		InputStream is = null;
		
		try
		{
			// Get token from server

			String token = null;
			UserLogin user = __loginManager.getUserLogin();
			boolean valid = false;
			do
			{
				if (user.getUserName() == null || user.getPassword() == null)
				{
					user.clear();
					if (!__loginManager.updateUserLogin())
					{
						if (__debug.medium)
						{	__debug.println("Failed to get user information. Cancelling...");
						}

						break;
					}
				}

				try
				{
					try (StringWriter sw = new StringWriter(1024))
					{
						try (JsonWriter writer = new JsonWriter(sw))
						{
							writer.beginObject();
							writer.name("login").value(user.getUserName());
							writer.name("password").value(user.getPassword());
							writer.name("key").value(user.getSerial());
							writer.name("appinfo").value(__loginManager.getAppInfo());
							writer.endObject();
							
							is = httpConnection(null, "/login", sw.toString());

							JsonObject json = JsonParser.parseReader(new InputStreamReader(is)).getAsJsonObject();

							// A non-OK status clears the password and the loop asks again.
							if (!"OK".equals(json.get("status_code").getAsString()))
							{	user.setPassword(null);
							}
							else
							{	token = json.get("token").getAsString();
							}
						}
						catch (Exception e)
						{
							throw e;
						}
					}
					catch (FileNotFoundException | NisConnectionFailedException e)
					{
						ExceptionDebug.printStackTrace(e);
						__downloading = false;
						downloadMySubsConnectionFailed();
						return;
					}
					catch (Exception e)
					{
						ExceptionDebug.printStackTrace(e);
						user.setPassword(null);
					}
				}
				finally
				{
					if (is != null)
					{	is.close();
					}
				}

				valid = (token != null);
			} while (!valid && __downloading);

			if (!valid)
			{	
				user.clear();
				__downloading = false;
				return;
			}

			__loginManager.userIsValid();

			if (!__downloading)
			{	return;
			}

			// Get list of my subscriptions from server

			is = httpConnection(token, "/retrieveMySubscriptions", null);

			Directory subscriptions = Directory.getFromJsonInputStream(is, "subscriptions");
	
			// A non-OK status is reported as an error with a null exception.
			if (!"OK".equals(subscriptions.getValue("status_code")))
			{
				downloadMySubsError(null);
				__downloading = false;
				return;
			}
			
			downloadMySubsCompleted(subscriptions.getDirectory("result").setName("subscriptions"));
		}
		catch (Exception e)
		{
			ExceptionDebug.printStackTrace(e);
			downloadMySubsError(e);
		}
		finally
		{
			if (is != null)
			{	try {	is.close();	} catch (IOException e) {ExceptionDebug.printStackTrace(e);}
			}
		}
		__downloading = false;
	}

	/**
	 * All three cancel methods clear the same flag; a running download notices only between login
	 * attempts, after login, or before the next issue, and a request in progress is not
	 * interrupted.
	 */
	public void cancelDownloadPrices()
	{	__downloading = false;
	}

	public void cancelDownloadMySubs()
	{	__downloading = false;
	}

	public void cancelDownloadSubscriptions()
	{	__downloading = false;
	}
}
