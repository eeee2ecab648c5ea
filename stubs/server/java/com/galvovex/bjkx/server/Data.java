package com.galvovex.bjkx.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's data folder: each NAME.txt is a table in UTF-8, one row a line, fields
 * separated by tabs, the first line naming the columns; lines starting with '#' are comments.
 */
public class Data {
	private final File dir;
	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();

	Data(File dir) {
		this.dir = dir;
	}

	/** The rows of NAME.txt, each a map from column name to value ("" for a missing field). */
	public synchronized List<Map<String, String>> rows(String name) {
		List<Map<String, String>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			String[] columns = null;
			try {
				for (String line : Files.readAllLines(new File(dir, name + ".txt").toPath(), StandardCharsets.UTF_8)) {
					if (line.isEmpty() || line.startsWith("#")) {
						continue;
					}
					String[] fields = line.split("\t");
					if (columns == null) {
						columns = fields;
						continue;
					}
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int i = 0; i < columns.length; i++) {
						row.put(columns[i], i < fields.length ? fields[i] : "");
					}
					rows.add(row);
				}
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server data missing: " + name, e);
			}
			tables.put(name, rows);
		}
		return rows;
	}

	/** The rows of NAME.txt whose column equals value. */
	public List<Map<String, String>> rows(String name, String column, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(name)) {
			if (row.get(column).equals(value)) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first row of NAME.txt whose column equals value, or null. */
	public Map<String, String> row(String name, String column, String value) {
		List<Map<String, String>> found = rows(name, column, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A value of settings.txt (columns name, value). */
	public String setting(String name) {
		Map<String, String> row = row("settings", "name", name);
		return row == null ? "" : row.get("value");
	}
}
