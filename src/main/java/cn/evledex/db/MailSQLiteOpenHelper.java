package cn.evledex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.evledex.mygreendao.DaoMaster;

/**
 * 文件夹数据库;升级时丢弃旧表重建(文件夹会从服务器重新获取)
 */
public class MailSQLiteOpenHelper extends DaoMaster.OpenHelper {

	public MailSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The true flag makes each drop ignore a missing table. Every version change discards all
		// stored folders.
		DaoMaster.dropAllTables(db, true);
		onCreate(db);
	}
}
