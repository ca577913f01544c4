/*
 * Wraps one named SQLite database through SQLiteOpenHelper and exposes insert, update, query and
 * delete built from the SDK's QueryParams and WhereClause. The helper opens the file on the first
 * read or write, and a new file gets the universal link table. Each call asks the helper for the
 * database again, so a call made after close opens it anew.
 */
package com.moengage.core.internal.storage.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.storage.database.contract.DDL_UNIVERSAL_LINK_DATA_POINTS

/**
 * At version 1, onUpgrade does not run on an existing file of the same version.
 */
private const val DATABASE_VERSION = 1

/**
 * The SDK's SQLite database [databaseName] (created with its tables on first use).
 */
class DbAdapter(context: Context, databaseName: String) {

    private val helper = object : SQLiteOpenHelper(context, databaseName, null, DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(DDL_UNIVERSAL_LINK_DATA_POINTS)
        }

        // Existing databases keep their tables as they are.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    /**
     * Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
     */
    fun insert(table: String, contentValues: ContentValues): Long =
        helper.writableDatabase.insert(table, null, contentValues)

    fun update(table: String, contentValues: ContentValues, whereClause: WhereClause?): Int =
        helper.writableDatabase.update(table, contentValues, whereClause?.clause, whereClause?.args)

    /**
     * A null whereClause selects every row. A limit of -1 passes null, meaning no LIMIT, while any
     * other value, for example 10, becomes LIMIT 10.
     */
    fun query(table: String, queryParams: QueryParams): Cursor? = with(queryParams) {
        helper.readableDatabase.query(
            table,
            projection,
            whereClause?.clause,
            whereClause?.args,
            groupBy,
            having,
            orderBy,
            if (limit != -1) limit.toString() else null
        )
    }

    fun delete(table: String, whereClause: WhereClause?): Int =
        helper.writableDatabase.delete(table, whereClause?.clause, whereClause?.args)

    /**
     * The null where clause removes every row of the table.
     */
    fun deleteAll(table: String): Int = delete(table, null)

    fun close() = helper.close()
}
