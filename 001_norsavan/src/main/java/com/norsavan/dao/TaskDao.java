package com.norsavan.dao;

public interface TaskDao {

    String checkMasterNull();

    void setTaskAlive(String arg0);

    String checkMaster();
}
