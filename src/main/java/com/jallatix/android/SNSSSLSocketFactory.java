/*
 * Adapts HttpClient's default SSLSocketFactory to the LayeredSocketFactory interface. Each of the
 * four calls is forwarded unchanged, so certificate and host name checks are whatever that default
 * factory applies.
 */
package com.jallatix.android;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * The https socket factory of every NetworkTask: TLS sockets whose certificate and host name are
 * checked against the platform's trusted certificates.
 */
final class SNSSSLSocketFactory implements LayeredSocketFactory {

	/**
	 * getSocketFactory returns the library's shared default factory.
	 */
	private final SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();

	public Socket createSocket() throws IOException {
		return this.factory.createSocket();
	}

	public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress,
			int localPort, HttpParams params) throws IOException {
		return this.factory.connectSocket(socket, host, port, localAddress, localPort, params);
	}

	public boolean isSecure(Socket socket) {
		return this.factory.isSecure(socket);
	}

	/**
	 * Layers TLS over an already connected socket, such as one through a proxy; autoClose decides
	 * whether closing the TLS socket also closes that socket.
	 */
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		return this.factory.createSocket(socket, host, port, autoClose);
	}
}
