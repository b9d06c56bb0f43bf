/*
 * Stores category rows (AgeEntity) in the local age table and reads them back through the shared
 * DatabaseManager. queryCategories maps each row to an AgeEntity, highest orders value first.
 * clearAll empties the table, and saveCategories appends a list in one transaction. Each method
 * opens the database through the manager and releases it with manager.close().
 */
package com.drabedex.android.songsEnglish.proguard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.erge.domain.AgeEntity;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao {
    private AppDatabaseHelper dbHelper = null;

    public CategoryDao(Context context) {
        this.dbHelper = AppDatabaseHelper.getInstance(context);
    }

    /**
     * params is a raw SQL condition placed after "where". An empty string selects every row, and
     * null throws before the query runs because equals is called on it. Example: "catid = 5" gives
     * select * from <table> where catid = 5 order by orders desc.
     */
    public List<AgeEntity> queryCategories(String params) {
        DatabaseManager manager = DatabaseManager.getInstance(this.dbHelper);
        List<AgeEntity> categories = new ArrayList<>();
        SQLiteDatabase db = manager.openReadableDatabase();
        String sql = "select * from " + AppDatabaseHelper.tableAge + (params.equals("") ? "" : " where " + params) + " order by orders desc";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                AgeEntity category = new AgeEntity();
                String ads = cursor.getString(cursor.getColumnIndex("ads"));
                int catid = cursor.getInt(cursor.getColumnIndex("catid"));
                String catname = cursor.getString(cursor.getColumnIndex("catname"));
                String catpic = cursor.getString(cursor.getColumnIndex("catpic"));
                String introduction = cursor.getString(cursor.getColumnIndex("introduction"));
                int orders = cursor.getInt(cursor.getColumnIndex("orders"));
                int state = cursor.getInt(cursor.getColumnIndex("states"));
                category.setAds(ads);
                category.setCatid(catid);
                category.setCatname(catname);
                category.setCatpic(catpic);
                category.setIntroduction(introduction);
                category.setOrders(orders);
                category.setStates(state);
                categories.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure while reading, the rows mapped so far are returned instead of an
            // error. The finally block still closes the cursor and the database.
            return categories;
        }finally {
            // cursor is still null if rawQuery itself threw, so it is checked before closing.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            if(db != null){
                manager.close();
            }
        }
        return categories;
    }

    public void clearAll() {
        DatabaseManager manager = DatabaseManager.getInstance(this.dbHelper);
        SQLiteDatabase db = manager.openWritableDatabase();
        // A null where clause and null args delete every row in the table.
        db.delete(AppDatabaseHelper.tableAge, null, null);
        manager.close();
    }

    public void saveCategories(List<AgeEntity> categories) {
        DatabaseManager manager = DatabaseManager.getInstance(this.dbHelper);
        SQLiteDatabase db = manager.openWritableDatabase();
        try {
            // A null or empty list does nothing besides opening and closing the database.
            if (categories != null && !categories.isEmpty()) {
                // One transaction wraps all inserts, so they are committed together at
                // setTransactionSuccessful and endTransaction.
                db.beginTransaction();
                for (int i = 0; i < categories.size(); i++) {
                    AgeEntity category = categories.get(i);
                    ContentValues values = new ContentValues();
                    values.put("ads", category.getAds());
                    values.put("catname", category.getCatname());
                    values.put("catpic", category.getCatpic());
                    values.put("introduction", category.getIntroduction());
                    values.put("catid", Integer.valueOf(category.getCatid()));
                    values.put("orders", Integer.valueOf(category.getOrders()));
                    values.put("states", Integer.valueOf(category.getStates()));
                    // insert adds a new row each time. Rows already in the table are not matched
                    // or replaced here.
                    db.insert(AppDatabaseHelper.tableAge, null, values);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(db != null){
                manager.close();
            }
        }
    }
}
