/*
 * Opens a DatabaseHelper on the Robolectric application, reads the table names from sqlite_master
 * and checks that each name the app expects is present.
 */
package com.ralmevex.android.util;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** A fresh install creates every table the app reads, the full-text ones included. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void freshDatabaseHasAllTables() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        Set<String> tables = new HashSet<String>();
        // Names are lowercased, so the check does not depend on the case used in CREATE TABLE; the
        // type filter leaves out views and indexes.
        Cursor cursor = db.rawQuery("SELECT lower(name) FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        // The cursor and the helper are closed before any assertion, so a failing check does not
        // leave the database open.
        helper.close();

        for (String table : Arrays.asList("entitylabel", "user", "complaint", "complaintlineitem", "complaintactivity",
                "complaintworkflow", "complaintstatus", "complaintattachment", "complaintschedule", "punchattendance",
                "worklocation", "eventreminder", "message", "dependentlist", "locationstore", "location", "complaintasset", "leave",
                "datasources", "custommodel", "attachments", "productimage", "policymodel", "hppartdetails", "invoice",
                "invoiceitem", "invoicepayment", "invoicecomplaint", "advleave", "advleavemaster", "advrestrictedleave",
                "advleavelog", "advleavehistory", "advcompofflog", "virtualassistancelevel", "virtualassistant",
                "product_master", "customer451")) {
            // The message lists every table found, so a failure shows what exists beside the
            // missing name.
            assertTrue(table + " missing from " + tables, tables.contains(table));
        }
    }
}
