package com.torvero.qk_pin.data;

/**
 * The address of the order socket server. It only holds host and port; nothing talks over it yet.
 */
public class SocketClient {
	private String host;
	private int port;

	public SocketClient(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
