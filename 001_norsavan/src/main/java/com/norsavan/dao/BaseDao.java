package com.norsavan.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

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
        return selectList(null);
    }

    default int insertSelective(T record) {
        return insert(record);
    }

    default int update(T record) {
        return updateById(record);
    }

    default int updateSelective(T record) {
        return updateById(record);
    }

    default int delete(Serializable id) {
        return deleteById(id);
    }
}
