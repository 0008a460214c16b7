/*
 * Keeps alarm notices in a local SQLite table through one shared instance whose constructor
 * creates the table before any read or write. Writes build insert-or-replace statements from
 * quoted literals, so a notice whose user, alarm id and type match an existing row overwrites it.
 * Reads turn each cursor row into an AlarmNotice through fromCursor.
 */
package com.ixvivel.babynurse.db;

import android.content.Context;
import android.database.Cursor;

import com.ixvivel.babynurse.model.message.AlarmNotice;
import com.ixvivel.libs.db.DatabaseAccessor;
import com.ixvivel.libs.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmNoticeDao {
	private DatabaseAccessor db;

	private static AlarmNoticeDao instance = null;

	private AlarmNoticeDao(Context context) {
		db = new DatabaseAccessor(DatabaseManager.getInstance(
				context).getSQLiteOpenHelper());
		
		//在对数据库表进行操作之前，先保证对应的表已创建
		db.getDb(true).execSQL(DbSchemas.AlarmNoticeTable.getCreateSQL());
	}

	// 从Cursor中构造AlarmNotice对象
	private AlarmNotice fromCursor(Cursor c) {
		// Reads by position, so indices 0 to 4 must follow the getColumns order: user, type, alarm
		// id, message, time.
		AlarmNotice alarmNotice = new AlarmNotice();
		alarmNotice.setUid(c.getString(0));
		alarmNotice.setType(c.getString(1));
		alarmNotice.setAlarmid(c.getInt(2));
		alarmNotice.setMsg(c.getString(3));
		alarmNotice.setTime(c.getLong(4));
		return alarmNotice;
	}

	// 拼接进SQL的字符串需要转义单引号
	private String escapeSql(String str) {
		// Doubling turns it's into it''s so the quote stays inside its literal; null passes
		// through and then prints as the text null inside the quotes.
		return str == null ? null : str.replace("'", "''");
	}

	/**
	 * The first call's context builds the instance; later calls return it and ignore their
	 * argument.
	 */
	public static AlarmNoticeDao getInstance(Context context) {
		if (instance == null)
			instance = new AlarmNoticeDao(context);
		return instance;
	}

	/*
	 * 更新或插入警报数据
	 */
	public void addOrUpdateAlarm(String uid, AlarmNotice alarmNotice) {
		// Replaces the existing row of the same contactuser, alarmid and type.
		String sql = "insert or replace into "
				+ DbSchemas.AlarmNoticeTable.TABLE_NAME + " (" + DbSchemas.AlarmNoticeTable.getColumns() + ")";
		// Numbers are quoted too; the INTEGER alarmid and LONG time columns turn the quoted digits
		// back into numbers by affinity.
		sql += (" select '" + escapeSql(uid) + "','" + escapeSql(alarmNotice.getType()) + "','" + alarmNotice.getAlarmid()
				+ "','" + escapeSql(alarmNotice.getMsg())+ "','" + alarmNotice.getTime() +"'");
		db.getDb(true).execSQL(sql);
	}

	/*
	 * 多条警报数据的批量插入.内部作优化处理(大于1万字符),分批插入
	 */
	public void addOrUpdateAlarms(String uid, List<AlarmNotice> alarms) {
		String sql = "insert or replace into "
				+ DbSchemas.AlarmNoticeTable.TABLE_NAME + " (" + DbSchemas.AlarmNoticeTable.getColumns() + ")";
		String str = "";
		for (AlarmNotice alarmNotice : alarms) {
			// Each notice adds one select of five literals; union drops rows identical in all
			// five, so exact duplicates are written once.
			str += (str.length() == 0 ? " select '" : " union select '")
					+ escapeSql(uid)+"','"+escapeSql(alarmNotice.getType()) + "','" + alarmNotice.getAlarmid() + "','" + escapeSql(alarmNotice.getMsg())+ "','" + alarmNotice.getTime() + "'";
			// With rows of 200 characters each, the 51st row brings the text to 10200, so those 51
			// rows go in one statement and collection restarts.
			if (str.length() > 10000) {
				db.getDb(true).execSQL(sql + str);
				str = "";
			}
		}
		// Writes the remaining rows; an empty list runs no statement.
		if (str.length() > 0)
			db.getDb(true).execSQL(sql + str);
	}

	/**
	 * 根据uid获取警报列表
	 * 
	 * @param uid
	 * @return AlarmNotice
	 */
	public List<AlarmNotice> getAlarmNotices(String uid) {
		String sql = "select "
				+ DbSchemas.AlarmNoticeTable.getColumns() + " from "
				+ DbSchemas.AlarmNoticeTable.TABLE_NAME + " where "
				+ DbSchemas.AlarmNoticeTable.NAME_IMUSERACCOUNT + "='" + escapeSql(uid)
				+ "'";
		Cursor c = db.getDb(false).rawQuery(sql, null);
		List<AlarmNotice> list = null;
		if (c == null)
			list = new ArrayList<AlarmNotice>();
		else {
			list = new ArrayList<AlarmNotice>(c.getCount());
			while (c.moveToNext()) {
				list.add(fromCursor(c));
			}
			if(!c.isClosed()){
				c.close();
			}
		}
		return list;
	}

	/**
	 * 根据uid，警报类型alarmType，警报id获取AlarmNotice
	 * 
	 * @param uid
	 * @param alarmType
	 * @param alarmId
	 */
	public AlarmNotice getAlarm(String uid, String alarmType, String alarmId) {
		AlarmNotice alarmNotice = null;
		String sql = "select "
				+ DbSchemas.AlarmNoticeTable.getColumns() + " from "
				+ DbSchemas.AlarmNoticeTable.TABLE_NAME + " where "
				+ DbSchemas.AlarmNoticeTable.NAME_IMUSERACCOUNT + "='" + escapeSql(uid)
				+ "' and " + DbSchemas.AlarmNoticeTable.NAME_ALARMTYPE + "='"
				+ escapeSql(alarmType) + "' and " + DbSchemas.AlarmNoticeTable.NAME_ALARMID
				+ "='" + escapeSql(alarmId) + "'";
		// alarmId is compared as quoted text with the INTEGER column; SQLite applies numeric
		// affinity to it, so '7' matches a stored 7.
		Cursor c = db.getDb(false).rawQuery(sql, null);
		if (c != null) {
			// The key allows at most one match; with none, null is returned.
			if (c.moveToNext()) {
				alarmNotice = fromCursor(c);
			}
			if(!c.isClosed()){
				c.close();
			}
		}
		return alarmNotice;
	}

	public void removeAlarm(String uid, String alarmType, String alarmId) {
		String sql = "delete from "
				+ DbSchemas.AlarmNoticeTable.TABLE_NAME + " where "
				+ DbSchemas.AlarmNoticeTable.NAME_IMUSERACCOUNT + "='" + escapeSql(uid)
				+ "' and " + DbSchemas.AlarmNoticeTable.NAME_ALARMTYPE + "='"
				+ escapeSql(alarmType) + "' and " + DbSchemas.AlarmNoticeTable.NAME_ALARMID
				+ "='" + escapeSql(alarmId)+ "'";
		db.getDb(true).execSQL(sql);
	}
}
