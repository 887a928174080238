/*
 * Spring component subclassing SysCrypto; getInstance lazily builds a separate static instance,
 * apart from any container-managed bean.
 */
package com.ixderio.agcloud.agcom.util.l;

import com.common.dbsch.l.SysCrypto;

import org.springframework.stereotype.Component;

@Component
public class SysDigest extends SysCrypto {

	private static SysDigest instance = null;

	public static SysDigest getInstance() {
		if (instance == null) {
			instance = new SysDigest();

		}
		return instance;
	}
	
	
	
}
