/*
 * Stand-in for LiteOrm (not served here), only the members the app calls. Stores objects for real
 * in the app's SQLite database: one table per @Table class, a column per field (@Column names it,
 * else the field's name), the @PrimaryKey field as the row key. An AUTO_INCREMENT key is written
 * back to the object on insert; saving an object whose key is set replaces that row.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class LiteOrm {
    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<>();
    private boolean debugged;

    private LiteOrm(Context context, String dbName) {
        db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public static LiteOrm newCascadeInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    public synchronized long save(Object entity) {
        Field key = table(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(entity.getClass())) {
                Object v = f.get(entity);
                if (f.equals(key) && autoKey(f) && ((Number) v).longValue() == 0) continue;
                if (v == null) values.putNull(column(f));
                else if (v instanceof Boolean) values.put(column(f), (Boolean) v ? 1 : 0);
                else if (v instanceof Number) values.put(column(f), ((Number) v).longValue());
                else values.put(column(f), v.toString());
            }
            long row = db.replaceOrThrow(tableName(entity.getClass()), null, values);
            if (key != null && autoKey(key) && ((Number) key.get(entity)).longValue() == 0) {
                if (key.getType() == int.class) key.setInt(entity, (int) row);
                else key.setLong(entity, row);
            }
            if (debugged) Log.d("LiteOrm", "saved " + tableName(entity.getClass()) + " row " + row);
            return row;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized int delete(Object entity) {
        Field key = table(entity.getClass());
        try {
            return db.delete(tableName(entity.getClass()), column(key) + "=?", new String[] {String.valueOf(key.get(entity))});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized int delete(Class<?> claxx) {
        table(claxx);
        return db.delete(tableName(claxx), null, null);
    }

    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        table(claxx);
        ArrayList<T> list = new ArrayList<>();
        try (Cursor c = db.query(tableName(claxx), null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                java.lang.reflect.Constructor<T> make = claxx.getDeclaredConstructor();
                make.setAccessible(true);
                T entity = make.newInstance();
                for (Field f : fields(claxx)) {
                    int i = c.getColumnIndex(column(f));
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(entity, c.getString(i));
                    else if (t == int.class) f.setInt(entity, c.getInt(i));
                    else if (t == long.class) f.setLong(entity, c.getLong(i));
                    else if (t == boolean.class) f.setBoolean(entity, c.getInt(i) != 0);
                    else if (t == double.class) f.setDouble(entity, c.getDouble(i));
                    else if (t == float.class) f.setFloat(entity, c.getFloat(i));
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /** Creates the class's table on first use; returns its key field. */
    private Field table(Class<?> claxx) {
        Field key = null;
        StringBuilder sql = new StringBuilder();
        for (Field f : fields(claxx)) {
            if (f.getAnnotation(PrimaryKey.class) != null) key = f;
            Class<?> t = f.getType();
            String type = t == String.class ? "TEXT" : (t == double.class || t == float.class) ? "REAL" : "INTEGER";
            sql.append(sql.length() == 0 ? "" : ", ").append('"').append(column(f)).append("\" ").append(type);
            if (f.equals(key)) sql.append(autoKey(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        }
        if (created.add(claxx)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS \"" + tableName(claxx) + "\" (" + sql + ")");
        }
        return key;
    }

    private static String tableName(Class<?> claxx) {
        Table t = claxx.getAnnotation(Table.class);
        return t != null ? t.value() : claxx.getSimpleName();
    }

    private static String column(Field f) {
        Column c = f.getAnnotation(Column.class);
        return c != null ? c.value() : f.getName();
    }

    private static boolean autoKey(Field f) {
        return f.getAnnotation(PrimaryKey.class).value() == com.litesuits.orm.db.enums.AssignType.AUTO_INCREMENT;
    }

    private static ArrayList<Field> fields(Class<?> claxx) {
        ArrayList<Field> list = new ArrayList<>();
        for (Field f : claxx.getDeclaredFields()) {
            int m = f.getModifiers();
            Class<?> t = f.getType();
            if (Modifier.isStatic(m) || Modifier.isTransient(m)) continue;
            if (!(t.isPrimitive() || t == String.class)) continue;
            f.setAccessible(true);
            list.add(f);
        }
        return list;
    }
}
