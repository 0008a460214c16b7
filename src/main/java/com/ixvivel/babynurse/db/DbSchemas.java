/*
 * Holds the table and column names and the create and drop statements for the alarm notice and
 * contact tables, which the two access classes in this package use to build their SQL. Each table
 * class pairs a getColumns string, whose order the readers depend on when fetching columns by
 * position, with a create statement guarded by IF NOT EXISTS so it can run every time an access
 * class is constructed.
 */
package com.ixvivel.babynurse.db;

/**
 * 数据库的表结构Schema类
 * 
 */
public class DbSchemas {
	// 定义保存警报通知的数据库表
	public static class AlarmNoticeTable {
		// 表名
		static final String TABLE_NAME = "t_alarm_notice";

		// ---------------表t_alarm_notice的列名定义------------------------
		static final String NAME_IMUSERACCOUNT = "contactuser";// 用来识别当前登录用户
		/**
		 * Package-visible because the access classes name it in where clauses; the private names
		 * appear only in the create statement and getColumns.
		 */
		static final String NAME_ALARMID = "alarmid";
		static final String NAME_ALARMTYPE = "type";
		private static final String NAME_ALARMCONTENT = "msg";
		private static final String NAME_ALARMTIME = "time";
		/**
		 * The two remark columns are created but are absent from getColumns, so no read or write
		 * in these classes touches them.
		 */
		private static final String NAME_EXTEND_1 = "remark_01";
		private static final String NAME_EXTEND_2 = "remark_02";

		// 获取警报表数据的columns
		public static String getColumns() {
			// Five of the seven columns, in the order fromCursor reads them; inserts list values
			// in this same order: user, type, id, message, time.
			return NAME_IMUSERACCOUNT + "," + NAME_ALARMTYPE + ","
					+ NAME_ALARMID + "," + NAME_ALARMCONTENT + "," + NAME_ALARMTIME;
		}

		// 创建表的SQL语句
		public static String getCreateSQL() {
			// The key is contactuser, alarmid and type, so insert or replace overwrites only the
			// same user's row. LONG gives time NUMERIC affinity, so quoted digits are stored as
			// numbers.
			return "CREATE TABLE IF NOT EXISTS "
					+ TABLE_NAME
					+ "("
					+ NAME_IMUSERACCOUNT
					+ " TEXT NOT NULL,"
					+ NAME_ALARMID
					+ " INTEGER NOT NULL,"
					+ NAME_ALARMTYPE
					+ " TEXT,"
					+ NAME_ALARMCONTENT
					+ " TEXT,"
					+ NAME_ALARMTIME
					+ " LONG,"
					+ NAME_EXTEND_1
					+ " TEXT,"
					+ NAME_EXTEND_2
					+ " TEXT,"
					+ "constraint pk_index primary key ("+NAME_IMUSERACCOUNT+","+NAME_ALARMID+","+NAME_ALARMTYPE+"));" +
					"CREATE INDEX IF NOT EXISTS "+ NAME_ALARMTIME + " on "+TABLE_NAME+"("+NAME_ALARMTIME+")";
					
		}

		// 删除表的SQL语句
		public static String getDropSQL() {
			// Dropping the table also removes its indexes.
			return "DROP TABLE IF EXISTS " + TABLE_NAME;
		}
	}

	// 定义联系人的数据库表
	public static class ContactTable {

		// 表名
		static final String TABLE_NAME = "t_contact";

		// ---------------表t_contact的列名定义------------------------
		static final String NAME_ACCOUNT = "account";
		/**
		 * Notename, age, gender, time and hobby are created but left out of getColumns, so the
		 * contact access class neither writes nor reads them.
		 */
		private static final String NAME_NOTENAME = "notename";
		private static final String NAME_AGE = "age";
		private static final String NAME_GENDER = "gender";
		private static final String NAME_TIME = "time";
		private static final String NAME_HOBBY = "hobby";
		static final String NAME_IMUSERACCOUNT = "contactuser";// 用来识别当前登录用户
		private static final String NAME_NAME = "name";
		private static final String NAME_KIND = "kind";
		private static final String NAME_ICON = "icon";
		private static final String NAME_EXTEND_1 = "remark_01";
		private static final String NAME_EXTEND_2 = "remark_02";
		private static final String NAME_TYPE = "type";

		// 获取联系人表数据的columns
		public static String getColumns() {
			// Six columns in the order fromCursor reads them; index 0 is the owning user, which no
			// ImUser field receives.
			return NAME_IMUSERACCOUNT + "," + NAME_ACCOUNT + "," + NAME_NAME + "," + NAME_ICON + "," + NAME_TYPE + "," + NAME_KIND;
		}

		// 创建表的SQL语句
		public static String getCreateSQL() {
			// The key is user plus account, so each logged-in user keeps one row per contact and
			// insert-or-replace overwrites by that pair.
			return "CREATE TABLE IF NOT EXISTS "
					+ TABLE_NAME
					+ "("
					+ NAME_IMUSERACCOUNT
					+ " TEXT NOT NULL,"
					+ NAME_ACCOUNT
					+ " TEXT NOT NULL,"
					+ NAME_NAME
					+ " TEXT,"
					+ NAME_NOTENAME
					+ " TEXT,"
					+ NAME_AGE
					+ " TEXT,"
					+ NAME_KIND
					+ " INTEGER,"
					+ NAME_GENDER
					+ " TEXT,"
					+ NAME_TYPE
					+ " TEXT,"
					+ NAME_ICON
					+ " TEXT,"
					+ NAME_TIME
					+ " TEXT,"
					+ NAME_HOBBY
					+ " TEXT,"
					+ NAME_EXTEND_1
					+ " TEXT,"
					+ NAME_EXTEND_2
					+ " TEXT,"
					+ "constraint pk_contact primary key ("
					+ NAME_IMUSERACCOUNT
					+ ","
					+ NAME_ACCOUNT
					+ ")"
					+ ");"
					+ "CREATE INDEX IF NOT EXISTS "
					+ "friendname"
					+ " on "
					+ TABLE_NAME + "(" + NAME_NAME + ")";
		}

		// 删除表的SQL语句
		public static String getDropSQL() {
			return "DROP TABLE IF EXISTS " + TABLE_NAME;
		}
	}
}
