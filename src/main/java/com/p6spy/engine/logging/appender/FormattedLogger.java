package com.p6spy.engine.logging.appender;

import com.common.util.Common;

/**
 * Formats SQL log entries and prints them to standard output.
 *
 */
public abstract class FormattedLogger {
	
	/**
	 * Read once per instance; printing stays on unless mybatis.printsql is set to something other
	 * than "true".
	 */
	private boolean isPrint = "true".equalsIgnoreCase(Common.getByKey("mybatis.printsql", "true"));
	
	protected String lastEntry;

	public void logSQL(int connectionId, String now, long elapsed, String category, String prepared, String sql) {
		
		//过滤特殊的sql语句
		if( "resultset".equals(category) || sql.startsWith("No") || "select 1 from dual".equals(sql) || "select sysdate from DUAL".equals(sql) || "values current_timestamp".equals(sql) ){
			return;
		}
		
		if(isPrint){
			// Line breaks and runs of whitespace collapse to single spaces so each statement
			// prints on one line.
			sql = sql.replaceAll("\r?\n", " ").replaceAll("\\s+", " ");
			System.out.println("/*sql:*/   " + sql);
		}
		
	}

	/**
	 * Subclasses should use out.println() or
	 * similar to log to the correct output stream, file, etc.
	 *
	 * @param text text to log
	 */
	public abstract void logText(String text);

	
	public void setLastEntry(final String entry) {
		this.lastEntry = entry;
	}

	public String getLastEntry() {
		return lastEntry;
	}
}
