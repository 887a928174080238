/*
 * Command-line entry that reads SVN credentials, two URL and revision pairs, and a destination
 * path. It then asks SvnKit to write out the files that changed between them; endUrl defaults to
 * preUrl.
 */
package com.common.svn;

import com.common.util.Common;

import java.util.Map;

public class Diff {
	public static void main(String[] args) {
		Map<String, String> param=Common.getArgs(args);
		String user=Common.checkNull(param.get("user"),"");
		String passwd=Common.checkNull(param.get("passwd"),"");
		String preUrl=Common.checkNull(param.get("preUrl"),"");
		String preRev=Common.checkNull(param.get("preRev"),"HEAD");
		String destPath=Common.checkNull(param.get("destPath"),"");

		String endUrl=param.get("endUrl");
		String endRev=param.get("endRev");
		endUrl=Common.checkNull(endUrl, preUrl);
		endRev=Common.checkNull(endRev, "HEAD");
		// Equal revision strings end the run even when the URLs differ.
		if(preRev.equals(endRev)){
			return;
		}
		
		SvnKit svn=new SvnKit(user,passwd);
		svn.diff(preUrl,preRev,endUrl,endRev,destPath);
	}
}
