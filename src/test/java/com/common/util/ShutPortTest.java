/*
 * Tests ShutPort and TimeRunner with real processes: a bash script runs a python3 HTTP listener on
 * a free port, and the tests wait for ShutPort.getPid to see it appear or vanish. They check that
 * shutting the port also ends the shell, that a netstat line whose remote end is the port is
 * ignored, and that TimeRunner starts the server and runs the shutdown command at checkTime. Child
 * JVMs reuse this test's class path.
 */
package com.common.util;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShutPortTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String port;

	/** A start script: a shell that runs a listener on a free port, then stays. */
	private String startScript() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed again so the
		// script can bind it.
		ServerSocket socket = new ServerSocket(0);
		port = String.valueOf(socket.getLocalPort());
		socket.close();
		File script = tmp.newFile("start.sh");
		Files.write(script.toPath(), ("python3 -m http.server " + port + " --bind 127.0.0.1\nsleep 60\n").getBytes());
		return script.getPath();
	}

	private boolean waitForPid(boolean listening, int seconds) throws Exception {
		// Polls every 200 ms, five times per second, until whether a pid is found equals
		// listening.
		for (int i = 0; i < seconds * 5; i++) {
			if ((ShutPort.getPid(port) != null) == listening) {
				return true;
			}
			Thread.sleep(200);
		}
		return false;
	}

	@Test
	public void shutPortEndsTheListenerAndItsShell() throws Exception {
		Process shell = new ProcessBuilder("bash", startScript()).start();
		assertTrue(waitForPid(true, 10));
		// The port is listed twice, and a single clean shutdown is still expected.
		System.setProperty("port", port + "," + port);
		ShutPort.main(new String[0]);
		// Unless ShutPort ends the shell, its sleep 60 outlasts this 10-second wait.
		assertTrue(shell.waitFor(10, TimeUnit.SECONDS));
		assertNull(ShutPort.getPid(port));
	}

	@Test
	public void aConnectionToARemotePortIsNotTaken() throws Exception {
		// netstat lists only this machine's connection to a remote server on port 8080.
		File netstat = tmp.newFile("netstat");
		// The fields are local address, remote address, state and pid; 8080 appears only as the
		// remote port.
		Files.write(netstat.toPath(), "#!/bin/sh\necho '  TCP    192.168.1.5:51234      10.0.0.1:8080          ESTABLISHED     4242'\n".getBytes());
		netstat.setExecutable(true);
		File out = tmp.newFile("out.txt");
		ProcessBuilder shutPort = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dport=8080", ShutPort.class.getName()).redirectOutput(out).redirectErrorStream(true);
		// The fake netstat comes first on PATH, ahead of the system one.
		shutPort.environment().put("PATH", tmp.getRoot() + ":/usr/bin:/bin");
		assertTrue(shutPort.start().waitFor(10, TimeUnit.SECONDS));
		// Only the port is printed, so pid 4242 was not taken for a listener.
		assertEquals("port:8080\n", new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void timeRunnerStartsTheServerAndShutsItDownAtCheckTime() throws Exception {
		// The shutdown must fall in the same minute as the start, about 12 seconds later.
		int second = Calendar.getInstance().get(Calendar.SECOND);
		if (second > 40) {
			// For example, at second 45 this sleeps 16 s, to second 1 of the next minute.
			Thread.sleep((61 - second) * 1000L);
		}
		File marker = new File(tmp.getRoot(), "shutdown");
		Process runner = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-DcheckTime=" + new SimpleDateFormat("HH:mm").format(new Date()), "-Dcommand_start=bash " + startScript(),
				"-Dcommand_shutdown=touch " + marker, "-Dport=" + port, TimeRunner.class.getName())
				.redirectOutput(tmp.newFile("out.txt")).redirectErrorStream(true).start();
		try {
			// The runner must start the listener within 5 s and have it stopped within 15 s, and
			// the shutdown command must have created the marker.
			assertTrue(waitForPid(true, 5));
			assertTrue(waitForPid(false, 15));
			assertTrue(marker.exists());
		} finally {
			// The runner is killed even when an assertion fails.
			runner.destroyForcibly();
		}
	}
}
