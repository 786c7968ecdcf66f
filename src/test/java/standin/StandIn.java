package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Test support: the stand-in server for the app's hosts, started once per JVM, with http.proxyHost/http.proxyPort set
 * so that the app's own HTTP clients reach it. Call {@link #start()} in a test's setup; Robolectric's sandboxes each
 * load this class anew, so the running server is found again through the "standin.port" system property.
 */
public final class StandIn {

	private StandIn() {
	}

	public static synchronized int start() throws IOException {
		String port = System.getProperty("standin.port");
		// A server from an earlier sandbox is reused only while its port still accepts a
		// connection, and the proxy properties are set again for this sandbox.
		if (port != null && listening(Integer.parseInt(port))) {
			System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
			System.setProperty("http.proxyPort", port);
			return Integer.parseInt(port);
		}
		return StandInServer.start();
	}

	private static boolean listening(int port) {
		try {
			// Connecting and closing at once is the probe; any IOException means no server is
			// there.
			new Socket(InetAddress.getLoopbackAddress(), port).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
