/*
 * Declares one boolean check, checkMaster, that takes no arguments.
 */
package com.norsavan.service;

public interface TaskService {

    boolean checkMaster();
}
