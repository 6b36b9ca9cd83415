package com.ixvivik.kd;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Serves a folder on 127.0.0.1 (a free port), as python3 -m http.server does in a run. */
public class LocalServer
{
	public final HttpServer server;
	public final String url;

	public LocalServer(final File root) throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
			try(OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The address of a server that was just stopped: nothing listens there. */
	public static String down() throws Exception
	{
		LocalServer s = new LocalServer(new File("."));
		s.server.stop(0);
		return s.url;
	}
}
