/*
 * Checks each DAO mapped statement against the live schema without running it. check walks the
 * configuration's statements and passes each new id under the package prefix to prepare. prepare
 * finds the mapper method, builds sample arguments with sample, binds the SQL and retries when a
 * <foreach> needs a list, then prepares the SQL on the given connection. Any error becomes one
 * failure line; success returns null.
 */
package com.norsavan;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;

import org.apache.ibatis.binding.MapperMethod;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.reflection.ParamNameResolver;
import org.apache.ibatis.session.Configuration;

/**
 * Prepares every mapped statement of the DAOs on the database server, with parameters made from the
 * DAO method's own parameter types, so that a statement that does not fit the schema (a missing
 * table or column, a syntax error) is named. Server-side prepare resolves every name without running
 * the statement.
 */
public class MapperStatements {

    /**
     * Takes the expression name from a binding error, e.g. "evaluating expression 'ids'" gives
     * "ids" and "p.ids" gives "p.ids".
     */
    private static final Pattern NOT_ITERABLE = Pattern.compile("evaluating expression '([\\w.]+)'");

    /**
     * @return one line per statement that the server refuses: the statement id, the error and the SQL
     */
    public static List<String> check(Configuration configuration, Connection serverPrepare, String packagePrefix) {
        // Failure lines are kept in the order in which statements are visited.
        List<String> failures = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Iterates a copy of the collection; its values hold each statement under both its full
        // and short id, and may hold objects that are not statements.
        for (Object o : new ArrayList<>(configuration.getMappedStatements())) {
            if (!(o instanceof MappedStatement)) {
                continue;
            }
            MappedStatement ms = (MappedStatement) o;
            String id = ms.getId();
            // Skips other packages, ids already seen and the sub-statements generated for
            // <selectKey>.
            if (!id.startsWith(packagePrefix) || !seen.add(id) || id.endsWith("!selectKey")) {
                continue;
            }
            String error = prepare(configuration, ms, serverPrepare);
            if (error != null) {
                // Failure line: the id, then the error on an indented next line.
                failures.add(id + "\n    " + error);
            }
        }
        return failures;
    }

