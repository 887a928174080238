/*
 * Checks JSON round trips through Common.fromObject and JsonUtils: a date is written as formatted
 * text, read back as text into a map and as a Date into a bean, and blank or null input gives
 * null.
 */
package com.common.util;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonUtilsTest {

	/**
	 * A bean with a primitive int and a Date, so that conversion of both from JSON is tested.
	 */
	public static class Item {
		private int count;
		private Date time;

		public int getCount() { return count; }
		public void setCount(int count) { this.count = count; }
		public Date getTime() { return time; }
		public void setTime(Date time) { this.time = time; }
	}

	@Test
	public void datesAreWrittenAndReadAsText() throws Exception {
		Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-01-02 03:04:05");
		Map map = new HashMap();
		map.put("count", 7);
		map.put("time", time);
		String json = Common.fromObject(map).toString();
		assertTrue(json, json.contains("\"time\":\"2026-01-02 03:04:05\""));

		Map back = JsonUtils.toBean(json, HashMap.class);
		// In a plain map the number comes back as an Integer.
		assertEquals(7, back.get("count"));
		Item item = JsonUtils.toBean(json, Item.class);
		assertEquals(7, item.getCount());
		assertEquals(time, item.getTime());

		List maps = JsonUtils.toList("[" + json + "," + json + "]", HashMap.class);
		// In a map the date stays a formatted string; only a bean's Date property turns it back
		// into a Date.
		assertEquals("2026-01-02 03:04:05", ((Map) maps.get(1)).get("time"));
		List items = JsonUtils.toList("[" + json + "]", Item.class);
		assertEquals(time, ((Item) items.get(0)).getTime());
	}

	@Test
	public void blankInputGivesNull() {
		assertNull(JsonUtils.toBean(" ", HashMap.class));
		assertNull(JsonUtils.toList(null, Item.class));
	}
}
