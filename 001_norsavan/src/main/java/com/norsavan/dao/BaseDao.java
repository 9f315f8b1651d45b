/*
 * Gives every model DAO the by-key method names as thin delegates to BaseMapper calls; T must be a
 * MyBatis-Plus table entity with a key property, which update relies on.
 */
package com.norsavan.dao;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.ReflectionKit;

import java.io.Serializable;
import java.util.List;

/**
 * The by-key statements that recur in the DAOs over one model, on MyBatis-Plus's BaseMapper.
 */
public interface BaseDao<T> extends BaseMapper<T> {

    default T get(Serializable id) {
        return selectById(id);
    }

    default List<T> getAll() {
        // A null wrapper puts no condition on the select, so every row of the table is returned.
        return selectList(null);
    }

    default int insertSelective(T record) {
        return insert(record);
    }

    default int update(T record) {
        TableInfo info = TableInfoHelper.getTableInfo(record.getClass());
        UpdateWrapper<T> wrapper = new UpdateWrapper<>();
        wrapper.eq(info.getKeyColumn(), ReflectionKit.getFieldValue(record, info.getKeyProperty()));
        for (TableFieldInfo field : info.getFieldList()) {
            // numeric and boolean columns default to 0 and are read unboxed: a null there means "not given"
            Class<?> type = field.getPropertyType();
            // Each null property of any other type is set to NULL explicitly, so a null String
            // remark clears its column while a null Integer count leaves it as stored; columns
            // with update fill, logical delete or version handling are left to MyBatis-Plus.
            if (ReflectionKit.getFieldValue(record, field.getProperty()) == null
                    && !Number.class.isAssignableFrom(type) && type != Boolean.class
                    && !field.isWithUpdateFill() && !field.isLogicDelete() && !field.isVersion()) {
                wrapper.set(field.getColumn(), null);
            }
        }
        // The record's non-null properties go into the SET clause alongside the explicit NULLs,
        // all limited to the row matched by key.
        return update(record, wrapper);
    }

    default int updateSelective(T record) {
        return updateById(record);
    }

    default int delete(Serializable id) {
        return deleteById(id);
    }
}
