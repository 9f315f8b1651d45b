/*
 * Declares lookup by int belid, a full listing, and plain and selective insert and update for
 * Billeventtlog records; no delete is declared.
 */
package com.norsavan.service;

import com.norsavan.model.Billeventtlog;
import java.util.List;

public interface BilleventtlogService {

    Billeventtlog get(int belid);

    List<Billeventtlog> getAll();

    int insert(Billeventtlog billeventtlog);

    int insertSelective(Billeventtlog billeventtlog);

    int update(Billeventtlog billeventtlog);

    int updateSelective(Billeventtlog billeventtlog);
}
