/*
 * Matches free-text addresses against a reference table. For one address it builds an SQL filter
 * from the LocatePattern keys, scans the candidate rows, scores each with Sim.same and keeps the
 * highest-scoring row. match walks another table's rows whose link column is null and writes the
 * best match's id back when the score reaches 28. The LocatePattern is static and shared by every
 * LocateUtil; the first constructor creates it. same returns the best row as JSON, and searchMap
 * turns that back into a Map for searchSt and searchId.
 */
package com.common.locate;

import com.common.dbcp.DBHelper;
import com.common.dbcp.DBPool;
import com.common.thread.Job;
import com.common.util.Common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

public class LocateUtil{
	private String st_table;
	private String st_column;
	private static LocatePattern pattern=null;
	public LocateUtil(String st_table, String st_column) {
		this.st_table=st_table;
		this.st_column=st_column;
		if(pattern==null){
			pattern=new LocatePattern();
		}
	}
	/**
	 * When the address contains the key, the regex replacement keeps only group 1 and adds an "or
	 * column like" clause for it; an empty result adds nothing.
	 */
	private void catt(StringBuffer sb,String address,String key,Pattern regex){
		if(address.contains(key)){
			String str=regex.matcher(address).replaceAll("$1");
			if(str.length()>0){
				// 转义单引号，避免拼接进 SQL 时出错
				sb.append("or "+st_column+" like '%"+str.replace("'", "''")+"%' ");
			}
		}
	}
	private String appendSplitWhere(String address) {
		StringBuffer sb=new StringBuffer();

		// Each entry's value is an array whose first element is the Pattern used with that key.
		Iterator iterator = pattern.iterator();
		while(iterator.hasNext()){
			Map.Entry entry =  (Map.Entry) iterator.next();
			String key=(String) entry.getKey();
			Object[] array = (Object[]) entry.getValue();
			Pattern pattern=(Pattern) array[0];
			catt(sb, address, key, pattern);
		}
		// substring(2) drops the leading "or", giving "and (col like ... or col like ...)"; when
		// no key matched, the filter is empty and same scans the whole table.
		if(sb.length()>0){
			return "and ("+sb.substring(2)+") ";
		}else{
			return "";
		}
	}
	
	//为 tableName 中 st_fkid 为空的记录匹配 st_table 中最相似的地址，并回填 st_fkid
	public void match(String tableName,final String addressColumn,final String st_fkid) throws Exception{
		String sql="select id, "+addressColumn+" from "+tableName+" where "+st_fkid+" is null";
		// Rows are fetched in pages of 3000, and the page size also feeds the progress position
		// below.
		int limit=3000;
		DBHelper.each(sql,null, limit, new Job() {
			@Override
			public Object execute() throws Exception {
				Map data = (Map) getData()[0];
				String address=Common.checkNull(data.get(addressColumn));
				if(address.length()==0){
					return null;
				}
				Map st = searchMap(address);
				String fkid = Common.checkNull(st.get("id"));
				int score=Common.checkInt(st.get("score"));
				// The position printed is (getData()[1]-1)*limit+getData()[2]+1; for example 2 and
				// 5 give 3006, printed against getData()[3].
				System.out.println(tableName+"-"+((((Integer) getData()[1])-1)*limit+(Integer)getData()[2]+1)+"/"+((Long) getData()[3])+"->"+address+"<->"+st.get(st_column)+"->"+score);
				// Matches scoring under 28 leave the link column null, so a later run picks the
				// row up again.
				if(score<28){
					return null;
				}
				// The whole fetched row, with the link column set, is passed to save.
				data.put(st_fkid, fkid);
				DBHelper.save(tableName, Arrays.asList(data));
				return null;
			}
		});
	}
	
	public String same(final String address) throws Exception{
		String where=appendSplitWhere(address);
		String sql="select id, "+st_column+" from "+st_table+" where 1=1 "+where;
		final Map result=new HashMap();
		// The Job args start as [0, result], holding the best score so far and the best row;
		// result is filled in place, so it holds the winner after the scan.
		DBHelper.each(sql, null,1000, new Job(0,result) {
			public Object execute() throws Exception {
				Map data = (Map) getData()[0];
				String st_address=Common.checkNull(data.get(st_column));
				int score=Sim.same(address,st_address);
				int maxscore=(Integer) getArgs()[0];
				Map maxdata=(Map) getArgs()[1];
				// The score is stored in the row so it is copied into result with the rest.
				data.put("score",score);
				// On a tie the first row is kept, and a score of 0 never replaces the start value,
				// so result stays empty when nothing scores above 0.
				if(score<maxscore){
					return null;
				}else if(score>maxscore){
					getArgs()[0]=score;
					maxdata.clear();
					maxdata.putAll(data);
				}
				// A perfect score of 100 stops the scan early, including on a tie.
				if(score==100){
					getExecuter().setStop(true);
				}
				return null;
			}
		});
		String json = JSONObject.fromObject(result).toString();
		return json;
	}
	public Map search(String id) throws Exception{
		String sql="select * from "+st_table+" where id=?";
		Map map = DBHelper.findFirst(sql, Arrays.asList(id));
		return map;
	}
	@SuppressWarnings("unchecked")
	public Map searchMap(String address) throws Exception{
		String json = same(address);
		// The JSON is turned back into a HashMap for callers that need map access.
		Map map = (Map) JSONObject.toBean((JSONObject) Common.fromObject(json), HashMap.class);
		return map;
	}
	public String searchSt(String address) throws Exception{
		return Common.checkNull(searchMap(address).get(st_column));
	}
	public String searchId(String address) throws Exception{
		Map data = searchMap(address);
		String id=(String) data.get("id");
		return id;
	}
	
	

	
	/**
	 * Runs a chain of matches, each linking one table's rows to the reference table named in its
	 * constructor.
	 */
	public static void main(String[] args) throws Exception {
		DBPool.isPrintSQL=true;
		LocateUtil st=new LocateUtil("am_pyss_task","task_name");
		
		st.match("AM_PYSS_ACTPOP","address","address_id");
		st.match("AM_PYSS_BUILDING_D","address","address_id");
		st.match("AM_PYSS_BUILDING_T","address","address_id");
		st.match("AM_PYSS_UNITSANDBUILDING","address","address_id");
		
		LocateUtil d=new LocateUtil("am_pyss_building_d","address");
		d.match("AM_PYSS_BUILDING_T", "address", "d_id");
		d.match("AM_PYSS_UNITSANDBUILDING", "address", "d_id");
		
		LocateUtil t=new LocateUtil("AM_PYSS_BUILDING_T","address");
		t.match("AM_PYSS_ACTPOP", "address", "t_id");
		t.match("AM_PYSS_UNITSANDBUILDING", "address", "t_id");
		
		LocateUtil u=new LocateUtil("AM_PYSS_UNITSANDBUILDING","address");
		u.match("AM_PYSS_ACTPOP", "address", "u_id");

	}
	
	
	
}
