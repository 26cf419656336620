package com.belrotix.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the data server stand-in, stubs/DataServer.java, on a free port of 127.0.0.1. */
class DataServerProcess {
	final int port;
	private final Process process;
	final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

	DataServerProcess() throws IOException, InterruptedException {
		// Port 0 asks for a free port. The socket closes before the child process takes the port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The JDK's own java launcher runs the single source file directly.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/DataServer.java", port + "").redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null; ) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		// A daemon thread, so a server that never closes its output can't keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		// The server must print a line starting with "listening" within 20 seconds. Otherwise
		// nextLine returns null and startsWith throws.
		if (!nextLine().startsWith("listening")) {
			throw new IllegalStateException("the data server did not start");
		}
	}

	String url(String path) {
		return "http://127.0.0.1:" + port + "/" + path;
	}

	/** The next line that the server printed, or null after 20 seconds. */
	String nextLine() throws InterruptedException {
		return lines.poll(20, TimeUnit.SECONDS);
	}

	/** Waits up to 20 seconds for what a background thread of the app does. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 200 tries of 100 ms make 20 seconds. The method returns quietly on timeout, so the
		// caller must check the condition again.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	void stop() {
		// Ends the child process. Lines already queued can still be read.
		process.destroy();
	}
}
