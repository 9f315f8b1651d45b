/*
 * Stores WeixOrderInDb rows: it lists them by table number, inserts them, gets and updates them by
 * id, and deletes or calls SetOk per table number.
 */
package com.norsavan.dao;

import com.norsavan.bean.weixin.WeixOrderInDb;
import java.util.List;

public interface WeixOrderDao {

    List<WeixOrderInDb> getOrderJsonByTabelno(String tableno);

    void insert(WeixOrderInDb weixOrderInDb);

    WeixOrderInDb get(Integer id);

    void deleteWeixOrder(String tableno);

    void SetOk(String tableno);

    void updateById(WeixOrderInDb weixOrderInDb);
}
