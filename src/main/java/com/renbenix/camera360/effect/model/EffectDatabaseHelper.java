package com.renbenix.camera360.effect.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The effect catalog database ("effect.db"). UpdateAdapter copies a filled one from the raw
 * resources; the tables are made here when they are missing. EffectResourceManager inserts by
 * position, so the column order below is part of the contract: effect_type is id, the
 * EffectTypeBean fields with locale after type and opTime for optime, and four reserved columns;
 * effect is id, the EffectBean fields with locale after type, and four reserved columns.
 */
public class EffectDatabaseHelper extends SQLiteOpenHelper {

    private static final String CREATE_EFFECT_TYPE = "CREATE TABLE IF NOT EXISTS effect_type ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, type TEXT, locale TEXT, "
            + "name TEXT, tag TEXT, description TEXT, icon TEXT, opTime INTEGER, isNew INTEGER, "
            + "reserveInt1 INTEGER, reserveInt2 INTEGER, reserveStr1 TEXT, reserveStr2 TEXT)";

    private static final String CREATE_EFFECT = "CREATE TABLE IF NOT EXISTS effect ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, type TEXT, locale TEXT, "
            + "name TEXT, description TEXT, version INTEGER, requirementStr TEXT, icon TEXT, "
            + "realRender INTEGER, preCmdStr TEXT, gpuCmdStr TEXT, cpuCmd TEXT, textureStr TEXT, "
            + "typeKey TEXT, idxInType INTEGER, packKey TEXT, idxInPack INTEGER, "
            + "installation INTEGER, installTime INTEGER, isNew INTEGER, paramStr TEXT, "
            + "reserveInt1 INTEGER, reserveInt2 INTEGER, reserveStr1 TEXT, reserveStr2 TEXT)";

    public EffectDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EFFECT_TYPE);
        db.execSQL(CREATE_EFFECT);
    }

    /** No earlier layout is known to differ; only missing tables are made. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
