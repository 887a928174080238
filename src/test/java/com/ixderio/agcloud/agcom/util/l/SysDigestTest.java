/*
 * Checks that component scanning of the given base package yields a SysDigest bean, and that
 * SysDigest.getInstance returns the same instance on repeated calls.
 */
package com.ixderio.agcloud.agcom.util.l;

import static org.junit.Assert.*;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class SysDigestTest {

	@Test
	public void springAndGetInstanceGiveASysDigest() {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.ixderio.agcloud");
		assertNotNull(context.getBean(SysDigest.class));
		context.close();
		assertSame(SysDigest.getInstance(), SysDigest.getInstance());
	}
}
