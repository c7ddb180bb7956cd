package com.torvero.qk_pin.data;

/**
 * The address of the order socket server: host and port.
 */
public class SocketClient {
	private String host;
	private int port;

	public SocketClient(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
