/*
 * Keeps contacts per logged-in user in a local SQLite table through one shared instance whose
 * constructor makes sure the table exists. Writes build insert-or-replace statements from quoted
 * literals, so a contact with the same user and account overwrites its old row; lookups map each
 * cursor row to an ImUser through fromCursor. The two quoting helpers differ only on null and
 * empty input, which decides whether a missing value is stored as empty text or as the text null.
 */
package com.ixvivel.babynurse.db;

import android.content.Context;
import android.database.Cursor;

import com.ixvivel.babynurse.model.message.ImUser;
import com.ixvivel.libs.db.DatabaseAccessor;
import com.ixvivel.libs.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人数据的操作类
 * 
 */
public class ImUserDao {
	private DatabaseAccessor db;

	private static ImUserDao instance = null;

	private ImUserDao(Context context) {
		db = new DatabaseAccessor(DatabaseManager.getInstance(
				context).getSQLiteOpenHelper());
		
		//在对数据库表进行操作之前，先保证对应的表已创建
		db.getDb(true).execSQL(DbSchemas.ContactTable.getCreateSQL());
	}

	// 从Cursor中构造ImUser对象
	private ImUser fromCursor(Cursor c) {
		ImUser user = new ImUser();
		// Index 0, the owning user, is skipped; indices 1 to 5 follow getColumns: account, name,
		// icon, type, kind.
		user.setAccount(c.getString(1));
		user.setName(c.getString(2));
		user.setIcon(c.getString(3));
		user.setType(c.getInt(4));
		user.setKind(c.getInt(5));
		return user;
	}
	
	// 要插入数据库的字符串需要转义,否则有'的时候插入不成功
	private String escapeSql(String str){
		// Null and empty both become an empty literal; only the name goes through this helper, so
		// a missing name is stored as empty text.
		if(str==null || str.length()==0) return "";
		return str.replace("'", "''");
	}

	// 转义拼接进SQL的字符串中的单引号,null保持不变
	private String escapeValue(String str) {
		// Keeps null, which concatenation then prints as null inside the quotes, so a null icon or
		// account is stored as that four-letter text.
		return str == null ? null : str.replace("'", "''");
	}

	/**
	 * The first call's context builds the instance; later calls return it and ignore their
	 * argument.
	 */
	public static ImUserDao getInstance(Context context) {
		if (instance == null)
			instance = new ImUserDao(context);
		return instance;
	}

	/*
	 * 更新或插入联系人数据
	 */
	public void addorUpdateUser(String uid, ImUser user) {
		String sql = "insert or replace into "
				+ DbSchemas.ContactTable.TABLE_NAME + " (" + DbSchemas.ContactTable.getColumns() + ")";
		// type and kind go in quoted; kind's INTEGER column turns the digits back into a number,
		// while type's TEXT column keeps them as text.
		sql += (" select '" + escapeValue(uid) + "','" + escapeValue(user.getAccount()) + "','" + escapeSql(user.getName())
				+ "','" + escapeValue(user.getIcon()) + "','" + user.getType() + "','" + user.getKind() + "'");
		db.getDb(true).execSQL(sql);
	}

	/*
	 * 多条联系人数据的批量插入.内部作优化处理(大于1万字符),分批插入
	 */
	public void addorUpdateUsers(String uid, List<ImUser> users) {
		String sql = "insert or replace into "
				+ DbSchemas.ContactTable.TABLE_NAME + " (" + DbSchemas.ContactTable.getColumns() + ")";
		String str = "";
		for (ImUser user : users) {
			str += (str.length() == 0 ? " select '" : " union select '")
					+ escapeValue(uid)+"','"+escapeValue(user.getAccount()) + "','" + escapeSql(user.getName()) + "','" + escapeValue(user.getIcon())
					+ "','" + user.getType() + "','" + user.getKind()+ "'";
			// Once the text passes 10000 characters the collected rows run as one statement and
			// collection starts over.
			if (str.length() > 10000) {
				db.getDb(true).execSQL(sql + str);
				str = "";
			}
		}
		// Writes the remaining rows; an empty list sends nothing to the database.
		if (str.length() > 0)
			db.getDb(true).execSQL(sql + str);
	}

	/**
	 * 根据uid和account获取联系人
	 * 
	 * @param uid
	 * @param account
	 * @return ImUser
	 */
	public ImUser getImUser(String uid, String account) {
		ImUser user = null;
		String sql = "select "
				+ DbSchemas.ContactTable.getColumns() + " from "
				+ DbSchemas.ContactTable.TABLE_NAME + " where "
				+ DbSchemas.ContactTable.NAME_IMUSERACCOUNT + "='" + escapeValue(uid)
				+ "' and " + DbSchemas.ContactTable.NAME_ACCOUNT + "='"
				+ escapeValue(account) + "'";
		Cursor c = db.getDb(false).rawQuery(sql, null);
		if (c != null) {
			// The primary key allows at most one match; when the pair is not stored, null is
			// returned.
			if (c.moveToNext()) {
				user = fromCursor(c);
			}
			if(!c.isClosed()){
				c.close();
			}
		}
		return user;
	}

	/**
	 * 根据uid获取联系人列表
	 * 
	 * @param uid
	 * @return ImUser
	 */
	public List<ImUser> getImUsers(String uid) {
		String sql = "select "
				+ DbSchemas.ContactTable.getColumns() + " from "
				+ DbSchemas.ContactTable.TABLE_NAME + " where "
				+ DbSchemas.ContactTable.NAME_IMUSERACCOUNT + "='" + escapeValue(uid)+ "'";
		Cursor c = db.getDb(false).rawQuery(sql, null);
		List<ImUser> list = null;
		// A null cursor yields an empty list; otherwise rows are copied and the cursor closed, so
		// the result is never null.
		if (c == null)
			list = new ArrayList<ImUser>();
		else {
			list = new ArrayList<ImUser>(c.getCount());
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
	 * Removes only this user's row for the account; other users holding the same contact keep
	 * theirs.
	 */
	public void removeUser(String uid, String account) {
		String sql = "delete from "
				+ DbSchemas.ContactTable.TABLE_NAME + " where "
				+ DbSchemas.ContactTable.NAME_IMUSERACCOUNT + "='" + escapeValue(uid)
				+ "' and " + DbSchemas.ContactTable.NAME_ACCOUNT + "='"
				+ escapeValue(account)+ "'";
		db.getDb(true).execSQL(sql);
	}
}
