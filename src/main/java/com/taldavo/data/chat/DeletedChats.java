/*
 * Tracks chat ids the user hid locally, as strings in a set stored under one key of the
 * "NativeStorage" preferences. A single instance is created on the first getInstance call and
 * caches the set it read then. addDeleted and removeDeleted write a fresh copy to preferences and
 * replace the cache with it. isDeleted reads preferences on every call, while getDeletedIds
 * returns only the cached set; AccountStore.clearAccount removes the same key at logout.
 */
package com.taldavo.data.chat;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Singleton managing locally removed chat identifiers persisted in {@link android.content.SharedPreferences}.
 *
 * <p>
 * Removed chat ids are stored as a {@link Set}&lt;String&gt; of stringified ids.
 * </p>
 */
public class DeletedChats {
    private static final String PREF_NAME = "NativeStorage";

    /**
     * Public so AccountStore.clearAccount can remove the same key; sets stored under an older name
     * would no longer be found if this changed.
     */
    public static String deletedConvsKey = "del_convs_key";
    private static DeletedChats instance;
    /**
     * Null when no set was stored before the first getInstance and nothing has been added or
     * removed since.
     */
    private Set<String> deletedIds;

    private DeletedChats(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Read only here and after each add or remove.
        deletedIds = pref.getStringSet(deletedConvsKey, null);
    }

    /** Returns the shared instance, creating it on first use. */
    public static DeletedChats getInstance(Context context) {
        // The first caller's context does the initial read; later contexts only serve the per-call
        // preference access.
        if (instance == null) {
            instance = new DeletedChats(context);
        }
        return instance;
    }

    /**
     * Un-deletes a chat by removing its id from the persisted deleted-set
     * and updating the in-memory cache.
     *
     * @param context context for SharedPreferences access
     * @param chatId chat id to remove from deleted set
     */
    public void removeDeleted(Context context, int chatId) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Without a stored set there is nothing to remove, so neither preferences nor the cache
        // change.
        if (pref.contains(deletedConvsKey)) {
            // Copied because the set returned by getStringSet must not be modified; storing a new
            // instance also makes the change register.
            Set<String> ids = new HashSet<>(pref.getStringSet(deletedConvsKey, new HashSet<>()));
            // Removing an id that is not present leaves the contents as they were but still
            // rewrites the set.
            ids.remove(String.valueOf(chatId));

            SharedPreferences.Editor editor = pref.edit();
            editor.putStringSet(deletedConvsKey, ids);
            editor.apply();

            this.deletedIds = ids;
        }
    }

    /** Hides a chat locally: adds its id to the persisted deleted-set and the in-memory cache. */
    public void addDeleted(Context context, int chatId) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Same copy rule as removeDeleted; the empty default lets the first add create the key.
        Set<String> ids = new HashSet<>(pref.getStringSet(deletedConvsKey, new HashSet<>()));
        // Set semantics make a repeat add harmless, e.g. adding 7 to {"7"} still leaves one entry.
        ids.add(String.valueOf(chatId));
        pref.edit().putStringSet(deletedConvsKey, ids).apply();
        this.deletedIds = ids;
    }

    /**
     * Returns the in-memory set of deleted chat ids.
     *
     * @return set of stringified deleted chat ids, or {@code null}
     */
    public Set<String> getDeletedIds() {
        return deletedIds;
    }

    /**
     * Checks whether a chat id is present in the persisted deleted-set.
     *
     * @param context context for SharedPreferences access
     * @param chatId chat id to check
     * @return true if the chat id has been deleted and persisted
     */
    public boolean isDeleted(Context context, int chatId) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (pref.contains(deletedConvsKey)) {
            Set<String> ids = pref.getStringSet(deletedConvsKey, new HashSet<>());
            // Ids are compared as strings, so chat 7 matches the stored "7".
            return ids.contains(String.valueOf(chatId));
        }
        return false;
    }
}
