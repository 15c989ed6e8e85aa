/*
 * Stores a baby's family members in the baby_member table of the sandbox database and reads them
 * back joined with baby_info. insert works as an upsert keyed on babyId plus userId: for each
 * member, hasInTable decides between updateMember and a plain insert. queryBabyFamilyById joins
 * the current app user's baby_info row with every member row for that baby and returns one
 * BabyFamily holding the member list. Failures are passed to Statistics.onThrowable and swallowed,
 * so callers see 0, false or null rather than an exception.
 */
package us.renbenix.baby360.timeline.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renbenix.album.common.PGLog;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.baby360.Baby360;
import us.renbenix.baby360.album.model.BabyFamily;
import us.renbenix.baby360.album.model.BabyMember;
import us.renbenix.baby360.login.model.User;
import us.renbenix.baby360.utils.Statistics;

public class DBBabyFamilyTable {

    private static final String BABY_MEMBER_TABLE_NAME = "baby_member";


    /**
     * Every method asks this helper for a database on each call, and nothing is cached here.
     */
    private SandBoxSql mSqlOpenHelper;

    public DBBabyFamilyTable(SandBoxSql openHelper) {
        this.mSqlOpenHelper = openHelper;
    }


    /**
     * Always returns 0, whether members were written, skipped or failed, so the value tells the
     * caller nothing. A null or empty relation list writes nothing. There is no transaction: if
     * the loop throws partway, the members already written stay and the rest are skipped.
     */
    public long insert(BabyFamily info) {
        try {
            SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            List<BabyMember> babyRelations = info.getBabyRelation();
            if(babyRelations != null && babyRelations.size() > 0) {
                int size = babyRelations.size();
                for(int i=0; i<size; i++) {
                    ContentValues values;
                    BabyMember babyMember = babyRelations.get(i);
                    // These values are used only on the insert path, because updateMember builds
                    // its own from the same inputs.
                    values = getContentValues(info.babyId, babyMember);
                    if(hasInTable(info.babyId, babyMember)) {
                        updateMember(info.babyId, babyMember);
                    } else {
                        db.insert(BABY_MEMBER_TABLE_NAME, null, values);
                    }
                }

            }
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }

        return 0;
    }

