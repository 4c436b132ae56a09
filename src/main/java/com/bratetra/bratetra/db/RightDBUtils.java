/*
 * Stores and loads plain objects in one SQLite database through reflection; setDBContext must run
 * first, since every other public call opens the database through the helper it makes. Class
 * mappings are built once and shared by all instances in a static map. Each instance keeps its own
 * set of tables already created or widened, and clears it when the database changes or an add
 * fails. add writes an object with its DAO objects before it and its child lists after it, in one
 * transaction. Queries read the rows first, then fetch each row's DAO objects and child lists with
 * further queries of the same kind, as deep as the mapped classes reach.
 */
package com.bratetra.bratetra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratetra.bratetra.collections.RightList;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SQLite storage of plain objects by reflection. A class is a table (its simple name, or
 * {@link TableName}), its declared non-static, non-transient fields are the columns (named as the
 * field, or {@link ColumnName}). Tables are created, and missing columns added, on first use.
 * The annotations of this package tune the mapping.
 */
public class RightDBUtils {

    /** Mapping of each class, built once. */
    private static final Map<Class<?>, Entity> ENTITIES = new ConcurrentHashMap<Class<?>, Entity>();

    /** Classes whose table was checked against the database by this instance. */
    private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

    /**
     * Null until setDBContext; database() throws IllegalStateException while it is.
     */
    private SQLiteOpenHelper dbHandler;

    /**
     * Opens (lazily) the database file with the given name and version. Tables are made on
     * demand, so the helper's onCreate and onUpgrade do nothing.
     */
    public void setDBContext(Context context, String name, int version) {
        // The helper gets the application context when there is one, so it does not keep the
        // caller's context; getApplicationContext can return null, and then the given context is
        // used.
        Context appContext = context.getApplicationContext();
        dbHandler = new DBHandler(appContext != null ? appContext : context, name, version);
        // A new helper may open a different file, so no table counts as checked any more and each
        // class is checked again on its next use.
        synchronized (checkedTables) {
            checkedTables.clear();
        }
    }

    /**
     * @return the helper made by setDBContext, or null before it.
     */
    public SQLiteOpenHelper getDbHandler() {
        return dbHandler;
    }

