/*
 * Checks from the command line that the host server.example can be reached in three ways, printing
 * each outcome to standard output: a raw TCP socket on port 8080, an HTTP POST to the up URL and
 * an HTTP POST to the down URL. The constructor runs the three checks in that order. Both HTTP
 * requests start with the same generated id line, which ties the two channels of one run together.
 * A proxy host and port, when given, are set as JVM-wide system properties, so they stay set for
 * every later connection in the process.
 */
package com.drataza.vp.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

/**
 * Ce Test les deux sens de la connexion.
 * Un proxy peut etre indique pour le test.
 */
public class TestConnection {

	private PrintWriter __out;
	private BufferedReader __in;

	private HttpURLConnection __connUp;
	private HttpURLConnection __connDown;

	// Ces url sont definies en dur.
	private URL __urlUp = new URL("http://server.example:80/nis/up");
	private URL __urlDown = new URL("http://server.example:80/nis/down");
	private String __id;
	private String __proxy;
	private int __port;

	/**
	 * Creattion d'une instance de la classe de test l'acces a http.
	 * @param proxy l'hote du proxy, ou null.
	 * @param port le port du proxy.
	 */
	public TestConnection(String proxy, int port) throws Exception{
		__proxy = proxy;
		__port = port;
		// The id is the text test followed by the current time in milliseconds, so runs started at
		// different milliseconds send different ids.
		__id = "test" + (new Date()).getTime();
		connectTCP();
		connectUp();
		connectDown();
	}

	/**
	 * Catches and prints every failure itself, so a TCP failure never stops the HTTP checks that
	 * follow.
	 */
	private void connectTCP() throws IOException {
		System.out.println("Test TCP: Connecting...");
		try {
			Socket socket = new Socket("server.example", 8080);
			// The 5000 ms timeout applies only to reads; this check only writes the login message
			// and closes, so Connection Ok means the connect and the write went through, not that
			// the server answered.
			socket.setSoTimeout(5000);
			PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?><nis><LoginCmd password=\"PASSWORD_PLACEHOLDER\" user=\"testloginTCP\" id=\"1031046068850\"></LoginCmd></nis>");
			out.flush();
			out.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Connection Failed");
			return;
		}
		System.out.println("Connection Ok");
	}

	private void connectUp() throws IOException {
		System.out.println("Test HTTP Up: Connecting...");
		__connUp = (HttpURLConnection) __urlUp.openConnection();
		// setFollowRedirects is static and changes the default for every HttpURLConnection in the
		// JVM.
		HttpURLConnection.setFollowRedirects(true);
		__connUp.setUseCaches(false);
		__connUp.setDoInput(true);
		__connUp.setDoOutput(true);
		__connUp.setRequestMethod("POST");
		if (__proxy != null) {
			Properties systemProperties = System.getProperties();
			systemProperties.setProperty("http.proxyHost", __proxy);
			systemProperties.setProperty("http.proxyPort", "" + __port);
			systemProperties.setProperty("http.proxySet", "true");
			systemProperties.setProperty("proxyHost", __proxy);
			systemProperties.setProperty("proxyPort", "" + __port);
			systemProperties.setProperty("proxySet", "true");
		}
		__connUp.connect();
		
		__out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(__connUp.getOutputStream())));
		__out.println(__id);
		__out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?><nis><LoginCmd password=\"PASSWORD_PLACEHOLDER\" user=\"testlogin\" id=\"1031046068850\"></LoginCmd></nis>");
		__out.flush();
		__out.close();
		// Any status other than 200 counts as a failure.
		int httpErr = __connUp.getResponseCode();
		if (httpErr != HttpURLConnection.HTTP_OK) {
			System.out.println("Connection Failed");
		} else {
			System.out.println("Connection Ok");
			BufferedReader b = new BufferedReader(new InputStreamReader(__connUp.getInputStream()));
			b.readLine();
			b.close();
			// Fermeture de la connexion.
			__connUp.disconnect();
			__connUp = null;
		}
	}

	private void connectDown() throws Exception {
		System.out.println("Test2 HTTP Down: Connecting...");
		__connDown = (HttpURLConnection) __urlDown.openConnection();
		HttpURLConnection.setFollowRedirects(true);
		__connDown.setUseCaches(false);
		__connDown.setDoInput(true);
		__connDown.setDoOutput(true);
		__connDown.setRequestMethod("POST");
		if (__proxy != null) {
			Properties systemProperties = System.getProperties();
			systemProperties.setProperty("http.proxyHost", __proxy);
			systemProperties.setProperty("http.proxyPort", "" + __port);
			systemProperties.setProperty("http.proxySet", "true");
			systemProperties.setProperty("proxyHost", __proxy);
			systemProperties.setProperty("proxyPort", "" + __port);
			systemProperties.setProperty("proxySet", "true");
		}
		__connDown.connect();
		// Only the id line is sent here, and the writer is flushed but not closed.
		PrintWriter tmpOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(__connDown.getOutputStream())));
		tmpOut.println(__id);
		tmpOut.flush();
		// Reading the status sends the request and waits for the reply.
		int httpErr = __connDown.getResponseCode();
		if (httpErr != HttpURLConnection.HTTP_OK) {
			System.out.println("Connection failed: " + httpErr);
			return;
		}
		__in = new BufferedReader(new InputStreamReader(__connDown.getInputStream()));
		String data = __in.readLine();
		// The down check passes only when the first reply line starts with an XML declaration, so
		// a 200 status with other content still prints a failure.
		if (data == null || !data.startsWith("<?xml")) {
			System.out.println("Connection Failed.");
		} else {
			System.out.println("Connection Ok.");
		}
		__connDown.disconnect();
		__connDown = null;
	}

	/**
	 * The first argument is the proxy host and the second is its port; a missing argument leaves
	 * the proxy null, and a missing or non-numeric port leaves 0.
	 */
	public static void main(String args[]) {
		try {
			String port, proxy = null;
			port = "0";
			int p = 0;
			try {
				proxy = args[0];
			} catch (Exception e) {
			}
			try {
				port = args[1];
				p = Integer.parseInt(port);
			} catch (Exception e) {
			}
			new TestConnection(proxy, p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
