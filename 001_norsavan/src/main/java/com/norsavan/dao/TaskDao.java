/*
 * Declares three task queries: two string checks and an alive-type setter.
 */
package com.norsavan.dao;

public interface TaskDao {

    String checkMasterNull();

    void setTaskAlive(String aliveType);

    String checkMaster();
}