    private static String prepare(Configuration configuration, MappedStatement ms, Connection connection) {
        String id = ms.getId();
        // Splits at the last dot: "com.norsavan.dao.SomeDao.list" gives interface
        // "com.norsavan.dao.SomeDao" and method "list".
        int dot = id.lastIndexOf('.');
        Method method = null;
        Class<?> mapper;
        try {
            mapper = Class.forName(id.substring(0, dot));
            for (Method m : mapper.getMethods()) {
                // Among same-named methods, a later non-default one replaces an earlier match, so
                // the abstract method wins over a default one.
                if (m.getName().equals(id.substring(dot + 1)) && (method == null || !m.isDefault())) {
                    method = m;
                }
            }
        } catch (ClassNotFoundException e) {
            return "no mapper interface " + id.substring(0, dot);
        }
        if (method == null) {
            return "no method " + id.substring(dot + 1) + " in the mapper interface";
        }
        // Methods declared by MyBatis-Plus are checked only when listed in INJECTED_IN_USE and
        // when the entity maps at least one field.
        if (method.getDeclaringClass().getName().startsWith("com.baomidou")) {
            // an injected statement over an entity without columns is never used by the code
            TableInfo table = TableInfoHelper.getTableInfo((Class<?>) entityType(mapper));
            if (!INJECTED_IN_USE.contains(method.getName()) || table == null || table.getFieldList().isEmpty()) {
                return null;
            }
        }
        Object[] args = new Object[method.getParameterCount()];
        Type[] types = method.getGenericParameterTypes();
        for (int i = 0; i < args.length; i++) {
            // A type-variable parameter, such as the entity T of BaseMapper, is sampled as the
            // mapper's entity class.
            Type t = types[i] instanceof TypeVariable ? entityType(mapper) : types[i];
            // Wrapper parameters stay null, so no condition SQL is added.
            args[i] = Wrapper.class.isAssignableFrom(method.getParameterTypes()[i]) ? null : sample(t, 0);
        }
        // A single plain argument comes back as itself, such as a SampleMap; several or annotated
        // ones come back as a MapperMethod.ParamMap keyed by name.
        Object param = new ParamNameResolver(configuration, method).getNamedParams(args);
        String sql = null;
        // Up to 8 attempts, each adding at most one list, so a statement needing more lists ends
        // with sql null.
        for (int attempt = 0; attempt < 8; attempt++) {
            try {
                BoundSql boundSql = ms.getBoundSql(param);
                sql = boundSql.getSql();
                break;
            } catch (RuntimeException e) {
                // a Map parameter read as a collection by <foreach>: give that key a list and retry
                Matcher m = NOT_ITERABLE.matcher(String.valueOf(e.getMessage()));
                // A top-level key such as "ids" in a bare SampleMap gets the list ["1"].
                if (param instanceof SampleMap && m.find() && !m.group(1).contains(".")) {
                    ((SampleMap) param).put(m.group(1), listOf("1"));
                    continue;
                }
                // Two-part paths such as "p.ids" put the list into the SampleMap held under "p";
                // deeper paths are reported.
                if (param instanceof MapperMethod.ParamMap && m.find()) {
                    String[] path = m.group(1).split("\\.");
                    Object holder = ((MapperMethod.ParamMap<?>) param).get(path[0]);
                    if (path.length == 2 && holder instanceof SampleMap) {
                        ((SampleMap) holder).put(path[1], listOf("1"));
                        continue;
                    }
                }
                return "cannot build the SQL: " + e.getMessage();
            }
        }
        if (sql == null) {
            return "cannot build the SQL";
        }
        // SQL of just "1" means the whole statement was one ${} placeholder, filled with the
        // sample "1".
        if ("1".equals(sql.trim())) {
            // the statement is only the SQL its caller passes at run time (${...})
            return null;
        }
        // With server-side prepare, the server resolves every table and column while preparing;
        // the statement is closed at once and never executed.
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            return null;
        } catch (Exception e) {
            // Whitespace is collapsed so the SQL fits on one line.
            return e.getMessage() + "\n    SQL: " + sql.replaceAll("\\s+", " ");
        }
    }

    /** The MyBatis-Plus statements that the shared BaseDao and the DAOs' default methods use. */
    private static final Set<String> INJECTED_IN_USE = new HashSet<>(java.util.Arrays.asList(
            "insert", "selectById", "updateById", "deleteById", "selectList", "selectByMap"));

    /** The entity of a mapper over BaseMapper&lt;T&gt;. */
    private static Type entityType(Class<?> mapper) {
        // Returns the first type argument of the first parameterized interface: XDao extends
        // BaseDao<Bill> gives Bill.
        for (Type t : mapper.getGenericInterfaces()) {
            if (t instanceof ParameterizedType) {
                Type e = ((ParameterizedType) t).getActualTypeArguments()[0];
                return e instanceof Class ? e : Object.class;
            }
            // A plain super-interface is searched recursively, e.g. XDao extends YDao extends
            // BaseMapper<Bill> gives Bill.
            if (t instanceof Class && ((Class<?>) t).getGenericInterfaces().length > 0) {
                return entityType((Class<?>) t);
            }
        }
        // Object.class when no type argument is found.
        return Object.class;
    }

    private static List<Object> listOf(Object element) {
        List<Object> list = new ArrayList<>();
        list.add(element);
        return list;
    }

    /**
     * Builds a sample of the type: "1" for text, 1 for numbers, FALSE, a current Timestamp,
     * one-element arrays and collections, a SampleMap, or a bean with its fields filled; depth
     * stops nesting past 2.
     */
    static Object sample(Type type, int depth) {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (raw == String.class || raw == Object.class || raw == Serializable.class || raw == CharSequence.class) {
            return "1";
        }
        if (raw == int.class || raw == Integer.class) {
            return 1;
        }
        if (raw == long.class || raw == Long.class) {
            return 1L;
        }
        if (raw == double.class || raw == Double.class || raw == float.class || raw == Float.class) {
            return 1.0;
        }
        if (raw == short.class || raw == Short.class) {
            return (short) 1;
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return Boolean.FALSE;
        }
        if (raw == BigDecimal.class) {
            return BigDecimal.ONE;
        }
        if (Date.class.isAssignableFrom(raw)) {
            return new java.sql.Timestamp(System.currentTimeMillis());
        }
        if (raw.isArray()) {
            // Array.set unboxes, so primitive arrays such as int[] get [1].
            Object array = Array.newInstance(raw.getComponentType(), 1);
            Array.set(array, 0, sample(raw.getComponentType(), depth + 1));
            return array;
        }
        if (Map.class.isAssignableFrom(raw)) {
            return new SampleMap();
        }
        if (Collection.class.isAssignableFrom(raw)) {
            // A raw collection type gets String elements.
            Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : String.class;
            // Set types get a HashSet and others an ArrayList, so List<Long> gives [1L].
            Collection<Object> c = Set.class.isAssignableFrom(raw) ? new HashSet<>() : new ArrayList<>();
            // Past depth 2 the element is "1" instead of a nested sample.
            c.add(depth > 2 ? "1" : sample(element, depth + 1));
            return c;
        }
        // Interfaces, enums and abstract types cannot be instantiated; null also ends recursion
        // past depth 2.
        if (raw.isInterface() || raw.isEnum() || Modifier.isAbstract(raw.getModifiers()) || depth > 2) {
            return null;
        }
        try {
            // Needs a no-argument constructor; any reflective or runtime failure returns null for
            // the whole bean.
            Object bean = raw.getDeclaredConstructor().newInstance();
            // Walks up the superclasses, so inherited fields are filled too; static and final
            // fields are skipped.
            for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    f.set(bean, sample(f.getGenericType(), depth + 1));
                }
            }
            return bean;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** A Map parameter whose every key holds a value ("1" unless a statement iterates it). */
    static class SampleMap extends HashMap<String, Object> {
        @Override
        public Object get(Object key) {
            // A key never put reads as "1"; the retries in prepare override it with ["1"].
            return super.containsKey(key) ? super.get(key) : "1";
        }

        @Override
        public boolean containsKey(Object key) {
            // Reports every key as present, so each property a statement asks for resolves to a
            // value.
            return true;
        }
    }
}
