/*
 * Frees ports on Windows by killing whatever process listens on them. getPid runs "netstat -ano"
 * and takes the trailing PID of the first line whose local address ends with the port. shutdown
 * kills that PID with its child tree through taskkill. It then reads a parent PID from taskkill's
 * output, and if tasklist shows that PID as cmd.exe, kills it as well. main applies shutdown to
 * each port from the "port" system property.
 */
package com.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 后台关闭端口服务
 *  windows 下关闭占用指定端口的进程
 * 
 */
public class ShutPort {

	public static void shutdown(String port) {
		// The literal "xxx" is the slot that each replaceAll below fills with a PID.
		String killCommond = "taskkill /pid xxx /t /f";
		
		String pid = getPid(port);
		if(pid == null){
			return;
		}
		
		System.out.println("port:"+port +" ->"+"exec:" + killCommond.replaceAll("xxx", pid));
		try {
			Process killProc = Runtime.getRuntime().exec(killCommond.replaceAll("xxx", pid));
			// 读取输出信息
			BufferedReader killInput = new BufferedReader(new InputStreamReader(killProc.getInputStream()));
			String killLine = null;
			String killedPid = null;
			while ((killLine = killInput.readLine()) != null) {
				// For a line like "(child process of PID 5678)", the greedy prefix and the pattern
				// capture 5678, the parent; the last line read decides the value.
				killedPid = killLine.replaceAll("^.*\\(.*PID (\\d+).*\\).*$", "$1");
			}
			killInput.close();

			if (killedPid == null || killedPid.length() <= 0) {
				return;
			}

			//tasklist
			boolean ifShut = false;
			Process listProc = Runtime.getRuntime().exec("tasklist");
			BufferedReader listInput = new BufferedReader(new InputStreamReader(listProc.getInputStream()));
			String listLine = null;
			while ((listLine = listInput.readLine()) != null) {
				String[] split = listLine.split("\\s+");
				// tasklist columns are split on whitespace, so the image name is the first field
				// and the PID the second.
				if(split[0].equals("cmd.exe") && split[1].equals(killedPid)){
					ifShut = true;
				}
			}
			listInput.close();

			if (ifShut) {
				System.out.println("port:"+port +" ->"+"exec:" + killCommond.replaceAll("xxx", killedPid));
				Runtime.getRuntime().exec(killCommond.replaceAll("xxx", killedPid));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getPid(String port) {

		if (port == null || port.trim().length() == 0) {
			return null;
		}

		String command = "netstat -ano";

		try {
			String pid = null;

			// 读取输出信息
			Process proc = Runtime.getRuntime().exec(command);
			BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = null;
			while ((line = input.readLine()) != null) {
				// Only the local address (the second column) is matched, and the port must end it, so
				// port 80 does not match :8080 and a connection to a remote port is not taken.
				if (line.matches("^\\s*\\S+\\s+\\S*:" + port + "\\s+.*$")) {
					pid = line.replaceAll("^.*[^\\d]+(\\d+)$", "$1");
					if (pid != null && pid.length() > 0) {
						break;
					}
				}
			}
			input.close();

			// An empty capture is turned into null, so callers test only for null.
			if (pid != null && pid.length() == 0) {
				pid = null;
			}
			return pid;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * -Dport=8080,8085,8088,8089,8090,8091
	 * @param args
	 */
	public static void main(String[] args) {
		String str = System.getProperty("port", "8080,8085,8088,8089,8090,8091");
		// Ports may be separated by comma, semicolon, underscore, hyphen, plus or at, with spaces
		// around them; "8080; 8085" gives two ports.
		String[] ports = str.split("\\s*(,|;|_|-|\\+|@)\\s*");
		for (int i = 0; i < ports.length; i++) {
			String port = ports[i];
			System.out.println("port:"+port);
			ShutPort.shutdown(port);
		}
	}

}
