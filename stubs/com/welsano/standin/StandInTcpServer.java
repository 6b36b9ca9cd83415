package com.welsano.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stands in for the network side of an interface reached over TCP: listens on a free port of
 * 127.0.0.1 and joins each accepted connection to the device's link until either side closes.
 */
public class StandInTcpServer {
	private final ServerSocket mServer;

	public StandInTcpServer(final StandInLink device) throws IOException {
		mServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						serve(mServer.accept(), device);
					}
				} catch (IOException e) {
					// server closed
				}
			}
		}, "StandInTcpServer@accept");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public void close() throws IOException {
		mServer.close();
	}

	private static void serve(final Socket socket, final StandInLink device) throws IOException {
		device.open();
		final InputStream fromApp = socket.getInputStream();
		final OutputStream toDevice = device.getOutputStream();
		Thread up = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[4096];
				try {
					int n;
					while ((n = fromApp.read(buffer)) >= 0) {
						toDevice.write(buffer, 0, n);
					}
				} catch (IOException e) {
					// connection ended
				}
				device.closeByApp();
			}
		}, "StandInTcpServer@up");
		up.setDaemon(true);
		up.start();
		final InputStream fromDevice = device.getInputStream();
		final OutputStream toApp = socket.getOutputStream();
		Thread down = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[4096];
				try {
					int n;
					while ((n = fromDevice.read(buffer)) >= 0) {
						toApp.write(buffer, 0, n);
					}
				} catch (IOException e) {
					// device off or connection ended
				}
				try {
					socket.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}, "StandInTcpServer@down");
		down.setDaemon(true);
		down.start();
	}
}
