/*
 * Stores camera records in the TabCameras table and a parameter record in the TabPara table of one
 * SQLite database, which the nested Helper creates and migrates. Two access styles exist side by
 * side. An instance opens a writable connection in its constructor, and its query methods return
 * cursors or single values over that connection until close() is called. The static insert,
 * update, swap, delete and tabPara_update methods each open a fresh connection and close it in
 * finally. Device ids are passed through encodeString before they are compared with dev_id1.
 */
package com.fenvarel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper
{
	// 上下文
	private Context context = null;
	// 数据库写入操作类
	protected SQLiteDatabase db;

	/*
	 * 打开可写数据库
	 */
	public DatabaseHelper(Context ctx)
	{
		context = ctx;
		Helper DBHelper = new Helper(context);
		// The connection stays in db until close(). Every instance query method reads through it,
		// so none of them can be used after close().
		db = DBHelper.getWritableDatabase();
	}

	/**
	 * 插入一条数据
	 * 
	 * @param context
	 *        Context
	 * @param table
	 *        String
	 * @param contentvalues
	 *        ContentValues
	 * @return long
	 * @throws Exception
	 */
	public static long insert(Context context, String table, ContentValues contentvalues) throws Exception
	{
		long l = 0;
		SQLiteDatabase sqlitedatabase = null;
		try
		{
			sqlitedatabase = (new Helper(context)).getWritableDatabase();
			// Returns the new row's _id, or -1 when SQLite rejects the row, because insert reports
			// failures through its return value instead of throwing.
			l = sqlitedatabase.insert(table, null, contentvalues);
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
		finally
		{
			// This runs on both success and rethrow, so each static call closes the connection it
			// opened and never hands an open database back to the caller.
			if (sqlitedatabase != null)
			{
				sqlitedatabase.close();
				sqlitedatabase = null;
			}
		}
		return l;
	}

	/**
	 * 更新一条数据
	 * 
	 * @param context
	 *        Context
	 * @param table
	 *        String
	 * @param contentvalues
	 *        ContentValues
	 * @param id
	 *        int
	 * @return long
	 * @throws Exception
	 */
	public static long update(Context context, String table, ContentValues contentvalues, int id) throws Exception
	{
		long l = 0;
		SQLiteDatabase sqlitedatabase = null;
		try
		{
			// l becomes the number of rows whose _id equals id. Because _id is the primary key, 0
			// means no such row and 1 means a match.
			sqlitedatabase = (new Helper(context)).getWritableDatabase();
			// update(表名, 各个字段对应值, 条件, ...)
			l = sqlitedatabase.update(table, contentvalues, " _id = ?",
					new String[ ]
			{ String.valueOf(id) });
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
		finally
		{
			if (sqlitedatabase != null)
			{
				sqlitedatabase.close();
				sqlitedatabase = null;
			}
		}
		return l;
	}

	/*
	 * 交换TabCameras表中两条记录的内容
	 */
	public static void swap(Context context, int from_id, int to_id) throws Exception
	{
		// 获得原节点
		ContentValues fromcontentvalues = DatabaseHelper.getAllContentValues(context, from_id);
		// The from row is read before any write, because the first update below overwrites it.
		// Example: swapping ids 3 and 7 copies row 7's columns into row 3, then writes the saved
		// copy of row 3 into row 7, and each row keeps its own _id.
		ContentValues tocontentvalues;
		SQLiteDatabase sqlitedatabase = null;
		try
		{
			sqlitedatabase = (new Helper(context)).getWritableDatabase();
			// 覆盖原节点
			tocontentvalues = DatabaseHelper.getAllContentValues(context, to_id);
			// Both updates run as separate statements on one connection. Each getAllContentValues
			// call opens and closes its own DatabaseHelper.
			sqlitedatabase.update("TabCameras", tocontentvalues, " _id = ?", new String[ ]
			{ String.valueOf(from_id) });
			// 将原节点赋值给目标节点
			sqlitedatabase.update("TabCameras", fromcontentvalues, " _id = ?", new String[ ]
			{ String.valueOf(to_id) });
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
		finally
		{
			if (sqlitedatabase != null)
			{
				sqlitedatabase.close();
				sqlitedatabase = null;
			}
		}
	}

	/**
	 * 返回指定id那一行的内容（ContentValues类型）
	 * 
	 * @param context
	 *        Context
	 * @param id
	 *        int
	 * @return ContentValues
	 */
	private static ContentValues getAllContentValues(Context context, int id)
	{
		// Builds the copy by scanning every TabCameras row through loadAll and keeping the one
		// whose _id equals id. Since _id is unique, at most one row matches, and an unknown id
		// returns an empty ContentValues.
		ContentValues cvs = new ContentValues();
		DatabaseHelper db = new DatabaseHelper(context);
		Cursor cursor;
		long l;
		try
		{
			cursor = db.loadAll();
			for (; cursor.moveToNext();)
			{
				l = cursor.getLong(0);
				if (l == (long) id)
				{
					// Cursor indexes 1 to 12 follow the column order listed in loadAll, where
					// index 0 is _id. Reordering that projection would shift every value copied
					// here.
					cvs.put("cam_name", cursor.getString(1));
					cvs.put("dev_id1", cursor.getString(2));
					cvs.put("dev_id2", cursor.getString(3));
					cvs.put("dev_id3", cursor.getString(4));
					cvs.put("view_pwd", cursor.getString(5));
					cvs.put("snapshot", cursor.getBlob(6));
					cvs.put("reserv1", cursor.getString(7));
					// Integer and real columns are boxed so that ContentValues keeps their numeric
					// types when the row is written back.
					cvs.put("system_type_num", Integer.valueOf(cursor.getInt(8)));
					cvs.put("wakeup_pattern", cursor.getString(9));
					cvs.put("intercom_amp", Float.valueOf(cursor.getFloat(10)));
					cvs.put("talking_volume_switch", Integer.valueOf(cursor.getInt(11)));
					cvs.put("door_chime_unlock_index", Integer.valueOf(cursor.getInt(12)));
				}
			}

			cursor.close();
			db.close();
		}
		catch (Exception exception3)
		{
			// A failure is only printed, so the caller gets whatever columns were copied before
			// it, possibly none.
			exception3.printStackTrace();
		}
		return cvs;
	}

	/**
	 * 删除一条数据
	 * 
	 * @param context
	 *        Context
	 * @param id
	 *        int
	 * @throws Exception
	 */
	public static void delete(Context context, int id) throws Exception
	{
		SQLiteDatabase sqlitedatabase = null;
		try
		{
			// Matching on the primary key deletes at most one row. An id with no row deletes
			// nothing and raises no error.
			sqlitedatabase = (new Helper(context)).getWritableDatabase();
			// delete(表名， 删除条件， 替换参数)
			sqlitedatabase.delete("TabCameras", " _id = ?", new String[ ]
			{ String.valueOf(id) });
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
		finally
		{
			if (sqlitedatabase != null)
			{
				sqlitedatabase.close();
				sqlitedatabase = null;
			}
		}
	}

	/**
	 * 读取当前一共有多少行
	 * 
	 * @return int
	 * @throws Exception
	 */
	public int getCount() throws Exception
	{
		Cursor cursor;
		int i = 0;
		try
		{
			// Only the row count is used, so the two projected columns just keep the query small.
			// The cursor is closed before the count is returned.
			cursor = db.query("TabCameras", new String[ ]
			{ "_id", "cam_name" }, null, null, null, null, null);
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
		if (cursor != null)
		{
			i = cursor.getCount();
			cursor.close();
			cursor = null;
		}
		return i;
	}

	/**
	 * 读取数据库内容
	 * 
	 * 查询数据库中的所有记录
	 * 
	 * @return Cursor
	 * @throws Exception
	 */
	public Cursor loadAll() throws Exception
	{
		// Returns an open cursor over every camera row. The caller owns it and must close it, as
		// getAllContentValues does.
		try
		{
			// 查询TabCameras全部记录 按id排序 升序
			return db.query("TabCameras", new String[ ]
			{ "_id", "cam_name", "dev_id1", "dev_id2", "dev_id3",
					"view_pwd", "snapshot", "reserv1", "system_type_num",
					"wakeup_pattern", "intercom_amp", "talking_volume_switch", "door_chime_unlock_index" },
					null, null, null, null, "_id ASC");
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
	}

	/**
	 * 读取特定设备
	 * 
	 * @param did
	 * @return Cursor
	 * @throws Exception
	 */
	public Cursor loadSpecificDivice(String did) throws Exception
	{
		// encodeString throws NullPointerException for a null did before any query runs. An empty
		// did encodes to "" and matches rows with an empty dev_id1.
		String[ ] args =
		{ DatabaseHelper.encodeString(did) };// 注意设备编号要Base64编码
		// The cursor carries only the first nine columns, up to system_type_num, and the caller
		// must close it.
		try
		{
			// 按dev_id1查询 按id排序 升序
			return db.query("TabCameras", new String[ ]
			{ "_id", "cam_name", "dev_id1", "dev_id2", "dev_id3",
					"view_pwd", "snapshot", "reserv1", "system_type_num" }, " dev_id1 = ?", args, null, null,
					"_id ASC");
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
	}

	/**
	 * 读取tabPara数据库内容
	 * 
	 * @return Cursor
	 * @throws Exception
	 */
	public Cursor tabPara_load() throws Exception
	{
		// Returns a cursor over all TabPara rows, which the caller must close.
		try
		{
			// 查询TabPara全部记录 按id排序 升序
			return db.query("TabPara", new String[ ]
			{ "_id", "pin_code", "reserv1" }, null, null, null, null, "_id ASC");
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
	}

	/**
	 * 读取tabPara数据库总共的行数
	 * 
	 * @return int
	 * @throws Exception
	 */
	public int tabPara_getCount() throws Exception
	{
		Cursor cursor;
		int i = 0;
		try
		{
			// Uses the same counting pattern as getCount, applied to TabPara.
			cursor = db.query("TabPara", new String[ ]
			{ "_id", "pin_code", "reserv1" }, null, null, null, null, null);
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
		if (cursor != null)
		{
			i = cursor.getCount();
			cursor.close();
			cursor = null;
		}
		return i;
	}

	/**
	 * 更新TabPara一条数据
	 * 
	 * @param context
	 *        Context
	 * @param table
	 *        String
	 * @param contentvalues
	 *        ContentValues
	 * @param id
	 *        int
	 * @return long
	 * @throws Exception
	 */
	public static long tabPara_update(Context context, String table, ContentValues contentvalues, int id) throws Exception
	{
		long l = 0;
		SQLiteDatabase sqlitedatabase = null;
		try
		{
			// Works like the static update: it opens its own connection, matches _id in the given
			// table and returns the affected-row count.
			sqlitedatabase = (new Helper(context)).getWritableDatabase();
			l = sqlitedatabase.update(table, contentvalues, " _id = ?", new String[ ]
			{ String.valueOf(id) });
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
		finally
		{
			if (sqlitedatabase != null)
			{
				sqlitedatabase.close();
				sqlitedatabase = null;
			}
		}
		return l;
	}

	/**
	 * 关闭数据库
	 */
	public void close()
	{
		// Closes only the instance connection, because the static methods manage their own.
		if (db != null)
		{
			db.close();
		}
	}

	/**
	 * 查询一条数据
	 * 
	 * @param id
	 *        int
	 * @return Cursor
	 * @throws Exception
	 */
	public Cursor query(int id) throws Exception
	{
		try
		{
			// SELECT ... FROM TabCameras WHERE _id = id 按id排序 升序
			String[ ] args =
			{ String.valueOf(id) };
			// Because _id is unique, the cursor holds zero or one row, with only the first six
			// columns projected.
			return db.query("TabCameras", new String[ ]
			{ "_id", "cam_name", "dev_id1", "dev_id2", "dev_id3",
					"view_pwd" }, " _id = ?", args, null, null,
					"_id ASC");
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
	}

	/**
	 * 按名称查询数据
	 * 
	 * @param camName
	 *        String
	 * @return Cursor
	 * @throws Exception
	 */
	public Cursor query(String camName) throws Exception
	{
		try
		{
			// SELECT ... FROM TabCameras WHERE cam_name = camName 按id排序 升序
			String[ ] args =
			{ camName };
			// cam_name is not unique, so the cursor may hold several rows ordered by _id. The
			// caller closes it.
			return db.query("TabCameras", new String[ ]
			{ "_id", "cam_name" },
					" cam_name = ?", args, null, null, "_id ASC");
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
	}

	/**
	 * 返回系统名
	 * 
	 * @param did
	 *        String
	 * @return String
	 * @throws Exception
	 */
	public String querySystemName(String did) throws Exception
	{
		try
		{
			// Returns null when no row has the encoded did in dev_id1.
			return queryFirstColumnItemByDid(did, "cam_name");
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
	}

	/**
	 * 根据Did查询某一行的某个字段的值
	 * 
	 * @param did
	 * @param columnName
	 * @return
	 * @throws Exception
	 */
	private String queryFirstColumnItemByDid(String did, String columnName) throws Exception
	{
		try
		{
			String firstColumnItem = null;
			// SELECT columnName FROM TabCameras WHERE dev_id1 = did 按id排序 升序
			String[ ] args =
			{ DatabaseHelper.encodeString(did) };// 注意设备编号要Base64编码
			// Several rows may share a dev_id1. Ordering by _id makes the row with the lowest _id
			// the one that is read.
			Cursor cursor = db.query("TabCameras", new String[ ]
			{ columnName }, " dev_id1 = ?", args, null, null,
					"_id ASC");
			try
			{
				// moveToFirst returns false on an empty result, which leaves firstColumnItem null.
				if (cursor.moveToFirst())
				{
					// getString returns numeric columns as text, so the callers below parse the
					// value back with Float.valueOf or Integer.valueOf.
					firstColumnItem = new String(cursor.getString(0));
				}
			}
			finally
			{
				// The cursor is closed even when reading the column throws.
				cursor.close();
			}
			return firstColumnItem;
		}
		catch (Exception exception1)
		{
			throw exception1;
		}
	}

	/**
	 * 返回wakeup_pattern
	 * 
	 * @param did
	 * @return
	 */
	public String queryWakeupPattern(String did)
	{
		String pattern = null;
		try
		{
			// Any exception is swallowed, so a missing device and a read error both give null.
			pattern = queryFirstColumnItemByDid(did, "wakeup_pattern");
		}
		catch (Exception ex)
		{
		}
		return pattern;
	}

	/**
	 * 返回对讲音量
	 * 
	 * @param did
	 * @return
	 */
	public float queryIntercomAmp(String did)
	{
		// The value 2.0 matches the column default in the schema and the upgrade. It is kept when
		// no row matches, because Float.valueOf throws on the null result and the catch ignores
		// the error.
		float amp = 2.0f;
		try
		{
			amp = Float.valueOf(queryFirstColumnItemByDid(did, "intercom_amp"));
		}
		catch (Exception ex)
		{
		}
		return amp;
	}

	/**
	 * 返回talking_volume_switch
	 * 
	 * @param did
	 * @return
	 */
	public boolean queryTalkingVolumeSwitch(String did)
	{
		boolean switchValue = true;
		try
		{
			// Any nonzero stored value means on, and the default true mirrors the column default
			// of 1. Example: a stored 0 gives false, while a stored 1 or 2 gives true.
			switchValue = Integer.valueOf(queryFirstColumnItemByDid(did, "talking_volume_switch")) == 0 ? false : true;
		}
		catch (Exception ex)
		{
		}
		return switchValue;
	}

	/**
	 * 返回door_chime_unlock_index
	 * 
	 * @param did
	 * @return
	 */
	public int queryDoorChimeUnlockIndex(String did)
	{
		// The value -1 mirrors the column default. It is returned when the device is missing or
		// the stored value does not parse as an integer.
		int unlockIndex = -1;
		try
		{
			unlockIndex = Integer.valueOf(queryFirstColumnItemByDid(did, "door_chime_unlock_index"));
		}
		catch (Exception ex)
		{
		}
		return unlockIndex;
	}

	//---------------内嵌类----------------//

	// 数据库帮助类
	static class Helper extends SQLiteOpenHelper
	{
		private static final String DATABASE_NAME = "CameraDB1";
		/**
		 * SQLiteOpenHelper compares this number with the stored version. A higher value makes it
		 * call onUpgrade with the old version, so each increase needs a matching case there.
		 */
		private static final int DATABASE_VERSION = 9;
		protected static final String TAG = "DatabaseHelper";
		private Context context;

		public Helper(Context context)
		{
			// 创建数据库, 数据库名， （默认采用NULL）
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Context 为上下文对象
			this.context = context;
		}

		/*
		 * *创建数据库表
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			try
			{
				// The two tables are created in order. If the first statement throws, the second
				// is skipped and the error is swallowed.
				db.execSQL(DatabaseHelper.sql_create_tabcamera);
				db.execSQL(DatabaseHelper.sql_create_tabpara);
			}
			catch (Exception exception1)
			{
				return;
			}
			return;
		}

		/*
		 * *升级数据库
		 */
		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
		{
			if (newVersion > oldVersion)
			{
				// The ALTER statements run in one transaction, which is committed only if
				// setTransactionSuccessful is called before endTransaction.
				sqLiteDatabase.beginTransaction();
				boolean transactionSuccessful = true;
				// 不要break, 以便实现版本的逐级升级
				switch (oldVersion)
				{
					// Example: with oldVersion 6, execution enters at case 6 and runs on through
					// cases 7 and 8. That adds intercom_amp, talking_volume_switch and
					// door_chime_unlock_index, reaching the version 9 columns.
					case 4:
						// 下面是v5版本特有的操作
						sqLiteDatabase.execSQL("ALTER TABLE TabCameras ADD COLUMN system_type_num INTEGER");
					case 5:
						// 下面是v6版本特有的操作
						sqLiteDatabase.execSQL("ALTER TABLE TabCameras ADD COLUMN wakeup_pattern VARCHAR");
					case 6:
						// 下面是v7版本特有的操作
						sqLiteDatabase.execSQL("ALTER TABLE TabCameras ADD COLUMN intercom_amp REAL DEFAULT 2.0");
					case 7:
						// 下面是v8版本特有的操作
						sqLiteDatabase
								.execSQL("ALTER TABLE TabCameras ADD COLUMN talking_volume_switch NUMERIC DEFAULT 1");
					case 8:
						// 下面是v9版本特有的操作
						sqLiteDatabase
								.execSQL("ALTER TABLE TabCameras ADD COLUMN door_chime_unlock_index NUMERIC DEFAULT -1");
						break;
					// Old versions outside 4 to 8 have no migration step. The flag becomes false,
					// no ALTER runs, and endTransaction ends without committing.
					default:
						transactionSuccessful = false;
						break;
				}
				if (transactionSuccessful)
				{
					sqLiteDatabase.setTransactionSuccessful();
				}
				sqLiteDatabase.endTransaction();
			}
			else
			{
				// 版本号没有升高时， 直接创建数据库表
				onCreate(sqLiteDatabase);
			}
		}
	}

	/**
	 * 辅助函数，Base64编码后再反转字符串
	 * 
	 * @param string
	 *        String
	 * @return String
	 */
	public static String encodeString(String string)
	{
		// A null string throws NullPointerException here, and an empty one returns "" without
		// encoding. getBytes uses the platform default charset, which decodeString must share for
		// a round trip.
		if (string.length() == 0) return "";
		byte[ ] byte1 = string.getBytes();
		string = Base64.base64Encode(byte1);

		StringBuffer sb = new StringBuffer(string);
		// Reversal is the last step, so decodeString must reverse first. Example: if Base64 gives
		// ABCD, the stored text is DCBA.
		string = sb.reverse().toString();
		return string;
	}

	/**
	 * 辅助函数，反转字符串后再Base64解码
	 * 
	 * @param string
	 *        String
	 * @return String
	 */
	public static String decodeString(String string)
	{
		// Unlike encodeString, this accepts null and maps it to "".
		if (string == null || string.length() == 0) return "";
		StringBuffer sb = new StringBuffer(string);
		sb = sb.reverse();
		byte[ ] prt = sb.toString().getBytes();
		prt = Base64.base64Decode(prt, 0, prt.length);
		string = new String(prt);
		return string;
	}

	/**
	 * The statement already includes the columns that onUpgrade adds, with the same defaults. A
	 * fresh install therefore has every column that loadAll and the did lookups read.
	 */
	public static String sql_create_tabcamera =
			"CREATE TABLE TabCameras(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "cam_name\tVARCHAR(30) NULL, " + "dev_id1\tVARCHAR(30) NULL, " +
					"dev_id2\tVARCHAR(10) NULL, " + "dev_id3  \tVARCHAR(10) NULL, " + "view_pwd \tVARCHAR(30) NULL, "
					+ "dev_id\t\tVARCHAR(30) NULL, " + "snapshot\tBLOB, " + "reserv1\tVARCHAR(30) NULL, "
					+ "reserv2 \tVARCHAR(50) NULL, " + "reserv3 \tNUMERIC DEFAULT 0," + "reserv4 \tNUMERIC DEFAULT 0,"
					+ "system_type_num INTEGER, " + "wakeup_pattern\tVARCHAR(30) NULL,"
					+ "intercom_amp REAL DEFAULT 2.0 ," + "talking_volume_switch \tNUMERIC DEFAULT 1,"
					+ "door_chime_unlock_index \tNUMERIC DEFAULT -1"
					+ ");";

	/**
	 * Adds one row with an empty cam_name. The other columns are NULL or take their defaults, and
	 * _id is assigned automatically.
	 */
	public static String sql_insert_tabcamera_emptyrec = "insert into TabCameras(cam_name) values('');";

	/**
	 * IF EXISTS lets the drop run without error when the table is absent.
	 */
	public static String sql_drop_tabcamera = "drop table if EXISTS TabCameras;";

	/**
	 * TabPara uses the same autoincrement key and reserve columns as TabCameras, with pin_code as
	 * its only other named value.
	 */
	public static String sql_create_tabpara = "CREATE TABLE TabPara(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "pin_code\tVARCHAR(30) NULL, "
			+ "reserv1\tVARCHAR(30) NULL, " + "reserv2 \tVARCHAR(50) NULL, " + "reserv3 \tNUMERIC DEFAULT 0,"
			+ "reserv4 \tNUMERIC DEFAULT 0);";

	public static String sql_insert_tabpara_emptyrec = "insert into TabPara(pin_code) values('');";

	/**
	 * As with the TabCameras drop, IF EXISTS makes this harmless when TabPara does not exist.
	 */
	public static String sql_drop_tabpara = "drop table if EXISTS TabPara;";

}
