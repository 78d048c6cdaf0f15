/*
 * Static helpers that each open one of three local stores (products, counters or settings), run a
 * single query or update, then close the store and return plain Java values. Every method first
 * compares open() with DB_OPEN_SUCCESSFUL. When the open fails, it returns an empty list, false,
 * -1 or a fallback string, or for the setter does nothing. Cursors are walked from moveToFirst()
 * through moveToNext() and closed before their store is closed, so callers never receive a cursor
 * or an open database. No state is kept between calls, because each call builds its own database
 * object.
 */
package com.fendetro.clubcontrol.common.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.common.data.Product;
import com.fendetro.clubcontrol.common.database.CountersDatabase;
import com.fendetro.clubcontrol.common.database.ProductsDatabase;
import com.fendetro.clubcontrol.common.database.SettingsDatabase;

import java.util.ArrayList;

 public class DBUtils {
    private static String TAG = "DBUtils";

    /**
     * Builds one Product per row of the products cursor. Matching Util's Product(name, price, id)
     * usage, column 2 is the name, column 3 the price and column 1 the id. Returns an empty list
     * when the store fails to open or the cursor is null.
     */
    public static ArrayList<Product> getProducts(Context context) {
        ArrayList<Product> productArrayList = new ArrayList<Product>();

        ProductsDatabase productsDatabase = new ProductsDatabase(context);
        if (productsDatabase.open() == ProductsDatabase.DB_OPEN_SUCCESSFUL) {
            Cursor cursor = productsDatabase.getProducts();
            if (cursor == null) {
                Log.e(TAG, "No products");
            } else {
                Log.d(TAG, "productArrayList sixe cursor size: " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        // The cursor gives these values back as strings and they are parsed here,
                        // so a non-numeric price or id throws NumberFormatException out of the
                        // method.
                        productArrayList.add(new Product(cursor.getString(2), Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(1))));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            productsDatabase.close();
        }
        return productArrayList;
    }

    /**
     * Returns false both when the counters store cannot be opened and when it holds no counters,
     * so callers cannot tell these two cases apart.
     */
    public static boolean isThereAnyCounter(Context context) {
        CountersDatabase countersDatabase = new CountersDatabase(context);
        if (countersDatabase.open() == CountersDatabase.DB_OPEN_SUCCESSFUL) {
            boolean isThereAnyCounter = countersDatabase.isThereAnyCounter(context);
            countersDatabase.close();
            return isThereAnyCounter;
        }
        return false;
    }

    /**
     * Same shape as the counter check: false covers both an open failure and an empty products
     * store.
     */
    public static boolean isThereAnyProduct(Context context) {
        ProductsDatabase productsDatabase = new ProductsDatabase(context);
        if (productsDatabase.open() == ProductsDatabase.DB_OPEN_SUCCESSFUL) {
            boolean isThereAnyCounter = productsDatabase.isThereAnyProduct(context);
            productsDatabase.close();
            return isThereAnyCounter;
        }
        return false;
    }
    /**
     * If the open fails, the write is dropped and the caller gets no signal.
     */
    public static void setSetting(Context context, String key, String value) {
        SettingsDatabase settingsDatabase = new SettingsDatabase(context);
        if (settingsDatabase.open() == SettingsDatabase.DB_OPEN_SUCCESSFUL) {
            settingsDatabase.updateSetting(context, key, value);
            settingsDatabase.close();
        }
    }
    /**
     * Returns defaultValue itself only when the store fails to open; otherwise the store's
     * getSettingValue, given the same default, decides what a missing key yields.
     */
    public static String getSetting(Context context, String key, @NonNull String defaultValue) {
        SettingsDatabase settingsDatabase = new SettingsDatabase(context);
        if (settingsDatabase.open() == SettingsDatabase.DB_OPEN_SUCCESSFUL) {
            String settingRetrieved = settingsDatabase.getSettingValue(key, defaultValue);
            settingsDatabase.close();
            return settingRetrieved;
        }
        return defaultValue;
    }

    /**
     * Builds the list for a counter picker: an optional prompt entry, then the "any counter"
     * entry, then each counter name from column 2. The "any counter" entry is added only when the
     * store opens and returns a non-null cursor, so on failure the list holds at most the prompt.
     * Example: with the prompt and counters A and B, the result is [prompt, any, A, B].
     */
    public static ArrayList<String> getCounters(Context context, boolean shouldPutSelectCounter) {
        ArrayList arrayList = new ArrayList();
        if(shouldPutSelectCounter)
        {
            arrayList.add(context.getResources().getString(R.string.select_cpunter));
        }
        CountersDatabase countersDatabase = new CountersDatabase(context);
        if (countersDatabase.open() == CountersDatabase.DB_OPEN_SUCCESSFUL) {
            Cursor cursor = countersDatabase.getCounters();
            if (cursor == null) {
                // The store is closed before the early return so a null cursor does not leave it
                // open.
                countersDatabase.close();
                return arrayList;
            } else {
                arrayList.add(context.getString(R.string.to_any_counter));
                if (cursor.moveToFirst()) {
                    do {
                        arrayList.add(cursor.getString(2));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                countersDatabase.close();
            }
        }
        return arrayList;
    }

    /**
     * Does the same read as the picker variant but returns only the counter names from column 2,
     * with no prompt or "any counter" entry. The list is empty on an open failure or a null
     * cursor.
     */
    public static ArrayList<String> getCounters(Context context) {
        ArrayList<String> arrayList = new ArrayList<String>();
        CountersDatabase countersDatabase = new CountersDatabase(context);
        if (countersDatabase.open() == CountersDatabase.DB_OPEN_SUCCESSFUL) {
            Cursor cursor = countersDatabase.getCounters();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        arrayList.add(cursor.getString(2));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            countersDatabase.close();
        }
        return arrayList;
    }

    /**
     * Looks up the id for a counter name and returns -1 when the store fails to open, the cursor
     * is null or no row matches. If several rows come back, the loop keeps overwriting, so the id
     * from the last row is returned.
     */
    public static int getCounterID(Context context, String counterName) {
        CountersDatabase countersDatabase = new CountersDatabase(context);
        if (countersDatabase.open() == CountersDatabase.DB_OPEN_SUCCESSFUL) {
            Cursor cursor = countersDatabase.getCounterId(counterName);
            if (cursor == null) {
                countersDatabase.close();
                return -1;
            } else {
                int counterId = -1;
                if (cursor.getColumnCount()>=2) {
                    throw new RuntimeException("Too manby results");
                }
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 holds the id as text; a non-numeric value throws
                        // NumberFormatException.
                        counterId = Integer.parseInt(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                countersDatabase.close();
                return counterId;
            }
        }
        return -1;
    }
    /**
     * Passes counterName to the store's getCounterName lookup and returns column 0 of the last row
     * read. Every miss (open failure, null cursor or no rows) yields the "any counter" string
     * rather than null.
     */
    public static String getCounterName(Context context, String counterName) {
        CountersDatabase countersDatabase = new CountersDatabase(context);
        if (countersDatabase.open() == CountersDatabase.DB_OPEN_SUCCESSFUL) {
            Cursor cursor = countersDatabase.getCounterName(counterName);
            if (cursor == null) {
                countersDatabase.close();
                return context.getString(R.string.to_any_counter);
            } else {
                String counterNameResponse = null;
                if (cursor.getColumnCount()>=2) {
                    throw new RuntimeException("Too manby results");
                }
                if (cursor.moveToFirst()) {
                    do {
                        counterNameResponse = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                countersDatabase.close();
                // Reached when no row was read, so callers get a display string in place of null.
                if(counterNameResponse == null)
                {
                    counterNameResponse = context.getString(R.string.to_any_counter);
                }
                return counterNameResponse;
            }
        }
        return context.getString(R.string.to_any_counter);
    }
}
