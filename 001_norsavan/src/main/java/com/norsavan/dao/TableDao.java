/*
 * Mapper for dining tables and their state over BaseDao. It covers single-table lookups by number,
 * status updates keyed by organisation id, parent id or a map, YuDing reads and clean-ups, and
 * join and merge checks over lists of table numbers or ids. It also provides share-table and
 * status views built from request maps, and upload tracking of TableContain rows.
 */
package com.norsavan.dao;

import com.norsavan.bean.ShareTableStatusBean;
import com.norsavan.bean.TableInfoBean;
import com.norsavan.bean.TableStatusBean;
import com.norsavan.bean.UnOpenTableBean;
import com.norsavan.bean.hzzp.ZpTableBean;
import com.norsavan.model.Table;
import com.norsavan.model.TableContain;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface TableDao extends BaseDao<Table> {

    Table getByTableno(String tableno);

    void updateStatus(Integer ognid, Integer status);

    List<Table> getUsingShareTables(Integer tableid);

    List<TableStatusBean> getTableStatus();

    List<Map<String, Object>> getYuDingTables(String dayvalue);

    int updateYuDingTableStatus(Map<String, Object> map);

    List<Table> getAllTables();

    void updateTableStatusByUnDeleted(Map<String, Object> tableStatusMap);

    Map<String, Object> getTableCountForPercent(Map<String, Object> searchMap);

    Integer getMainTableid(Integer tableid);

    List<Table> getTablesForCopy(String changetableno);

    /**
     * The three join queries bind a List<Object> as jointableidlist, so the element type is not
     * fixed at compile time; getTableidsByTableno takes the same parameter name and returns
     * Integer ids.
     */
    List<Table> isJoinTablenew(@Param("jointableidlist") List<Object> jointableidlist);

    List<Integer> isJoineTableExist(@Param("jointableidlist") List<Object> jointableidlist);

    List<Integer> getTableidsByTableno(@Param("jointableidlist") List<Object> jointableidlist);

    /**
     * Both merge queries bind their List<Object> as mergetablenolist.
     */
    List<Table> isMergeTableExist(@Param("mergetablenolist") List<Object> mergetablenolist);

    List<Table> getTableByTableno(@Param("mergetablenolist") List<Object> mergetablenolist);

    List<Table> getShareTables(Integer tableid);

    void updateTableStatus(Map<String, Object> tableStatusMap);

    void cleanChildTable(Integer tableid);

    void deleteWeixStatus(String tableno);

    ZpTableBean zpTableVerify(String cid);

    List<TableContain> getUnUploadTableContains();

    void updateTableContainUploadStatus(@Param("tableContains") List<TableContain> tableContains);

    /**
     * Generic types are erased at runtime, so a caller that reads a value as Integer gets a
     * ClassCastException for any selected column that is not an Integer.
     */
    List<Map<String, Integer>> getAllTableIdentification();

    Integer getUsingCountByfatherid(Integer fatherid);

    void updateStatusApi(Integer fatherid, Integer tablestatus);

    void cleanYuDingTable(String tableno);

    Table getYuDingTableByTableno(String tableno);

    List<Table> getBanquetTable();

    List<TableInfoBean> getTableByBlid(Map<String, Object> map);

    List<ShareTableStatusBean> getLT(Map<String, Object> map);

    /**
     * The id list is bound as ids, and each row comes back as a column-to-value map.
     */
    List<Map<String, Object>> getShareFlagByTableIds(@Param("ids") List<Integer> ids);

    TableInfoBean getTableBeanByTableno(String tableno);

    List<ShareTableStatusBean> getBT(Map<String, Object> reqMap);

    List<ShareTableStatusBean> getDT(Map<String, Object> reqMap);

    List<ShareTableStatusBean> getCT(Map<String, Object> reqMap);

    List<ShareTableStatusBean> getHT(Map<String, Object> reqMap);

    List<UnOpenTableBean> getUnOpenTable(Map<String, Object> reqMap);

    List<ShareTableStatusBean> getCOPYT(Map<String, Object> reqMap);

    List<UnOpenTableBean> getCopytot(Map<String, Object> reqMap);

    List<ShareTableStatusBean> getUnCheckWeixOrder(Map<String, Object> reqMap);

    void tableUnlock(String tableno);

    List<Map<String, Object>> getMainTable(Map<String, Object> reqMap);
}
