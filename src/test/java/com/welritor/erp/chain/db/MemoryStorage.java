/*
 * Replaces MessagesStorage's private static "Instance" field by reflection with an anonymous
 * subclass whose open helper is built with two null arguments instead of the database name.
 * uninstall puts null back. Every install should be followed by uninstall, or the substitute stays
 * the singleton for later code.
 */
package com.welritor.erp.chain.db;

import android.content.Context;

import com.welritor.erp.chain.db.dao.AppDaoMaster;

import java.lang.reflect.Field;

/**
 * Makes MessagesStorage.getInstance() a storage on a fresh in-memory database.
 */
public final class MemoryStorage {

    public static MessagesStorage install() throws Exception {
        MessagesStorage storage = new MessagesStorage() {
            @Override
            protected String getDBNameCache() {
                return "memory";
            }

            @Override
            protected AppDaoMaster.AppOpenHelper onInitOpenHelper(Context ctx, String dbName) {
                return new AppDaoMaster.AppOpenHelper(ctx, null, null);
            }
        };
        // The lookup is by field name, and it throws NoSuchFieldException if MessagesStorage names
        // its singleton differently.
        Field instance = MessagesStorage.class.getDeclaredField("Instance");
        instance.setAccessible(true);
        instance.set(null, storage);
        return storage;
    }

    /** Drops the in-memory storage, so that the next getInstance() opens the app's own database again. */
    public static void uninstall() throws Exception {
        Field instance = MessagesStorage.class.getDeclaredField("Instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
