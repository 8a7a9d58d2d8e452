/*
 * Static getters and setters over one private SharedPreferences file, which each call looks up
 * again from the given context. Getters return the given default when the key is missing, and
 * setters write with commit, which blocks until the value is stored.
 */
package com.soldevel.passport.model;

import android.content.Context;
import android.content.SharedPreferences;

public class UPreference
{
	private static final String NAME = "txwy.upreference";

	private static SharedPreferences prefs(Context ctx)
	{
		// MODE_PRIVATE limits the file to this app.
		return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context ctx, String key, String def)
	{
		return prefs(ctx).getString(key, def);
	}

	public static int getInt(Context ctx, String key, int def)
	{
		return prefs(ctx).getInt(key, def);
	}

	public static long getLong(Context ctx, String key, long def)
	{
		return prefs(ctx).getLong(key, def);
	}

	public static boolean getBoolean(Context ctx, String key, boolean def)
	{
		return prefs(ctx).getBoolean(key, def);
	}

	public static void putString(Context ctx, String key, String value)
	{
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static void putInt(Context ctx, String key, int value)
	{
		prefs(ctx).edit().putInt(key, value).commit();
	}

	public static void putLong(Context ctx, String key, long value)
	{
		prefs(ctx).edit().putLong(key, value).commit();
	}

	public static void putBoolean(Context ctx, String key, boolean value)
	{
		prefs(ctx).edit().putBoolean(key, value).commit();
	}
}
