package com.peltavio.fireworks.foguete;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network checks.
 */
final class NetworkUtils {
	private NetworkUtils() {
	}

	/**
	 * @return whether a network interface other than loopback is up.
	 */
	static boolean isAvailable() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && !ni.isLoopback()) {
					return true;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return false;
	}
}
