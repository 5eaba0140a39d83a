/*
 * Wraps one SharedPreferences entry, keyed by name, with an in-memory copy that is read lazily.
 * getValue reads from preferences only on first use, while setValue updates the copy and writes
 * through with a synchronous commit. The preferences instance is copied from the static field when
 * each object is built, so initialize must run before construction unless setSharedPreferences is
 * called afterwards.
 */
package com.tordenor.documentscanner.camera.model;

import android.content.SharedPreferences;

public class CachedValue<T> {
	private String name;
	private T value;
	private T defValue;
	/**
	 * Chooses which SharedPreferences getter load uses; only String, Integer, Float, Long and
	 * Boolean are read.
	 */
	private Class type;
	private boolean loaded = false;

	private SharedPreferences sp = sharedPref;
	private static SharedPreferences sharedPref;

	public CachedValue(String name, T value,T defValue, Class type) {
		this.name = name;
		this.type = type;
		// A non-null starting value counts as loaded, so preferences are not read until clear or
		// delete resets the flag.
		loaded = (value != null);
		this.value = value;
		this.defValue = defValue;
	}

	public CachedValue(String name, Class type) {
		this(name, null,null, type);
	}
	public CachedValue(String name, T defValue,Class type) {
		this(name, null,defValue, type);
	}
	public void setValue(T value) {
		loaded = true;
		this.value = value;
		write(value);
	}

	public T getValue() {
		if (!loaded) {
			value = load();
			loaded = true;
		}
		return value;
	}

	public String getName() {
		return name;
	}

	/**
	 * A value of any other type puts nothing, yet the commit still runs.
	 */
	private void write(T value) {
		SharedPreferences.Editor editor = sp.edit();

		if (value instanceof String)
			editor.putString(name, (String) value);
		else if (value instanceof Integer)
			editor.putInt(name, (Integer) value);
		else if (value instanceof Float)
			editor.putFloat(name, (Float) value);
		else if (value instanceof Long)
			editor.putLong(name, (Long) value);
		else if (value instanceof Boolean)
			editor.putBoolean(name, (Boolean) value);

		// commit blocks until the change is stored, unlike apply.
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	private T load() {
		// For the numeric and Boolean types defValue is unboxed, so those need a non-null default;
		// String passes null through.
		if (type == String.class)
			return (T) sp.getString(name, (String) defValue);
		else if (type == Integer.class)
			return (T) Integer.valueOf(sp.getInt(name, (Integer) defValue));
		else if (type == Float.class)
			return (T) Float.valueOf(sp.getFloat(name, (Float) defValue));
		else if (type == Long.class)
			return (T) Long.valueOf(sp.getLong(name, (Long) defValue));
		else if (type == Boolean.class)
			return (T) Boolean.valueOf(sp.getBoolean(name, (Boolean) defValue));

		// An unsupported type yields null, and getValue then caches that null as loaded.
		return null;
	}

	public void delete() {
		sp.edit().remove(name).commit();
		// Resetting the cache makes the next getValue read storage again and so return defValue.
		clear();
	}

	public static  void initialize(SharedPreferences sharedPref) {
		CachedValue.sharedPref = sharedPref;
	}

	public void setSharedPreferences(SharedPreferences sp) {
		this.sp = sp;
	}

	public void clear() {
		loaded = false;
		value = null;
	}
}
