/*
 * Keeps one BasicDataSource for the whole program, built on the first getConnection from the
 * jdbc.* keys read through Common.getByKey; later calls reuse it.
 */
package com.common.dbcp;

import com.common.util.Common;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * 数据库连接池，配置取自config.properties的jdbc.*
 * 
 */
public class DBPool {

	/** 为true时DBHelper执行前打印SQL */
	public static boolean isPrintSQL = false;

	/**
	 * Null until the first getConnection; that method is synchronized and is the only place this
	 * is assigned, so only one pool is built.
	 */
	private static BasicDataSource dataSource = null;

	public static synchronized Connection getConnection() throws SQLException {
		if (dataSource == null) {
			dataSource = new BasicDataSource();
			// A missing key gives null, since the default passed in is null.
			dataSource.setDriverClassName(Common.getByKey("jdbc.driver", null));
			dataSource.setUrl(Common.getByKey("jdbc.url", null));
			dataSource.setUsername(Common.getByKey("jdbc.username", null));
			dataSource.setPassword(Common.getByKey("jdbc.password", null));
			// 连接检测语句；经p6spy 1.3的连接没有isValid，须设置
			dataSource.setValidationQuery(Common.getByKey("jdbc.validationQuery", null));
		}
		return dataSource.getConnection();
	}
}
