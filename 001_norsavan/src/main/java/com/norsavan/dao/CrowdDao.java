package com.norsavan.dao;

public interface CrowdDao {

    String getBycrowdid(Integer membertype);
}
