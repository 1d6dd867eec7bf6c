/*
 * Stand-in for the LitePal ORM library, written for this project: a small ORM on
 * android.database.sqlite. One database file, one table per model class (its simple name in
 * lower case), one column per non-static, non-transient field of type int, long, boolean, float,
 * double or String (other types such as Bitmap are not stored), and the row key "id" held in
 * LitePalSupport. Tables and missing columns are created when a class is first used.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.litepal.crud.LitePalSupport;

/**
 * Runs a small ORM over a single SQLite file with a fixed name. Unlike LitePal, it reads no
 * litepal.xml mapping or version, so any model class gets its table the first time it is used.
 * Schema changes only add missing columns and never drop or retype existing ones.
 */
public class LitePal {

    private static final String DB_NAME = "quicknote.db";

    private static SQLiteDatabase database;
    private static Context openedWith;
    private static final Set<String> readyTables = new HashSet<>();
    private static final Map<Class<?>, List<Field>> columns = new HashMap<>();
    private static final Field idField;

    static {
        try {
            idField = LitePalSupport.class.getDeclaredField("id");
            idField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    //打开（或创建）数据库；应用的 Context 变了就重新打开
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (database == null || context != openedWith) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            // The database name is fixed here, whereas LitePal takes it from its configuration.
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            openedWith = context;
            readyTables.clear();
        }
        return database;
    }

    //全部行，按 id 排序
    public static <T extends LitePalSupport> List<T> findAll(Class<T> modelClass) {
        // Takes no id list, unlike LitePal's findAll(Class, long...), so every row of the table
        // comes back, always ordered by id.
        return query(modelClass, null, null);
    }

    //conditions[0] 为 where 子句（? 占位），其余为参数
    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static class Query {
        private final String[] conditions;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public <T extends LitePalSupport> List<T> find(Class<T> modelClass) {
            if (conditions == null || conditions.length == 0) {
                return query(modelClass, null, null);
            }
            String[] args = conditions.length > 1
                    ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
            return query(modelClass, conditions[0], args);
        }
    }

    //LitePalSupport.save()：插入或按 id 更新
    public static synchronized boolean saveRow(LitePalSupport row) {
        try {
            String table = table(row.getClass());
            ContentValues values = new ContentValues();
            for (Field f : fields(row.getClass())) {
                Object v = f.get(row);
                String key = f.getName();
                if (v == null) {
                    values.putNull(key);
                } else if (v instanceof Boolean) {
                    values.put(key, (Boolean) v ? 1 : 0);
                } else if (v instanceof String) {
                    values.put(key, (String) v);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(key, ((Number) v).doubleValue());
                } else {
                    values.put(key, ((Number) v).longValue());
                }
            }
            long id = idField.getLong(row);
            if (id > 0) {
                return getDatabase().update(table, values, "id = ?",
                        new String[]{Long.toString(id)}) > 0;
            }
            id = getDatabase().insert(table, null, values);
            if (id == -1) {
                return false;
            }
            idField.setLong(row, id);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    //LitePalSupport.delete()：删除该行，之后视为未保存
    public static synchronized int deleteRow(LitePalSupport row) {
        try {
            long id = idField.getLong(row);
            if (id <= 0) {
                return 0;
            }
            int n = getDatabase().delete(table(row.getClass()), "id = ?",
                    new String[]{Long.toString(id)});
            idField.setLong(row, 0);
            return n;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized <T extends LitePalSupport> List<T> query(Class<T> modelClass,
            String where, String[] args) {
        List<T> list = new ArrayList<>();
        String table = table(modelClass);
        Cursor cursor = getDatabase().query(table, null, where, args, null, null, "id");
        try {
            int idIndex = cursor.getColumnIndexOrThrow("id");
            while (cursor.moveToNext()) {
                T row = newInstance(modelClass);
                for (Field f : fields(modelClass)) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == int.class) {
                        f.setInt(row, cursor.getInt(i));
                    } else if (t == long.class) {
                        f.setLong(row, cursor.getLong(i));
                    } else if (t == boolean.class) {
                        f.setBoolean(row, cursor.getInt(i) != 0);
                    } else if (t == float.class) {
                        f.setFloat(row, cursor.getFloat(i));
                    } else if (t == double.class) {
                        f.setDouble(row, cursor.getDouble(i));
                    } else {
                        f.set(row, cursor.getString(i));
                    }
                }
                idField.setLong(row, cursor.getLong(idIndex));
                list.add(row);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    //没有无参构造的类用默认参数（0/false/""/null）构造，随后由行数据填充
    private static <T> T newInstance(Class<T> modelClass) {
        Constructor<?> best = null;
        for (Constructor<?> c : modelClass.getDeclaredConstructors()) {
            if (best == null || c.getParameterCount() < best.getParameterCount()) {
                best = c;
            }
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == String.class) {
                args[i] = "";
            } else if (types[i].isPrimitive()) {
                args[i] = Array.get(Array.newInstance(types[i], 1), 0);
            }
        }
        try {
            best.setAccessible(true);
            return modelClass.cast(best.newInstance(args));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + modelClass.getName(), e);
        }
    }

    //表名；首次使用时建表并补上缺少的列
    private static String table(Class<?> modelClass) {
        String name = modelClass.getSimpleName().toLowerCase(Locale.ROOT);
        SQLiteDatabase db = getDatabase();
        if (readyTables.contains(name)) {
            return name;
        }
        List<Field> fields = fields(modelClass);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
        }
        db.execSQL(sql.append(')').toString());
        Set<String> have = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + name + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                have.add(cursor.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        } finally {
            cursor.close();
        }
        for (Field f : fields) {
            if (!have.contains(f.getName().toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + f.getName() + " "
                        + sqlType(f.getType()));
            }
        }
        readyTables.add(name);
        return name;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == double.class) return "REAL";
        return "INTEGER";
    }

    //存储的字段：本类及父类（到 LitePalSupport 为止）的简单类型字段
    private static synchronized List<Field> fields(Class<?> modelClass) {
        List<Field> list = columns.get(modelClass);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        Set<String> names = new HashSet<>();
        names.add("id");
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class;
                c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                // Only these six types become columns; fields such as java.util.Date or byte[],
                // which LitePal itself stores, are skipped without notice here.
                boolean simple = t == int.class || t == long.class || t == boolean.class
                        || t == float.class || t == double.class || t == String.class;
                if (simple && !Modifier.isStatic(m) && !Modifier.isTransient(m)
                        && !f.isSynthetic() && names.add(f.getName().toLowerCase(Locale.ROOT))) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        columns.put(modelClass, list);
        return list;
    }
}