    /**
     * Inserts the object as a new row, with its {@link ColumnDAO} objects and {@link ColumnChild}
     * lists, in one transaction. An {@link ColumnAutoInc} field gets the id the database assigned.
     */
    public void add(Object entity) {
        if (entity == null) {
            throw new IllegalArgumentException("Cannot store null");
        }
        // Nested inserts, and the transactions ensureTable opens inside them, all run within this
        // transaction, so an exception anywhere rolls back every row of the object graph written
        // so far.
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            insert(db, entity, entity(entity.getClass()));
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            // A rolled back CREATE TABLE must be checked again next time.
            synchronized (checkedTables) {
                checkedTables.clear();
            }
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return all rows of the class's table, in table order; empty when there are none.
     */
    public <T> RightList<T> getAll(Class<T> type) {
        return getAllWhere(null, type);
    }

    /**
     * @param where SQL condition used as given, e.g. "id = 5"; null for all rows.
     * @return the matching rows of the class's table, in table order.
     */
    public <T> RightList<T> getAllWhere(String where, Class<T> type) {
        return query(database(), type, where, null);
    }

    /**
     * Deletes the matching rows of the class's table. Their child and DAO rows are kept.
     *
     * @param where SQL condition used as given, e.g. "id = 5"; null deletes all rows.
     * @return the number of rows deleted.
     */
    public int deleteWhere(Class<?> type, String where) {
        SQLiteDatabase db = database();
        Entity entity = entity(type);
        ensureTable(db, entity);
        // The where text goes in as raw SQL with no bound arguments; a null where deletes every
        // row.
        return db.delete(quote(entity.table), where, null);
    }

    private SQLiteDatabase database() {
        if (dbHandler == null) {
            throw new IllegalStateException("setDBContext was not called");
        }
        // getWritableDatabase opens, or creates, the file on its first call.
        return dbHandler.getWritableDatabase();
    }

    private void insert(SQLiteDatabase db, Object object, Entity entity) {
        ensureTable(db, entity);
        ContentValues values = new ContentValues();
        for (Column column : entity.columns) {
            // The auto-increment column is left out so SQLite assigns the key; it is read back
            // after the insert.
            if (column.autoInc) {
                continue;
            }
            Object value = get(column.field, object);
            // A DAO field holds an object, which is stored first; the column then gets that
            // object's key, so the parent row points at the new DAO row.
            if (column.dao && value != null) {
                value = storeDao(db, value, column);
            }
            put(values, quote(column.name), value);
        }
        // SQLite cannot insert a row with no values, so the first column is named to be set to
        // NULL. Values are empty only when every column is skipped, which means the class has just
        // its one auto-increment column; e.g. a class with only a @ColumnAutoInc long id gets NULL
        // there and SQLite picks the next id.
        String nullColumnHack = values.size() == 0 ? quote(entity.columns.get(0).name) : null;
        // insertOrThrow raises SQLException, a RuntimeException, on a constraint or SQL error; add
        // catches it to reset the checked tables. For an INTEGER PRIMARY KEY column the returned
        // row id is that column's value.
        long rowId = db.insertOrThrow(quote(entity.table), nullColumnHack, values);
        // The row id is a long; convert narrows it to the field's type, e.g. 7L to Integer 7 for
        // an int id.
        if (entity.autoInc != null) {
            set(entity.autoInc.field, object, convert(rowId, entity.autoInc.field.getType()));
        }
        // Children are written after the parent row, so an auto-increment parent key is already
        // set when it is read as parentValue.
        for (Field childField : entity.children) {
            List<?> children = (List<?>) get(childField, object);
            if (children == null || children.isEmpty()) {
                continue;
            }
            ColumnChild link = childField.getAnnotation(ColumnChild.class);
            // parentKey names a field, looked up in the class and its superclasses; its value is
            // copied into each child's foreignKey field.
            Object parentValue = get(findField(object.getClass(), link.parentKey()), object);
            Entity childEntity = entity(elementType(childField));
            Field foreignKey = childEntity.column(link.foreignKey()).field;
            for (Object child : children) {
                // Null entries are skipped; every other child is inserted recursively, with its
                // own DAO fields and child lists.
                if (child == null) {
                    continue;
                }
                // The parent key is converted for each child to the foreign key field's type, e.g.
                // long 3 to String "3"; a null parent key leaves the child's own value in place.
                Object key = convert(parentValue, foreignKey.getType());
                if (key != null) {
                    set(foreignKey, child, key);
                }
                insert(db, child, childEntity);
            }
        }
    }

    /** Stores a {@link ColumnDAO} object and returns the key its parent keeps. */
    private Object storeDao(SQLiteDatabase db, Object value, Column column) {
        // key() runs before the insert, so a DAO class with neither an auto-increment field nor an
        // id field throws before any row of it is written. Each call writes the DAO object as a
        // new row.
        Entity daoEntity = entity(column.field.getType());
        Column key = daoEntity.key();
        insert(db, value, daoEntity);
        // Read after the insert, so an auto-increment key holds the id just assigned.
        return get(key.field, value);
    }

    private <T> RightList<T> query(SQLiteDatabase db, Class<T> type, String where, String[] args) {
        Entity entity = entity(type);
        // Runs before the query so that the table and all mapped columns exist.
        ensureTable(db, entity);
        RightList<T> rows = new RightList<T>();
        List<String[]> daoKeys = new ArrayList<String[]>();
        int size = entity.columns.size();
        Cursor cursor = db.query(quote(entity.table), null, where, args, null, null, null);
        try {
            // Indexes are looked up once per query by column name; getColumnIndex gives -1 for a
            // name the result lacks, and that column is then skipped for every row.
            int[] indexes = new int[size];
            for (int i = 0; i < size; i++) {
                indexes[i] = cursor.getColumnIndex(entity.columns.get(i).name);
            }
            while (cursor.moveToNext()) {
                // Each row starts as a fresh no-arg instance; NULL or missing cells leave the
                // constructor's values in place.
                T row = type.cast(entity.newInstance());
                String[] keys = new String[size];
                for (int i = 0; i < size; i++) {
                    int index = indexes[i];
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Column column = entity.columns.get(i);
                    if (column.dao) {
                        // A DAO column keeps only its key text here; the object itself is fetched
                        // after the cursor closes.
                        keys[i] = cursor.getString(index);
                    } else {
                        Object value = readValue(cursor, index, column.field.getType());
                        // readValue gives null for an enum name the class lacks, so set is
                        // skipped; Field.set would throw on null for a primitive field.
                        if (value != null) {
                            set(column.field, row, value);
                        }
                    }
                }
                rows.add(row);
                daoKeys.add(keys);
            }
        } finally {
            cursor.close();
        }
        // DAO objects and children are loaded only after the cursor is closed, so the nested
        // queries, which may recurse further, run with no cursor of this call still open.
        for (int r = 0; r < rows.size(); r++) {
            T row = rows.get(r);
            loadDaos(db, entity, row, daoKeys.get(r));
            loadChildren(db, entity, row);
        }
        return rows;
    }

    /**
     * keys has one slot per column, filled only for non-NULL DAO columns. Each key is looked up in
     * the DAO class's table by its key column, bound as an argument, and the first match is set;
     * when nothing matches the field keeps its value.
     */
    private void loadDaos(SQLiteDatabase db, Entity entity, Object row, String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null) {
                continue;
            }
            Field field = entity.columns.get(i).field;
            Column key = entity(field.getType()).key();
            RightList<?> found = query(db, field.getType(), quote(key.name) + " = ?",
                    new String[]{keys[i]});
            if (!found.isEmpty()) {
                set(field, row, found.get(0));
            }
        }
    }

    /**
     * Every child list field is replaced by a new list, empty when the parent key is null or no
     * row matches. Children match when their foreign key column equals the parent key in toArg's
     * form, e.g. a parent key of true is bound as "1".
     */
    private void loadChildren(SQLiteDatabase db, Entity entity, Object row) {
        for (Field childField : entity.children) {
            ColumnChild link = childField.getAnnotation(ColumnChild.class);
            Object parentValue = get(findField(row.getClass(), link.parentKey()), row);
            List<Object> list = newList(childField.getType());
            if (parentValue != null) {
                Class<?> childType = elementType(childField);
                Column foreignKey = entity(childType).column(link.foreignKey());
                list.addAll(query(db, childType, quote(foreignKey.name) + " = ?",
                        new String[]{toArg(parentValue)}));
            }
            set(childField, row, list);
        }
    }

    /**
     * Creates the table if needed and adds the columns it lacks, once per class. The transaction
     * is begun before the lock is taken, so the lock never waits while holding the database.
     */
    private void ensureTable(SQLiteDatabase db, Entity entity) {
        // Fast path without a transaction for classes this instance has already checked.
        synchronized (checkedTables) {
            if (checkedTables.contains(entity.type)) {
                return;
            }
        }
        db.beginTransaction();
        try {
            synchronized (checkedTables) {
                // Checked again under the lock, since another thread may have finished the same
                // class between the first check and here.
                if (!checkedTables.contains(entity.type)) {
                    createOrUpdateTable(db, entity);
                    checkedTables.add(entity.type);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void createOrUpdateTable(SQLiteDatabase db, Entity entity) {
        // For a class Game with a @ColumnAutoInc long id and a String title this builds CREATE
        // TABLE IF NOT EXISTS "Game" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "title" TEXT); an
        // existing table is left as it is.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(entity.table)).append(" (");
        for (int i = 0; i < entity.columns.size(); i++) {
            Column column = entity.columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(column.name)).append(' ').append(column.sqlType);
            if (column.autoInc) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
        }
        db.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(entity.table) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        for (Column column : entity.columns) {
            if (!existing.contains(column.name.toLowerCase(Locale.US))) {
                // A primary key cannot be added later; the column comes as a plain one.
                db.execSQL("ALTER TABLE " + quote(entity.table) + " ADD COLUMN "
                        + quote(column.name) + " " + column.sqlType);
            }
        }
    }

    /**
     * Two threads may both build a mapping for a new class; the later put replaces the earlier,
     * and both describe the same class.
     */
    private static Entity entity(Class<?> type) {
        Entity entity = ENTITIES.get(type);
        if (entity == null) {
            entity = new Entity(type);
            ENTITIES.put(type, entity);
        }
        return entity;
    }

    /** @return the SQLite type of a plain column of this Java type, or null if it is none. */
    private static String sqlType(Class<?> type) {
        // Booleans share INTEGER with whole numbers and enums are TEXT; any other field type gets
        // null, and Entity then leaves that field out of the table.
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == byte.class
                || type == Byte.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class
                || type == Float.class) {
            return "REAL";
        }
        if (type == String.class || type.isEnum()) {
            return "TEXT";
        }
        return null;
    }

    /**
     * Booleans become 1 or 0, Double and Float go in as double, other Numbers as long (Integer 5
     * becomes 5L), enums by name, and anything else, such as a text DAO key, by toString.
     */
    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Enum) {
            values.put(column, ((Enum<?>) value).name());
        } else {
            values.put(column, value.toString());
        }
    }

    /** @return the cursor value as the field type, or null if it cannot be one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        // The getter follows the field type, not the stored type; booleans read as true for any
        // non-zero value, and an enum name the class lacks gives null.
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == String.class) {
            return cursor.getString(index);
        } else if (type.isEnum()) {
            try {
                return Enum.valueOf((Class) type, cursor.getString(index));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    /** @return the value as the given field type (for keys copied between objects). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type) {
        // Copies a key between fields of differing types. Booleans become 1 or 0 unless the target
        // is boolean, text and enum targets go by text or enum name, and number targets pass
        // through Number: text is parsed as a double first, e.g. "42" to 42.0, then intValue 42;
        // non-numeric text throws NumberFormatException.
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean && type != boolean.class && type != Boolean.class) {
            value = (Boolean) value ? 1 : 0;
        }
        if (type == String.class) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class) type, value instanceof Enum ? ((Enum<?>) value).name()
                    : value.toString());
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            return value instanceof Number ? ((Number) value).longValue() != 0
                    : Boolean.parseBoolean(value.toString());
        }
        Number number = value instanceof Number ? (Number) value : Double.valueOf(value.toString());
        if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == short.class || type == Short.class) {
            return number.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        throw new IllegalArgumentException("Cannot convert " + value + " to " + type.getName());
    }

    /** @return the value as a selection argument, matching how put() stores it. */
    private static String toArg(Object value) {
        // Matches put, so a stored 1 is found by a key of true and an enum by its name.
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value.toString();
    }

    /** @return a RightList when the field takes one (List, ArrayList...), else the field's type. */
    @SuppressWarnings("unchecked")
    private static List<Object> newList(Class<?> type) {
        // isAssignableFrom holds for List, Collection, ArrayList and RightList fields, which all
        // get a RightList; a field of another List class, such as LinkedList, gets a new instance
        // of that class through its no-arg constructor.
        if (type.isAssignableFrom(RightList.class)) {
            return new RightList<Object>();
        }
        return (List<Object>) newInstance(type);
    }

    /**
     * Reads the element class from the declared generic type: List<Child> gives Child,
     * List<Box<Child>> gives Box; a raw List or List<?> throws.
     */
    private static Class<?> elementType(Field field) {
        Type generic = field.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
            if (args.length == 1 && args[0] instanceof Class) {
                return (Class<?>) args[0];
            }
            if (args.length == 1 && args[0] instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) args[0]).getRawType();
            }
        }
        throw new IllegalArgumentException("@ColumnChild field " + field.getName()
                + " needs a List type with its element class, e.g. List<Child>");
    }

    /** Looks up a field by name in the class and its superclasses. */
    private static Field findField(Class<?> type, String name) {
        // Stops before Object; unlike Entity, which maps only a class's own declared fields, this
        // also finds fields of superclasses.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // try the superclass
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no field " + name);
    }

    private static Object newInstance(Class<?> type) {
        return create(noArgConstructor(type));
    }

    private static Constructor<?> noArgConstructor(Class<?> type) {
        try {
            // Private constructors work too, as setAccessible opens them; a class whose
            // constructors all take arguments fails here.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " needs a no-arg constructor", e);
        }
    }

    private static Object create(Constructor<?> constructor) {
        try {
            return constructor.newInstance();
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Cannot create "
                    + constructor.getDeclaringClass().getName(), e);
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Field.set unboxes for primitive fields and throws IllegalArgumentException on null or a
     * mismatched type, which is why callers skip null values.
     */
    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Double quotes let any text serve as a name, spaces and SQL keywords included; an inner quote
     * is doubled, e.g. my"col becomes "my""col".
     */
    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    /** Table, columns and child lists of one class. */
    private static final class Entity {
        final Class<?> type;
        final String table;
        /**
         * Columns in the order getDeclaredFields returns them; this order sets the table's column
         * order and the slots of the DAO key array in query.
         */
        final List<Column> columns = new ArrayList<Column>();
        final List<Field> children = new ArrayList<Field>();
        Column autoInc;
        /**
         * Found on first use and kept; racing threads each look it up with the same result.
         */
        private volatile Constructor<?> constructor;

        Entity(Class<?> type) {
            this.type = type;
            TableName tableName = type.getAnnotation(TableName.class);
            table = tableName != null && !tableName.value().isEmpty()
                    ? tableName.value() : type.getSimpleName();
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || field.isAnnotationPresent(ColumnIgnore.class)) {
                    continue;
                }
                if (field.isAnnotationPresent(ColumnChild.class)) {
                    if (!List.class.isAssignableFrom(field.getType())) {
                        throw new IllegalArgumentException("@ColumnChild field " + field.getName()
                                + " of " + type.getName() + " must be a List");
                    }
                    field.setAccessible(true);
                    children.add(field);
                    continue;
                }
                ColumnName columnName = field.getAnnotation(ColumnName.class);
                String name = columnName != null && !columnName.value().isEmpty()
                        ? columnName.value() : field.getName();
                boolean dao = field.isAnnotationPresent(ColumnDAO.class);
                // A DAO column holds the referenced object's key, so its type is INTEGER whatever
                // the field's class.
                String sqlType = dao ? "INTEGER" : sqlType(field.getType());
                if (sqlType == null) {
                    continue;
                }
                // A DAO field is never the auto-increment one; a second @ColumnAutoInc, or one on
                // a non-integer field such as a String, throws.
                boolean auto = !dao && field.isAnnotationPresent(ColumnAutoInc.class);
                if (auto && (!"INTEGER".equals(sqlType) || autoInc != null)) {
                    throw new IllegalArgumentException(type.getName()
                            + " may have one @ColumnAutoInc field, of an integer type");
                }
                field.setAccessible(true);
                Column column = new Column(field, name, sqlType, auto, dao);
                columns.add(column);
                if (auto) {
                    autoInc = column;
                }
            }
            // At least one column is required; insert relies on it when it names the first column
            // for an empty row.
            if (columns.isEmpty()) {
                throw new IllegalArgumentException(type.getName() + " has no storable field");
            }
        }

        /** @return the column of the named field. */
        Column column(String fieldName) {
            // Matches the Java field name, not the column name, since @ColumnChild.foreignKey
            // names a field.
            for (Column column : columns) {
                if (column.field.getName().equals(fieldName)) {
                    return column;
                }
            }
            throw new IllegalArgumentException(type.getName() + " has no column for field "
                    + fieldName);
        }

        /** @return the key a {@link ColumnDAO} parent keeps: the auto-increment or "id" column. */
        Column key() {
            // The auto-increment column comes before a field named id; a DAO field named id is
            // never taken.
            if (autoInc != null) {
                return autoInc;
            }
            for (Column column : columns) {
                if (column.field.getName().equals("id") && !column.dao) {
                    return column;
                }
            }
            throw new IllegalArgumentException(type.getName()
                    + " needs an @ColumnAutoInc or id field to be a @ColumnDAO");
        }

        Object newInstance() {
            Constructor<?> c = constructor;
            if (c == null) {
                c = noArgConstructor(type);
                constructor = c;
            }
            return create(c);
        }
    }

    /** One column: its field, name and SQLite type. */
    private static final class Column {
        final Field field;
        final String name;
        final String sqlType;
        final boolean autoInc;
        final boolean dao;

        Column(Field field, String name, String sqlType, boolean autoInc, boolean dao) {
            this.field = field;
            this.name = name;
            this.sqlType = sqlType;
            this.autoInc = autoInc;
            this.dao = dao;
        }
    }

    /** Opens the database; tables are made on demand, so there is nothing to create here. */
    private static final class DBHandler extends SQLiteOpenHelper {

        DBHandler(Context context, String name, int version) {
            // Null selects the default cursor factory.
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * SQLiteOpenHelper's default onDowngrade throws, so this empty override lets a lower
         * version open the file unchanged.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
