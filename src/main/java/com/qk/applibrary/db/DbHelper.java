/*
 * Maps plain objects to SQLite rows by reflection. Helpers are cached per database name, and each
 * table is created the first time its class is used. Every read and write is synchronized on the
 * helper. Columns come from the class's own non-static, non-transient fields. Query rebuilds
 * objects through a no-argument constructor, insert writes the generated id back, update targets a
 * row by id, and delete targets rows by an equality map.
 */
package com.qk.applibrary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qk.applibrary.db.sqlite.annotation.Table;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按实体字段存取的小型 SQLite 数据库：表名取自 {@link Table}，列为实体的字段，int 字段 id 为自增主键。
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DEFAULT_NAME = "qkpay.db";
	/**
	 * One helper per database name, shared by all callers and guarded by getInstance's class lock.
	 */
	private static final Map<String, DbHelper> instances = new HashMap<String, DbHelper>();

	private final Context appContext;
	/**
	 * Classes whose CREATE TABLE has already run through this helper. A new helper runs it again,
	 * which IF NOT EXISTS makes harmless.
	 */
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	private DbHelper(Context appContext, String name) {
		// The version stays 1 and onUpgrade is empty, so an existing table keeps the columns it
		// was created with. Fields added later have no column, and query skips them.
		super(appContext, name, null, 1);
		this.appContext = appContext;
	}

	public static synchronized DbHelper getInstance(Context context, String dbName) {
		// A null or empty name falls back to the default database.
		String name = CommonUtil.isEmpty(dbName) ? DEFAULT_NAME : dbName;
		Context appContext = context.getApplicationContext();
		DbHelper helper = instances.get(name);
		// A helper made with another application context is replaced rather than reused.
		if (helper == null || helper.appContext != appContext) {
			helper = new DbHelper(appContext, name);
			instances.put(name, helper);
		}
		return helper;
	}

	// kept beside the database, apart from the session's USER_INFO values (whose "" key holds the log in time)
	public static void putBoolean(Context context, String key, boolean value) {
		PrefsStore.putBoolean(DEFAULT_NAME, context, key, value);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 表在第一次使用实体时创建
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized <T> List<T> query(Class<T> clazz, HashMap<String, String> where) {
		List<T> list = new ArrayList<T>();
		String[] args = whereArgs(where);
		// With a null or empty map, both the clause and the args are null, so every row comes
		// back.
		Cursor cursor = table(clazz).query(tableName(clazz), null, whereClause(where), args, null, null, null);
		try {
			// The entity class needs a no-argument constructor, which may be private. Without one,
			// the IllegalStateException below is thrown.
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : fields(clazz)) {
					int index = cursor.getColumnIndex(field.getName());
					// A missing column or an SQL NULL leaves the field at the value the
					// constructor gave it.
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, read(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + clazz.getName(), e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized void insert(Object entity) {
		Field id = idField(entity.getClass());
		// An id of 0, or a null Integer, is left out so AUTOINCREMENT picks one. A non-zero id is
		// inserted as given.
		ContentValues values = values(entity, id != null && getInt(id, entity) == 0 ? id : null);
		long rowId = table(entity.getClass()).insert(tableName(entity.getClass()), null, values);
		// insert returns -1 on failure, and then the entity's id is left unchanged.
		if (id != null && rowId != -1) {
			try {
				// The row id is a long; it is narrowed to int to fit the id field.
				id.set(entity, Integer.valueOf((int) rowId));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public synchronized void update(Object entity) {
		Field id = idField(entity.getClass());
		if (id == null) {
			throw new IllegalArgumentException(entity.getClass().getName() + " has no id field");
		}
		// Matches the row by its id, which is kept out of the SET values.
		table(entity.getClass()).update(tableName(entity.getClass()), values(entity, id), "id = ?",
				new String[]{String.valueOf(getInt(id, entity))});
	}

	public synchronized void delete(HashMap<String, String> where, Class<?> clazz) {
		// A null or empty map deletes every row of the table.
		table(clazz).delete(tableName(clazz), whereClause(where), whereArgs(where));
	}

	/** 打开数据库，实体的表不存在时创建 */
	private SQLiteDatabase table(Class<?> clazz) {
		SQLiteDatabase db = getWritableDatabase();
		// add returns false when the class is already recorded, so the DDL runs once per class per
		// helper. For a class with an int id and a String name, the SQL is CREATE TABLE IF NOT
		// EXISTS "User" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "name" TEXT).
		if (createdTables.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
					.append(tableName(clazz)).append("\" (");
			String sep = "";
			for (Field field : fields(clazz)) {
				sql.append(sep).append('"').append(field.getName()).append("\" ");
				if (isId(field)) {
					sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(columnType(field.getType()));
				}
				sep = ", ";
			}
			db.execSQL(sql.append(')').toString());
		}
		return db;
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		// The annotated name wins; otherwise the simple class name is used, so same-named classes
		// from different packages share one table.
		return table != null ? table.name() : clazz.getSimpleName();
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Only fields declared on the class itself are used; inherited fields get no column.
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
				// Lets private fields be read and written.
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static boolean isId(Field field) {
		// Only a field named exactly id, of type int or Integer, counts. A long id is stored as an
		// ordinary INTEGER column.
		return field.getName().equals("id") && (field.getType() == int.class || field.getType() == Integer.class);
	}

	private static Field idField(Class<?> clazz) {
		for (Field field : fields(clazz)) {
			if (isId(field)) {
				return field;
			}
		}
		return null;
	}

	private static int getInt(Field field, Object entity) {
		try {
			Object value = field.get(entity);
			// A null Integer id counts as 0, meaning not yet assigned.
			return value == null ? 0 : (Integer) value;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String columnType(Class<?> type) {
		// Longs and booleans share INTEGER; values() stores booleans as 1 or 0.
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		// Everything else, such as String or an enum, becomes TEXT through toString().
		return "TEXT";
	}

	/** 实体字段转 ContentValues，skip 字段不写 */
	private static ContentValues values(Object entity, Field skip) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(entity.getClass())) {
				// skip may be null; equals(null) is false, so then every field is written.
				if (field.equals(skip)) {
					continue;
				}
				Object value = field.get(entity);
				String name = field.getName();
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Boolean) {
					values.put(name, (Boolean) value ? 1 : 0);
				} else if (value instanceof Number && !(value instanceof Double || value instanceof Float)) {
					values.put(name, ((Number) value).longValue());
				} else if (value instanceof Number) {
					values.put(name, ((Number) value).doubleValue());
				} else {
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		// The type checks mirror columnType; any other field type is read back as a String.
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		}
		if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		}
		if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		}
		if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getString(index);
	}

	private static String whereClause(HashMap<String, String> where) {
		if (where == null || where.isEmpty()) {
			return null;
		}
		StringBuilder clause = new StringBuilder();
		// keySet and values of the same unchanged HashMap iterate in matching order, so each ?
		// lines up with its value. For example, {name=a, age=3} gives "name" = ? AND "age" = ?
		// with the args in the same order.
		for (String column : where.keySet()) {
			// Column names are quoted into the SQL; values are only bound as arguments.
			clause.append(clause.length() == 0 ? "" : " AND ").append('"').append(column).append("\" = ?");
		}
		return clause.toString();
	}

	private static String[] whereArgs(HashMap<String, String> where) {
		return where == null || where.isEmpty() ? null : where.values().toArray(new String[where.size()]);
	}
}
