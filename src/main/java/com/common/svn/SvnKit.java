/*
 * Wraps SVNKit repository operations under one set of credentials: import a local folder, export a
 * URL, delete, move, and write out only the files changed between two revisions. The constructor
 * registers the DAV factory for HTTP/HTTPS and builds one client manager shared by every
 * operation. diff also opens its own repository session with the same name and password. SVN
 * errors are printed, not thrown, so callers get no signal when an operation fails.
 */
package com.common.svn;

import com.common.util.Common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.ISVNDiffStatusHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNCopyClient;
import org.tmatesoft.svn.core.wc.SVNCopySource;
import org.tmatesoft.svn.core.wc.SVNDiffClient;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatusType;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class SvnKit {
	
	/**
	 * Built once in the constructor and reused by every operation.
	 */
	private SVNClientManager ourClientManager;
	private String userName;
	private String passwd;
	public SvnKit(String userName,String passwd){
		this.userName = userName;
		this.passwd = passwd;
		this.setUpSVNClient(userName, passwd);
	}
	private void setUpSVNClient(String userName,String passwd){  
		/** 
		 * 1-1:使用DAV协议通过HTTP/HTTPS访问版本库 
		 */  
		DAVRepositoryFactory.setup();  
		// Read-only default options; the name and password are used for authentication.
		ourClientManager = SVNClientManager.newInstance(SVNWCUtil.createDefaultOptions(true), userName, passwd);  
	}
	
	/**
	 * 导入文件，本质是根据原文件夹结构创建目录、复制粘贴文件，并不创建.svn不是svn工作副本
	 * @param srcPath
	 * @param destUrl
	 */
	public void imp(String srcPath,String destUrl){
		/*  
		 * 1-1:使用doImport将本地文件提交到版本库中，使其成为版本库中的第一版本 
		 * @param impDir 本地路径
		 * @param repositoryOptUrl 目标目录 
		 */  
		File impDir = new File(srcPath);  
		SVNCommitClient commitClient = ourClientManager.getCommitClient();  
		// Externals are processed, not ignored.
		commitClient.setIgnoreExternals(false);  
		try {  
			SVNURL repositoryOptUrl = SVNURL.parseURIEncoded(destUrl);  
			// Imports the whole tree at infinite depth as a single commit with a fixed message.
			commitClient.doImport(impDir, repositoryOptUrl, "import operation!",null,  true,true,SVNDepth.INFINITY);  
		} catch (SVNException e) {  
			e.printStackTrace();  
		}  
	}
	
	/*** 
	 * 1：checkout 取出 
	 *  此操作和checkOut操作类似
	 *  作用：只导出文件和文件夹，不导出版本信息
	 * @param srcUrl 
	 * @param destPath 
	 */  
	public void export(String srcUrl,String destPath){
		// A null revision becomes HEAD in the overload.
		export(srcUrl,destPath,null);
	}
	public void export(String srcUrl,String destPath,String revision){
		revision=Common.checkNull(revision,"HEAD");
		File outDir = new File(destPath); 
		SVNUpdateClient updateClient = ourClientManager.getUpdateClient();
		updateClient.setIgnoreExternals(false);
		try { 
			SVNURL repositoryOptUrl = SVNURL.parseURIEncoded(srcUrl);  
			// The peg revision is HEAD, so the URL is resolved at HEAD and then exported as it was
			// at the given revision, overwriting existing files and recursing. The return value is
			// the revision exported.
			long workingVersion = updateClient.doExport(repositoryOptUrl,outDir, SVNRevision.HEAD, SVNRevision.parse(revision),"",true,true);   
			System.out.println("把版本："+workingVersion+" check out 到目录："+outDir+"中。。。");  
		} catch (SVNException e) { 
			e.printStackTrace(); 
		} 
	}
	
	public void diff(String preUrl,String preRev,String endRev,String destPath){
		// Compares two revisions of the same URL.
		diff(preUrl,preRev,preUrl,endRev,destPath);
	}
	
	public void diff(String preUrl,String preRev,String endUrl,String endRev,String destPath){
		preRev=Common.checkNull(preRev,"HEAD");
		endRev=Common.checkNull(endRev,"HEAD");
		// Revisions are compared as strings, so "HEAD" and the number of the latest revision are
		// not treated as equal.
		if(preRev.equals(endRev)){
			return;
		}
		// Appends a slash so that each diff path can be concatenated directly; for example,
		// d:/test becomes d:/test/.
		destPath=destPath.replaceAll("(?!(\\\\|/))$", "/");
		SVNDiffClient client = ourClientManager.getDiffClient();  
		
		SVNDepth depth = SVNDepth.INFINITY;
		// Collects the changed paths during the diff, with duplicates merged as keys, before any
		// file is fetched.
		final Map expMap=new HashMap();
		SVNRepository repo = null;
		try {
			// Uses ancestry at infinite depth, and the handler is called once per changed item.
			client.doDiffStatus(SVNURL.parseURIDecoded(preUrl), SVNRevision.parse(preRev), SVNURL.parseURIDecoded(endUrl), SVNRevision.parse(endRev), depth, true, new ISVNDiffStatusHandler() {
				@Override
				public void handleDiffStatus(SVNDiffStatus diffStatus) throws SVNException {
					// Only files that were changed, added or modified are kept; deleted items and
					// directories are skipped.
					if((diffStatus.getModificationType() == SVNStatusType.CHANGED || diffStatus.getModificationType() == SVNStatusType.STATUS_ADDED || diffStatus.getModificationType() == SVNStatusType.STATUS_MODIFIED) && diffStatus.getKind().equals(SVNNodeKind.FILE)){
						export(diffStatus);
					}
				}
				private void export(SVNDiffStatus stat){
					expMap.put(stat.getPath(),stat.getPath());
					
				}
			});
			// This repository is rooted at endUrl, so the diff paths are read relative to endUrl.
			repo = SVNRepositoryFactory.create(SVNURL.parseURIDecoded(endUrl));
			// The repository is created apart from the client manager, so it needs its own
			// authentication with the same credentials.
			ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(userName, passwd);
			repo.setAuthenticationManager(authManager);
			for (Iterator iterator = expMap.keySet().iterator(); iterator.hasNext();) {
				String path = (String) iterator.next();
				String filePath=destPath+path;
				// Each file is buffered whole in memory before it is written.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Reads the content at endRev; HEAD parses to revision -1, the latest.
				repo.getFile(path, SVNRevision.parse(endRev).getNumber(), new SVNProperties(), baos);
				exportFile(baos,filePath);
			}
		} catch (SVNException e) {
			e.printStackTrace();
		}finally{
			if(repo != null){
				// The session is closed whether or not the diff or a fetch failed.
				repo.closeSession();
			}
		}
	}
	/**
	 * Creates the parent directories and an empty file when the path is missing, then overwrites
	 * it with the buffered bytes, closing both streams afterwards.
	 */
	private void exportFile(ByteArrayOutputStream baos,String filePath){
		File file=new File(filePath);
		if(!file.exists()){
			try {
				File dir=file.getParentFile();
				dir.mkdirs();
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		FileOutputStream out=null;
		try {
			out = new FileOutputStream(file);
			baos.writeTo(out);
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if(baos != null){
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	/** 
	 * 2:深度删除 
	 *  
	 * @param delUrl 
	 */  
	public void delete(String delUrl){
		SVNCommitClient commitClient = ourClientManager.getCommitClient();  
		commitClient.setIgnoreExternals(false);  
		try {  
			SVNURL repositoryOptUrl = SVNURL.parseURIEncoded(delUrl);  
			SVNURL[] deleteUrls = new SVNURL[1];  
			deleteUrls[0] = repositoryOptUrl;  
			// The deletion is committed to the repository at once, with no working copy involved.
			commitClient.doDelete(deleteUrls, "delete model"); 
		} catch (SVNException e) {  
			e.printStackTrace();  
		}  
	}  
	  
	/** 
	 * 3:目录移动 路径包含文件名时，则改了文件名的文件一样生成
	 *  
	 * @param srcUrl 
	 * @param destUrl 
	 */  
	public void move(String srcUrl,String destUrl){  
		SVNCopyClient copyClient = ourClientManager.getCopyClient();  
		copyClient.setIgnoreExternals(false);  
		try {  
			SVNURL repOptUrl = SVNURL.parseURIEncoded(srcUrl);  
			SVNURL repDestUrl = SVNURL.parseURIEncoded(destUrl);  
			SVNCopySource[] copySources=new SVNCopySource[1];  
			copySources[0]=new SVNCopySource (SVNRevision.HEAD, SVNRevision.HEAD, repOptUrl);  
			// Moves at HEAD in one commit (isMove true) and does not create missing parent
			// directories.
			copyClient.doCopy(copySources, repDestUrl, true,false, false, "move",null);  
			
		} catch (SVNException e) {  
			e.printStackTrace();  
		}  
	}
	
	/**
	 * Example run that writes the files changed between revisions 6 and 7 of one URL into a local
	 * folder.
	 */
	public static void main(String[] args) {
		SvnKit kit=new SvnKit("YOUR_USERNAME","YOUR_PASSWORD");
		kit.diff("https://localhost/svn/AGCOM/trunk/agcom4.x", "6", "7", "d:/test");
		
		System.out.println("over");
		
	}
}
