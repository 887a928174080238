/*
 * Tests the address matching classes against an H2 database that is rebuilt from schema.sql before
 * each test and seeded with two task rows and one building row. The tests check that
 * LocateUtil.main fills empty foreign keys and keeps ones already set, the LocateUtil search
 * methods, DBHelper.each paging and stopping, the logged SQL format, and Sim and LocatePattern on
 * fixed strings. Rows are written with DBHelper.save, so each insert is an update that finds no
 * row and then falls back to an insert.
 */
package com.common.locate;

import static org.junit.Assert.*;

import com.common.dbcp.DBHelper;
import com.common.dbcp.DBPool;
import com.common.thread.Job;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;
import org.junit.Before;
import org.junit.Test;

public class LocateUtilTest {

	private static void insert(String table, String... idAndAddress) throws Exception {
		// The varargs must come in id, text pairs, since an odd count would read past the end; the
		// text goes to task_name for am_pyss_task and to address for every other table.
		for (int i = 0; i < idAndAddress.length; i += 2) {
			Map row = new HashMap();
			row.put("id", idAndAddress[i]);
			row.put(table.equals("am_pyss_task") ? "task_name" : "address", idAndAddress[i + 1]);
			DBHelper.save(table, Arrays.asList(row));
		}
	}

	private static Object fk(String table, String id, String column) throws Exception {
		// The row must exist, because findFirst returns null for a missing id and get would then
		// throw.
		return DBHelper.findFirst("select * from " + table + " where id=?", Arrays.asList(id)).get(column);
	}

	@Before
	public void schema() throws Exception {
		Connection conn = DBPool.getConnection();
		// Dropping everything first keeps rows from an earlier test out of this one.
		conn.createStatement().execute("drop all objects");
		RunScript.execute(conn, new InputStreamReader(getClass().getResourceAsStream("/schema.sql"), "utf-8"));
		conn.close();
		insert("am_pyss_task", "t1", "广州市番禺区繁华路12号", "t2", "广州市天河区中山大道西55号");
		insert("AM_PYSS_BUILDING_D", "d1", "广州市番禺区繁华路12号A栋");
	}

	@Test
	public void mainFillsNullForeignKeysWithTheBestMatch() throws Exception {
		insert("AM_PYSS_ACTPOP", "a1", "番禺区繁华路12号", "a2", "北京", "a3", "天河区中山大道西55号");
		// a4 already has an address_id, so its value must survive main.
		DBHelper.save("AM_PYSS_ACTPOP", Arrays.asList((Map) new HashMap() {{ put("id", "a4"); put("address", "繁华路12号"); put("address_id", "kept"); }}));
		insert("AM_PYSS_BUILDING_T", "b1", "番禺区繁华路12号A栋1单元");
		LocateUtil.main(new String[0]);
		assertEquals("t1", fk("AM_PYSS_ACTPOP", "a1", "address_id"));
		// An address that shares nothing with any task gets no key.
		assertNull(fk("AM_PYSS_ACTPOP", "a2", "address_id"));
		assertEquals("t2", fk("AM_PYSS_ACTPOP", "a3", "address_id"));
		assertEquals("kept", fk("AM_PYSS_ACTPOP", "a4", "address_id"));
		assertEquals("d1", fk("AM_PYSS_BUILDING_T", "b1", "d_id"));
		assertEquals("b1", fk("AM_PYSS_ACTPOP", "a1", "t_id"));
	}

	@Test
	public void searchesGiveTheBestMatch() throws Exception {
		LocateUtil st = new LocateUtil("am_pyss_task", "task_name");
		String json = st.same("广州市番禺区繁华路12号");
		assertTrue(json, json.contains("\"id\":\"t1\"") && json.contains("\"score\":100"));
		assertEquals("{}", st.same("北京"));
		assertEquals("t2", st.searchId("中山大道西55号"));
		assertEquals("广州市天河区中山大道西55号", st.searchSt("中山大道西55号"));
		// 72 is what Sim.same gives for these strings: a common subsequence of 8 between lengths 8
		// and 14, so 200 × 8 / 22 = 72 after integer division.
		assertEquals(Integer.valueOf(72), st.searchMap("中山大道西55号").get("score"));
		assertEquals("广州市天河区中山大道西55号", st.search("t2").get("task_name"));
		assertNull(st.search("none"));
	}

	@Test
	public void eachWalksEveryRowOnceInPagesAndStops() throws Exception {
		insert("AM_PYSS_ACTPOP", "a1", "x", "a2", "x", "a3", "x", "a4", "x", "a5", "x");
		final List seen = new ArrayList();
		// Each job call fills its row's address_id, so the row no longer meets the where clause;
		// the scroll-insensitive result set still yields all five, and the total stays 5.
		DBHelper.each("select id, address_id from AM_PYSS_ACTPOP where address_id is null order by id", null, 2, new Job() {
			public Object execute() throws Exception {
				Map row = (Map) getData()[0];
				seen.add(row.get("id") + ":" + getData()[1] + "." + getData()[2] + "/" + getData()[3]);
				row.put("address_id", "set");
				DBHelper.save("AM_PYSS_ACTPOP", Arrays.asList(row));
				// Stopping at a4 leaves a5 unread, which the last assertion checks through its
				// still-null address_id.
				getExecuter().setStop(row.get("id").equals("a4"));
				return null;
			}
		});
		// Entries read id:page.index/total; with limit 2 the rows fall into pages 1 and 2 at
		// indexes 0 and 1.
		assertEquals("[a1:1.0/5, a2:1.1/5, a3:2.0/5, a4:2.1/5]", seen.toString());
		assertNull(fk("AM_PYSS_ACTPOP", "a5", "address_id"));
	}

	@Test
	public void p6spyPrintsEachStatementOnOneLine() throws Exception {
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
		// Output is captured to check what is printed for each statement; the finally restores
		// System.out even when a query fails.
		System.setOut(new java.io.PrintStream(buffer, true, "utf-8"));
		try {
			DBHelper.findFirst("select id from am_pyss_task\n   where id=?", Arrays.asList("t1"));
			DBHelper.findFirst("select 1 from dual", null);
		} finally {
			System.setOut(out);
		}
		String log = buffer.toString("utf-8");
		// The line break and indentation in the query must collapse to single spaces, and the
		// parameter must appear inline.
		assertTrue(log, log.contains("/*sql:*/   select id from am_pyss_task where id='t1'\n"));
		assertFalse(log, log.contains("/*sql:*/   select 1"));
	}

	@Test
	public void simAndPatterns() {
		assertEquals(100, Sim.same("繁华路", "繁华路"));
		assertEquals(0, Sim.same("北京", "广州"));
		assertEquals(80, Sim.same("繁华路", "繁华"));
		Map words = new HashMap();
		for (java.util.Iterator it = new LocatePattern().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// Each pattern is applied to the same address, so the map holds the segment that ends
			// in each keyword.
			words.put(e.getKey(), ((Pattern) ((Object[]) e.getValue())[0]).matcher("广州市番禺区繁华路12号A栋").replaceAll("$1"));
		}
		assertEquals("繁华路", words.get("路"));
		assertEquals("12号", words.get("号"));
		assertEquals("A栋", words.get("栋"));
	}
}
