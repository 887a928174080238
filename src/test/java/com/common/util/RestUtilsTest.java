/*
 * Checks request body parsing in RestUtils: a JSON object, the first element of a JSON array and a
 * query string each become a map, and posted bytes are read as UTF-8.
 */
package com.common.util;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

public class RestUtilsTest {

	private static Map body(String text) throws Exception {
		return RestUtils.mapInputStream(RestUtils.getInputStream(text.getBytes("utf-8")));
	}

	@Test
	public void bodiesBecomeMaps() throws Exception {
		assertEquals("广州", body("{\"city\":\"广州\",\"n\":1}").get("city"));
		assertEquals("a", body("[{\"k\":\"a\"},{\"k\":\"b\"}]").get("k"));
		// Each pair is split at its first '=' only; '=x' has no name and is dropped, and 'e' with
		// no '=' maps to an empty string, which leaves three entries.
		Map query = body("t=YQ==&a=b=c&=x&e");
		assertEquals("YQ==", query.get("t"));
		assertEquals("b=c", query.get("a"));
		assertEquals("", query.get("e"));
		assertEquals(3, query.size());
		assertEquals("1", body("a=1").get("a"));
		// A body with a NUL character in a name gives null.
		assertNull(body("a=1&b\0=2"));
	}

	@Test
	public void postTextIsUtf8() throws Exception {
		assertEquals("地址=番禺", RestUtils.pasePostInputStream(RestUtils.getInputStream("地址=番禺".getBytes("utf-8"))));
	}
}
