/*
 * Maps model objects onto SQLite by reflection. Each public non-static field is a column of a
 * table named after the class, and rows are read back by calling the public no-argument
 * constructor and setting each field. One static database, given through setDatabase, backs every
 * model, and each class's table is created if missing the first time the class is used after that
 * call. save chooses insert or update from the state of the id object, and SQLite constraint
 * failures come out as the DAO's own exceptions.
 */
package eu.janmuller.android.dao.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import eu.janmuller.android.dao.exceptions.ConstraintExceptionFactory;
import eu.janmuller.android.dao.exceptions.SimpleDroidDaoException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores models in SQLite: one table per model class, named after it, with a column per public
 * field. The field marked {@code @InternalFieldType(type = ID)} is the TEXT primary key; int, long
 * and boolean fields are INTEGER, the rest TEXT. A table is created when its class is first used.
 */
public abstract class GenericModel<T> {

    private static SQLiteDatabase sDatabase;
    /**
     * Classes whose CREATE TABLE has already run against the current database; it is cleared when
     * the database changes, so tables are ensured again there.
     */
    private static final Set<Class<?>> sTables = new HashSet<Class<?>>();

    /**
     * Hands the DAO the database that every model is stored in; the app calls it once at start.
     */
    public static synchronized void setDatabase(SQLiteDatabase database) {
        sDatabase = database;
        sTables.clear();
    }

    public static <M extends GenericModel> List<M> getAllObjects(Class<M> clazz) {
        return getByQuery(clazz, null);
    }

    public static <M extends GenericModel> List<M> getByQuery(Class<M> clazz, String where) {
        List<M> list = new ArrayList<M>();
        // where is raw SQL with no bound arguments, so callers write values into it; null selects
        // every row.
        Cursor cursor = database(clazz).query(clazz.getSimpleName(), null, where, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Models need a public no-argument constructor; without one, the reflection error
                // is wrapped in SimpleDroidDaoException below.
                M model = clazz.getConstructor().newInstance();
                for (Field field : fields(clazz)) {
                    // Columns are looked up by field name, and getColumnIndexOrThrow throws
                    // IllegalArgumentException when the table lacks one.
                    field.set(model, read(cursor, cursor.getColumnIndexOrThrow(field.getName()), field));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new SimpleDroidDaoException(e);
        } finally {
            // Closed in finally, so a reflection failure still releases the cursor.
            cursor.close();
        }
        return list;
    }

    public static void deleteByQuery(Class<? extends GenericModel> clazz, String where) {
        // A null where deletes every row of the class's table.
        database(clazz).delete(clazz.getSimpleName(), where, null);
    }

    /**
     * Inserts the model when its id is new (none yet, or one set by hand), otherwise updates the
     * row with its id.
     */
    @SuppressWarnings("unchecked")
    public T save() {
        // getClass gives the concrete model, so the table name and fields are the subclass's.
        Class<?> clazz = getClass();
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(clazz)) {
                Object value = field.get(this);
                if (isId(field)) {
                    // A model never saved has a null id; a new UUIDId flagged create is made and
                    // stored on the model, so the caller can read the id after save.
                    if (value == null) {
                        UUIDId id = new UUIDId();
                        id.create = true;
                        value = id;
                        field.set(this, id);
                    } else if (value instanceof UUIDId && ((UUIDId) value).manuallySet) {
                        ((UUIDId) value).create = true;
                        ((UUIDId) value).manuallySet = false;
                    }
                    values.put(field.getName(), ((Id) value).getId().toString());
                } else if (value instanceof Boolean) {
                    // Booleans are written as 1 or 0, matching the INTEGER column and the != 0
                    // test in read.
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else {
                    // Other values are stored as their toString text, e.g. an int 42 as "42",
                    // which SQLite's INTEGER affinity turns back into a number; null stays SQL
                    // NULL.
                    values.put(field.getName(), value == null ? null : value.toString());
                }
            }
            Field idField = idField(clazz);
            AbstractId<?> id = (AbstractId<?>) idField.get(this);
            SQLiteDatabase database = database(clazz);
            if (id.operationType() == AbstractId.OperationType.CREATE) {
                database.insertOrThrow(clazz.getSimpleName(), null, values);
                // After the insert, the id is marked as stored and create is cleared, so the next
                // save of the same object updates instead of inserting again.
                id.mPrimaryKey = true;
                if (id instanceof UUIDId) {
                    ((UUIDId) id).create = false;
                }
            } else {
                // Matches on the id's text; an id with no row updates nothing, without error.
                database.update(clazz.getSimpleName(), values, idField.getName() + " = ?",
                        new String[]{id.getId().toString()});
            }
        } catch (SQLiteConstraintException e) {
            // Constraint failures from insert or update become the factory's typed exceptions,
            // such as unique or not-null.
            throw ConstraintExceptionFactory.getException(e);
        } catch (IllegalAccessException e) {
            throw new SimpleDroidDaoException(e);
        }
        return (T) this;
    }

    /**
     * Synchronized because sDatabase and sTables are shared, so concurrent first uses of a class
     * run its CREATE TABLE once.
     */
    private static synchronized SQLiteDatabase database(Class<?> clazz) {
        if (sDatabase == null) {
            throw new SimpleDroidDaoException("No database: call GenericModel.setDatabase first");
        }
        // add is true only the first time a class is seen, e.g. Alarms, which then gets columns
        // such as "id_evento INTEGER" and "titulo TEXT".
        if (sTables.add(clazz)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(clazz.getSimpleName()).append(" (");
            String separator = "";
            for (Field field : fields(clazz)) {
                sql.append(separator).append(field.getName()).append(' ').append(columnType(field));
                separator = ", ";
            }
            sDatabase.execSQL(sql.append(')').toString());
        }
        return sDatabase;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // getFields includes inherited public fields, so an id declared in a superclass becomes a
        // column too; statics are dropped.
        for (Field field : clazz.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (isId(field)) {
                return field;
            }
        }
        throw new SimpleDroidDaoException(clazz.getName() + " has no id field");
    }

    private static boolean isId(Field field) {
        InternalFieldType type = field.getAnnotation(InternalFieldType.class);
        return type != null && type.type() == SimpleDaoSystemFieldsEnum.ID;
    }

    private static String columnType(Field field) {
        if (isId(field)) {
            return "TEXT PRIMARY KEY";
        }
        Class<?> type = field.getType();
        // Boxed Integer, Long and Boolean are INTEGER like their primitives; anything else, such
        // as String or double, is TEXT.
        return type == int.class || type == long.class || type == boolean.class
                || type == Integer.class || type == Long.class || type == Boolean.class ? "INTEGER" : "TEXT";
    }

    private static Object read(Cursor cursor, int column, Field field) {
        Class<?> type = field.getType();
        // NULL is checked first, so a NULL column reads as null whatever the field's type.
        if (cursor.isNull(column)) {
            return null;
        }
        if (isId(field)) {
            // Every loaded id comes back as a UUIDId already marked as stored, so saving a loaded
            // model updates its row.
            UUIDId id = new UUIDId(cursor.getString(column));
            id.mPrimaryKey = true;
            return id;
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(column);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(column);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(column) != 0;
        }
        return cursor.getString(column);
    }
}
