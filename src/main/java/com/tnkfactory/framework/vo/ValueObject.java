package com.tnkfactory.framework.vo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of records: a list of rows, each row a map of named values. It is both a request object
 * and a server answer. The getters without a row index read the first row, and set writes into it
 * (creating it when the table is still empty). A missing key gives null, 0 or the given default.
 */
public class ValueObject {

	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

	public ValueObject() {
	}

	/** The number of rows. */
	public int size() {
		return rows.size();
	}

	/** The row as a table of its own; it shares the row's map, so set on it changes this table. */
	public ValueObject getRowAsVo(int row) {
		ValueObject vo = new ValueObject();
		vo.rows.add(rows.get(row));
		return vo;
	}

	/** Appends the rows of the given table. */
	public void add(ValueObject vo) {
		rows.addAll(vo.rows);
	}

	/** Appends one row given as a map (for readers that build tables from a wire format). */
	public void addRow(Map<String, Object> row) {
		rows.add(row);
	}

	/** The row's own map. */
	public Map<String, Object> getRow(int row) {
		return rows.get(row);
	}

	public void set(String key, Object value) {
		if (rows.isEmpty()) {
			rows.add(new LinkedHashMap<String, Object>());
		}
		rows.get(0).put(key, value);
	}

	public void set(String key, int value) {
		set(key, (Object) value);
	}

	public void set(String key, long value) {
		set(key, (Object) value);
	}

	public void set(String key, String value) {
		set(key, (Object) value);
	}

	private Object value(int row, String key) {
		if (row < 0 || row >= rows.size()) {
			return null;
		}
		return rows.get(row).get(key);
	}

	public String getString(String key) {
		return getString(0, key, null);
	}

	public String getString(String key, String def) {
		return getString(0, key, def);
	}

	public String getString(int row, String key) {
		return getString(row, key, null);
	}

	private String getString(int row, String key, String def) {
		Object v = value(row, key);
		return v == null ? def : String.valueOf(v);
	}

	public int getInt(String key) {
		return (int) getLong(0, key, 0);
	}

	public int getInt(String key, int def) {
		return (int) getLong(0, key, def);
	}

	public int getInt(int row, String key) {
		return (int) getLong(row, key, 0);
	}

	public long getLong(String key) {
		return getLong(0, key, 0);
	}

	public long getLong(String key, long def) {
		return getLong(0, key, def);
	}

	public long getLong(int row, String key) {
		return getLong(row, key, 0);
	}

	private long getLong(int row, String key, long def) {
		Object v = value(row, key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v instanceof String) {
			try {
				return Long.parseLong(((String) v).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return def;
	}

	@Override
	public String toString() {
		return rows.toString();
	}
}
