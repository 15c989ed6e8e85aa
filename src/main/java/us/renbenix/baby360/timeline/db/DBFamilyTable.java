/*
 * Writes family members, as a user id and a role, to the family table through the shared
 * SandBoxSql helper. Both write methods catch and print any exception, including the
 * IllegalStateException raised when the database cannot be opened.
 */
package us.renbenix.baby360.timeline.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import us.renbenix.baby360.album.model.BabyMember;

public class DBFamilyTable {
    private static final String TABLE_NAME = "family";
    private SandBoxSql mSQLOpenHelper;

    public DBFamilyTable(SandBoxSql helper) {
        mSQLOpenHelper = helper;
    }

    public void insert(BabyMember babyMember) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }

            ContentValues values = babyMemberToValues(babyMember);
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateRole(String userId, String newRole) {
        try {
            SQLiteDatabase db = mSQLOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of " + SandBoxConstants.SAND_B0X_DB_PATH);
            }

            BabyMember babyMember = new BabyMember();
            babyMember.userId = userId;
            babyMember.roleName = newRole;
            // A fresh BabyMember is built so the values hold only userId and the new role.
            ContentValues values = babyMemberToValues(babyMember);
            // replace is SQLite insert-or-replace. If a uniqueness constraint matches this userId,
            // the old row is removed and this row takes its place; otherwise a new row is added.
            db.replace(TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only userId and roleName are mapped, to the columns "userId" and "role"; other BabyMember
     * fields are not stored.
     */
    private ContentValues babyMemberToValues(BabyMember babyMember) {
        ContentValues values = new ContentValues();
        values.put("userId", babyMember.userId);
        values.put("role", babyMember.roleName);
        return values;
    }
}