    /**
     * Returns true only when a row matches. A query error is reported and yields false, which
     * makes insert attempt a fresh insert for that member.
     */
    private boolean hasInTable(String babyId, BabyMember member) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            String sql = "SELECT * FROM " + BABY_MEMBER_TABLE_NAME + "  WHERE babyId=? AND userId=?";
            cursor = db.rawQuery(sql, new String[] {babyId,member.userId});
            if(cursor.moveToFirst()) {
                return true;
            }

        } catch (Exception e) {
            Statistics.onThrowable(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * A null member does nothing. raw is the number of rows changed. If no row matches, raw is 0
     * and no row is inserted.
     */
    public void updateMember(String babyId, BabyMember member) {
        if (member != null) {
            try {
                SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
                if (db == null) {
                    throw new IllegalStateException("Couldn't open database of "
                            + SandBoxConstants.SAND_B0X_DB_PATH);
                }
                ContentValues values = getContentValues(babyId, member);
                long raw = db.update(BABY_MEMBER_TABLE_NAME, values, "babyId=? AND userId=?", new String[] {
                        babyId, member.userId
                });
                PGLog.i("DBBabyFamilyTable","babyId:"+babyId+"----- userId:"+member.userId+" update raw :"+raw);
            } catch (Exception e) {
                Statistics.onThrowable(e);
            }
        }

    }

    /**
     * Removes every member row for the baby, whatever its userId, and leaves the baby_info row in
     * place.
     */
    public void deleteByBabyId(String id) {
        try {
            SQLiteDatabase db = mSqlOpenHelper.getWriteSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            db.delete(BABY_MEMBER_TABLE_NAME, "babyId=?", new String[] {
                    id
            });
        } catch (Exception e) {
            Statistics.onThrowable(e);
        }
    }

    /**
     * Returns null when the app user is not valid, when the join finds no row, or on any error.
     * The join needs at least one member row, so a baby with no members also yields null.
     */
    public synchronized BabyFamily queryBabyFamilyById(String babyId) {
        BabyFamily info = null;
        User user = Baby360.getAppUser();
        if(!user.isValidate())
            return null;
        String userId = user.getInfo().userId;
        Cursor cursor = null;
        List<BabyMember> babyRelations = new ArrayList<BabyMember>();
        try {
            SQLiteDatabase db = mSqlOpenHelper.getReadSQLDB();
            if (db == null) {
                throw new IllegalStateException("Couldn't open database of "
                        + SandBoxConstants.SAND_B0X_DB_PATH);
            }
            // In this comma join the b columns repeat on every row. The b.userId filter restricts
            // the baby to the current user's copy, while members of every user are returned.
            String sql = "SELECT b.babyId,b.babyName,b.gender,b.avatar,b.authCode,b.picCount,b.expecteDate,b.birthDay " +
                    ",m.* FROM baby_info b," + BABY_MEMBER_TABLE_NAME + " m" + " WHERE b.babyId=? AND m.babyId=? AND b.userId=?";

            PGLog.i("DBBabyFamilyTable","sql:"+sql);
            cursor = db.rawQuery(sql,
                    new String[]{babyId,babyId,userId});

            // the first row also carries the baby's own columns
            if (cursor.moveToNext()) {
                info = cursorToBabyFamily(cursor);
                // b.avatar is read by position, since m.avatar shares its name
                info.avatar = cursor.getString(3);
                BabyMember babyMember = cursorToBabyMember(cursor);
                babyRelations.add(babyMember);
            }

            // Later rows add only their member columns. For example, three member rows give one
            // BabyFamily with three members.
            while(cursor.moveToNext()){
                BabyMember babyMember = cursorToBabyMember(cursor);
                babyRelations.add(babyMember);
            }
            if(info != null)
                info.setBabyRelation(babyRelations);

        } catch (Exception e) {
            Statistics.onThrowable(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * babyId comes from the argument rather than the member. Both insert and updateMember write
     * rows through this mapping.
     */
    private ContentValues getContentValues(String babyId,BabyMember member) {
        ContentValues values = new ContentValues();
        values.put("userId", member.userId);
        values.put("userName",member.userName);
        values.put("email",member.email);
        values.put("mobile",member.mobile);
        values.put("avatar",member.avatar);
        values.put("roleName",member.roleName);
        values.put("babyId", babyId);
        values.put("isBinding",member.isBinding());
        values.put("visitCount",member.visitCount);
        values.put("visitTime",member.visitTime);
        return values;
    }

    private BabyFamily cursorToBabyFamily(Cursor cursor) {
        BabyFamily info = new BabyFamily();
        info.babyId = cursor.getString(cursor.getColumnIndex("babyId"));
        info.babyName = cursor.getString(cursor.getColumnIndex("babyName"));
        info.gender = cursor.getInt(cursor.getColumnIndex("gender"));
        info.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        info.authCode = cursor.getString(cursor.getColumnIndex("authCode"));
        info.picCount = cursor.getInt(cursor.getColumnIndex("picCount"));
        info.expecteDate = cursor.getString(cursor.getColumnIndex("expecteDate"));
        info.setBirthDay(cursor.getString(cursor.getColumnIndex("birthDay")));

        return info;

    }

    /**
     * isBinding is read back as a string and handed to setIsBinding, while it is written from
     * member.isBinding(). The conversion between the two forms lives in BabyMember.
     */
    private BabyMember cursorToBabyMember(Cursor cursor) {
        BabyMember member = new BabyMember();
        member.userId = cursor.getString(cursor.getColumnIndex("userId"));
        member.userName = cursor.getString(cursor.getColumnIndex("userName"));
        member.email = cursor.getString(cursor.getColumnIndex("email"));
        member.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
        member.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        member.roleName = cursor.getString(cursor.getColumnIndex("roleName"));
        member.setIsBinding(cursor.getString(cursor.getColumnIndex("isBinding")));
        member.visitCount = cursor.getInt(cursor.getColumnIndex("visitCount"));
        member.visitTime = cursor.getLong(cursor.getColumnIndex("visitTime"));
        return member;
    }
}
