/*
 * Runs SQL on pooled connections from DBPool. each walks a query's rows and hands each one to a
 * Job as a map with lower-cased column names, findFirst returns only the first such map, and save
 * writes maps back by id with an update that falls back to an insert. Every public method borrows
 * one connection and closes it in finally. All statements go through prepare, which prints the SQL
 * when DBPool.isPrintSQL is set and binds parameters by position, and rows are read through row.
 */
package com.common.dbcp;

import com.common.thread.Executer;
import com.common.thread.Job;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作：遍历查询结果、取第一行、按id保存
 * 
 */
public class DBHelper {

	/**
	 * 查询一次，按每页limit行遍历；job的data为{行Map, 页码(从1), 页内序号(从0), 总行数}
	 */
	public static void each(String sql, List params, int limit, Job job) throws Exception {
		Connection conn = DBPool.getConnection();
		try {
			// 可滚动的结果集先取总行数，遍历中对表的修改不影响已查出的行
			PreparedStatement ps = prepare(conn, sql, params, ResultSet.TYPE_SCROLL_INSENSITIVE);
			// limit is both the driver's fetch size and the page size used below; it must be above
			// zero, since the page numbers divide by it.
			ps.setFetchSize(limit);
			ResultSet rs = ps.executeQuery();
			// Moving to the last row gives the total count; beforeFirst then puts the cursor back
			// so rs.next() starts at row one.
			rs.last();
			Long total = Long.valueOf(rs.getRow());
			rs.beforeFirst();
			Executer executer = new Executer();
			job.setExecuter(executer);
			// The stop flag is checked before rs.next(), so once the job sets it the next row is
			// never read.
			for (int i = 0; !executer.isStop() && rs.next(); i++) {
				// With limit 2 the fourth row (i = 3) gets page 3 / 2 + 1 = 2 and index 3 % 2 = 1.
				job.setData(row(rs), Integer.valueOf(i / limit + 1), Integer.valueOf(i % limit), total);
				job.execute();
			}
			rs.close();
			ps.close();
		} finally {
			conn.close();
		}
	}

	public static Map findFirst(String sql, List params) throws Exception {
		Connection conn = DBPool.getConnection();
		try {
			PreparedStatement ps = prepare(conn, sql, params, ResultSet.TYPE_FORWARD_ONLY);
			ResultSet rs = ps.executeQuery();
			// Only the first row is read; an empty result gives null.
			Map map = rs.next() ? row(rs) : null;
			rs.close();
			ps.close();
			return map;
		} finally {
			conn.close();
		}
	}

	/**
	 * 按id更新每行的其他字段，没有该id的行时插入
	 */
	public static void save(String table, List<Map> rows) throws Exception {
		Connection conn = DBPool.getConnection();
		try {
			for (Iterator<Map> it = rows.iterator(); it.hasNext();) {
				Map row = it.next();
				// The id is removed here so that it is bound last, after the other values, to
				// match 'where id=?' in the update.
				List columns = new ArrayList(row.keySet());
				columns.remove("id");
				List params = new ArrayList();
				StringBuffer set = new StringBuffer();
				// marks starts with one '?' for the id and gains one per other column, so the
				// insert has exactly as many marks as params.
				StringBuffer marks = new StringBuffer("?");
				for (int i = 0; i < columns.size(); i++) {
					set.append(i > 0 ? ", " : "").append(columns.get(i)).append("=?");
					marks.append(", ?");
					params.add(row.get(columns.get(i)));
				}
				params.add(row.get("id"));
				// For a row {id=a4, address=x} this runs 'update T set address=? where id=?' with
				// [x, a4]; zero updated rows means no row has that id, so the same params are
				// reused for the insert, with id appended as the last column.
				if (update(conn, "update " + table + " set " + set + " where id=?", params) == 0) {
					columns.add("id");
					// List.toString gives '[address, id]'; the brackets are cut off to leave a
					// plain column list.
					String names = columns.toString();
					update(conn, "insert into " + table + " (" + names.substring(1, names.length() - 1) + ") values (" + marks + ")", params);
				}
			}
		} finally {
			conn.close();
		}
	}

	private static int update(Connection conn, String sql, List params) throws SQLException {
		PreparedStatement ps = prepare(conn, sql, params, ResultSet.TYPE_FORWARD_ONLY);
		int count = ps.executeUpdate();
		ps.close();
		return count;
	}

	private static PreparedStatement prepare(Connection conn, String sql, List params, int type) throws SQLException {
		if (DBPool.isPrintSQL) {
			System.out.println(sql + (params == null ? "" : " " + params));
		}
		// Concurrency is read-only; the scroll type comes from the caller, scroll-insensitive in
		// each and forward-only elsewhere.
		PreparedStatement ps = conn.prepareStatement(sql, type, ResultSet.CONCUR_READ_ONLY);
		// A null params list binds nothing; JDBC parameter indexes start at 1.
		for (int i = 0; params != null && i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps;
	}

	/** 当前行转为Map，列名小写 */
	private static Map row(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		Map map = new LinkedHashMap();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			// Labels are lower-cased so callers can use lower-case keys whatever case the database
			// reports; two columns with the same label keep only the later value.
			map.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
		}
		return map;
	}
}
