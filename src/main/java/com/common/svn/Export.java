/*
 * Command-line entry that exports an SVN URL into destPath, at the revision given by the preRev
 * argument or HEAD, using the supplied credentials.
 */
package com.common.svn;

import com.common.util.Common;

import java.util.Map;

public class Export {
	
	public static void main(String[] args) {
		Map<String, String> param=Common.getArgs(args);
		String user=param.get("user");
		String passwd=param.get("passwd");
		String srcUrl=param.get("srcUrl");
		String destPath=param.get("destPath");
		String rev=Common.checkNull(param.get("preRev"),"HEAD");
		SvnKit svn=new SvnKit(user,passwd);
		svn.export(srcUrl,destPath,rev);
	}
	
}
