package com.common.util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务 每天关闭tomcat 重启
 * 
 */
public class TimeRunner {
	
	public static String date2String(Date d, String sdateFormat) {
		if (d == null) {
			return "";
		}

		if (sdateFormat == null)
			sdateFormat = "yyyy-MM-dd HH:mm:ss";

		SimpleDateFormat df = new SimpleDateFormat(sdateFormat);
		String retString = df.format(d);
		return retString;
	}

	public static void main(String[] args) throws IOException {
		final String checkTime = System.getProperty("checkTime", "00:00");
		final String command_shutdown = System.getProperty("command_shutdown", "D:\\tomcat\\tomcat68080\\bin\\shutdown.bat");
		final String command_start = System.getProperty("command_start", "D:\\tomcat\\tomcat68080\\bin\\startup.bat");
		final String port = System.getProperty("port", "8080");

		Timer timer = new Timer();
		// 每10秒检查一次,如果端口上有服务在运行且时间到达checkTime则关闭,如果没有服务在运行则启动
		timer.schedule(new TimerTask() {
			// The day of the last shutdown, so the checkTime minute's ticks shut the server down once.
			private String shutDay;
			@Override
			public void run() {
				// One instant per tick, so the minute and the remembered day always agree.
				Date now = new Date();
				// The minute resolution matches checkTime's HH:mm default.
				String nowTime = date2String(now, "HH:mm");
				System.out.println(date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
				
				String pid = ShutPort.getPid(port);
				if(pid != null){
					String today = date2String(now, "yyyy-MM-dd");
					if(nowTime.equals(checkTime) && !today.equals(shutDay)){
						shutDay = today;
						try {
							Runtime.getRuntime().exec(command_shutdown);
						} catch (IOException e) {
						}finally{
							try {
								// Gives the shutdown script three seconds before the port's
								// process is killed by force.
								Thread.sleep(1000 * 3); //停留3秒后再执行
							} catch (InterruptedException e) {
							}
							ShutPort.shutdown(port);
						}
					}
				}else{
					try {
						// No PID on the port means nothing is listening, so the server is started;
						// a failed start falls back to clearing the port.
						Runtime.getRuntime().exec(command_start);
					} catch (IOException e) {
						e.printStackTrace();
						ShutPort.shutdown(port);
					}
				}
			}
		}, 1000, 1000 * 10);
	}

}
