/*
 * Opens feedback.db through SQLiteOpenHelper and, on first creation, builds one feedback table
 * from the column names in Camera360FeedbackDatabaseField. onUpgrade has an empty body, so raising
 * DATABASE_VERSION leaves existing tables as they are.
 */
package us.renbenix.baby360.feedback;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.renbenix.lib.log.GLogger;

/**
 * 反馈数据库的帮助类
 */
public class Camera360FeedbackDataseHelper extends SQLiteOpenHelper {
    /**
     * 数据库名字
     */
    public static final String DATABASE_NAME = "feedback.db";
    /**
     * 数据库版本号
     */
    public static final int DATABASE_VERSION = 5;
    private static final String TAG = "test";


    /**
     * 默认数据库的版本依赖于{@link #DATABASE_VERSION}
     *
     * @param context
     */
    public Camera360FeedbackDataseHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Camera360FeedbackDataseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet.
        createFeedbackTable(db);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 删除并重新创建反馈表格<br>
     * <p/>
     *
     * @param db
     */
    private void createFeedbackTable(SQLiteDatabase db) {
        final StringBuilder sqlStringBuilder = new StringBuilder();
        // Dropping first means any existing feedback table is replaced, and its rows are lost.
        db.execSQL("DROP TABLE IF EXISTS feedback");
        sqlStringBuilder.append("CREATE TABLE ");
        sqlStringBuilder.append("IF NOT EXISTS ");
        sqlStringBuilder.append("feedback ");
        sqlStringBuilder.append("(");
        // Infrastructure, 必须先创建_id
        sqlStringBuilder.append(BaseColumns._ID);
        // In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so an id is assigned when an
        // insert leaves _id out.
        sqlStringBuilder.append(" INTEGER PRIMARY KEY,");

        sqlStringBuilder.append(Camera360FeedbackDatabaseField.MESSAGE);
        // SQLite does not enforce VARCHAR lengths, so 700 and 100 are declarations only.
        sqlStringBuilder.append(" VARCHAR(700),");

        // text
        sqlStringBuilder.append(Camera360FeedbackDatabaseField.NAME);
        sqlStringBuilder.append(" VARCHAR(100),");

        sqlStringBuilder.append(Camera360FeedbackDatabaseField.TIME);
        sqlStringBuilder.append(" INTEGER,");

        sqlStringBuilder.append(Camera360FeedbackDatabaseField.STATUS);
        // Rows inserted without a status get 0.
        sqlStringBuilder.append(" INTEGER DEFAULT '0'");
        sqlStringBuilder.append(");");
        // The finished statement reads: CREATE TABLE IF NOT EXISTS feedback (_id INTEGER PRIMARY
        // KEY,message VARCHAR(700),name VARCHAR(100),time INTEGER,status INTEGER DEFAULT '0');
        String msg = sqlStringBuilder.toString();
        GLogger.i(TAG, msg+"");
        db.execSQL(msg);
    }


}
