package com.norsavan.master;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.ReflectionKit;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * One row of any model for the master-data tests (ids 4000-4999, texts "T4..."): its key when the
 * program does not number it, every column set from n ("T4n", n, n.5, a time), and one column (the
 * first text, else the first number) that the tests change and, in a table without a key, find the
 * row by.
 */
class Records {

    final Object row;
    final TableInfo table;
    /** The column set to n or "T4n"; null when the model holds only its key. */
    final TableFieldInfo field;

    Records(Class<?> model, int n, Class<?> keyParameter) throws Exception {
        row = model.getDeclaredConstructor().newInstance();
        table = TableInfoHelper.getTableInfo(model);
        if (table.havePK() && table.getIdType() != IdType.AUTO) {
            Class<?> t = table.getKeyType();
            set(table.getKeyProperty(), t == Date.class ? new Date(1080000000000L + n * 1000L)
                    : t != String.class ? (Object) n : keyParameter == int.class ? String.valueOf(n) : "T4" + n);
        }
        field = table.getFieldList().stream().filter(f -> f.getPropertyType() == String.class).findFirst()
                .orElse(table.getFieldList().stream().filter(f -> f.getPropertyType() == Integer.class).findFirst().orElse(null));
        for (TableFieldInfo f : table.getFieldList()) {
            set(f.getProperty(), value(f.getPropertyType(), n));
        }
    }

    /** The value the column takes for number n. */
    Object value(int n) {
        return value(field.getPropertyType(), n);
    }

    /** The value a column of that type takes for number n: "T4n", n, n.5, true or a time n seconds on. */
    static Object value(Class<?> t, int n) {
        return t == String.class ? "T4" + n : t == Integer.class ? (Object) n : t == Long.class ? (Object) (long) n
                : t == Double.class ? (Object) (n + 0.5) : t == Boolean.class ? Boolean.TRUE : t == Date.class ? new Date(1080000000000L + n * 1000L) : null;
    }

    /**
     * The row as the program read it back holds every column as written (but a column whose name the
     * model holds twice, in two cases, which the reading maps to either).
     */
    void assertKept(Object read) throws Exception {
        if (table.havePK()) {
            assertEquals(key(), property(read, table.getKeyProperty()), table.getKeyProperty());
        }
        for (TableFieldInfo f : table.getFieldList()) {
            if (ReflectionKit.getFieldList(row.getClass()).stream().filter(o -> o.getName().equalsIgnoreCase(f.getProperty())).count() == 1) {
                assertEquals(get(f.getProperty()), property(read, f.getProperty()), f.getProperty());
            }
        }
    }

    Object key() throws Exception {
        return get(table.getKeyProperty());
    }

    /** WHERE clause that finds the row: by key, else by the column. */
    String where() {
        return " WHERE " + (table.havePK() ? table.getKeyColumn() : field.getColumn()) + " = ?";
    }

    Object whereValue() throws Exception {
        return table.havePK() ? key() : get(field.getProperty());
    }

    Object get(String property) throws Exception {
        return property(row, property);
    }

    void set(String property, Object value) throws Exception {
        field(row.getClass(), property).set(row, value);
    }

    static Object property(Object bean, String property) throws Exception {
        return field(bean.getClass(), property).get(bean);
    }

    private static Field field(Class<?> type, String name) {
        Field f = ReflectionKit.getFieldMap(type).get(name);
        f.setAccessible(true);
        return f;
    }
}
