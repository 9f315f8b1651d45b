/*
 * Mapper that writes store configuration, received as generic maps, into local tables, one table
 * or table family per method. Three write patterns recur: replace methods that take one map or a
 * list of maps, no-argument deletes paired with a following batch insert or replace, and
 * per-parent groups that delete child rows for one id before batch-inserting new children. Every
 * value travels in a Map<String, Object>, so the map keys must match the property names the mapped
 * SQL reads. A misspelled key does not fail at compile time.
 */
package com.norsavan.dao;

import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface SyncDataToStoreDao {

    /**
     * Returns one row as a column-to-value map; MyBatis returns null when there is no row and
     * throws TooManyResultsException when there is more than one.
     */
    Map<String, Object> getThirdMorgInfo();

    /**
     * After this no-argument delete and before batchInsertConfigure, the table holds no configure
     * rows. If the insert fails outside a transaction, the table stays that way. The same holds
     * for each later no-argument delete that is paired with an insert or replace.
     */
    void deleteConfigure();

    void batchInsertConfigure(@Param("list") List<Map<String, Object>> list);

    /**
     * The counterpart openForeignkey is declared further down. Since these are separate mapper
     * calls, nothing in this interface pairs them. A caller that issues closeForeignkey must issue
     * openForeignkey itself, including after a failure in between.
     */
    void closeForeignkey();

    /**
     * The single-map replace methods take one map rather than a list, so each call carries one
     * record's values under the keys its SQL reads.
     */
    void replaceBrand(Map<String, Object> value);

    void replaceOrganizations(Map<String, Object> value);

    void replaceMerchants(Map<String, Object> value);

    void replaceBusinessloc(@Param("list") List<Map<String, Object>> list);

    void replaceMembergrade(@Param("list") List<Map<String, Object>> list);

    /**
     * Takes no key, unlike the per-id deletes further down, and comes before replacePrivilege,
     * which receives its rows under the name pvList.
     */
    void deletePrivilege();

    void replacePrivilege(@Param("pvList") List<Map<String, Object>> pvList);

    void replaceParametersetting(Map<String, Object> parametersetting);

    void replaceAdvertisingsettings(Map<String, Object> advertisingsettings);

    void replaceTabletype(@Param("list") List<Map<String, Object>> list);

    void replacePractice(@Param("list") List<Map<String, Object>> list);

    void replaceReadingcard(@Param("list") List<Map<String, Object>> list);

    void replaceUserSetting(@Param("list") List<Map<String, Object>> list);

    void replaceRecommendcategory(@Param("list") List<Map<String, Object>> list);

    void replaceComputercategory(@Param("list") List<Map<String, Object>> list);

    /**
     * New and existing tables arrive as two separate lists, tablelist for insertTable and
     * oldtablelist for updateTable, so the caller splits the incoming rows before calling.
     */
    void insertTable(@Param("tablelist") List<Map<String, Object>> tablelist);

    void updateTable(@Param("oldtablelist") List<Map<String, Object>> oldtablelist);

    void deletePrinterinfotype();

    void replaceInsertPrinterinfotype(@Param("list") List<Map<String, Object>> list);

    void deletePrinterinfobill();

    void replaceInsertPrinterinfobill(@Param("list") List<Map<String, Object>> list);

    void deleteOgnbasestationprebillloc();

    void batchInsertOgnbasestationprebillloc(@Param("list") List<Map<String, Object>> list);

    void replaceBrandparameterset(@Param("list") List<Map<String, Object>> list);

    void deleteIds();

    void batchInsertIds(@Param("list") List<Map<String, Object>> list);

    void deleteShortcutkey();

    void batchInsertShortcutkey(@Param("list") List<Map<String, Object>> list);

    void deleteQuickkeys();

    void batchInsertQuickkeys(@Param("list") List<Map<String, Object>> list);

    void deletePossn();

    void batchInsertPossn(@Param("list") List<Map<String, Object>> list);

    void deleteOrgganyingstore();

    void batchInsertOrgganyingstore(@Param("list") List<Map<String, Object>> list);

    void deleteOrgeinvoicestore();

    void batchInsertOrgeinvoicestore(@Param("list") List<Map<String, Object>> list);

    void deleteEinvoice();

    void batchInsertEinvoice(@Param("list") List<Map<String, Object>> list);

    void deletePrinterTemplate();

    void batchInsertPrinterTemplate(@Param("list") List<Map<String, Object>> list);

    void deleteLicense();

    void batchInsertLicense(@Param("list") List<Map<String, Object>> list);

    void deleteProperty();

    void batchInsertProperty(@Param("list") List<Map<String, Object>> list);

    void deleteEasyset();

    void batchInsertEasyset(@Param("list") List<Map<String, Object>> list);

    void replaceElectronicscale(@Param("list") List<Map<String, Object>> list);

    void replaceCrowd(@Param("list") List<Map<String, Object>> list);

    void replaceBeeper(@Param("list") List<Map<String, Object>> list);

    void replaceMobilePayment(@Param("list") List<Map<String, Object>> list);

    void deleteWxdcgzh();

    void replaceWxdcgzh(@Param("list") List<Map<String, Object>> list);

    void replaceLanguage(@Param("list") List<Map<String, Object>> list);

    void replaceLangdocname(@Param("list") List<Map<String, Object>> list);

    void openForeignkey();

    void replaceDayoverdate(Map<String, Object> map);

    void replaceKdsLicense(Map<String, Object> map);

    /**
     * From here on, most groups follow one shape: a replace for the parent rows, deletes of child
     * rows keyed by one parent id, then batch inserts of the new children. A batch insert run
     * without its delete first can leave old and new children side by side.
     */
    void deleteMemberRcids(Integer memberconsumeid);

    void replaceMemberConsume(Map<String, Object> memberconsume);

    void batchInsertMemberConsumeRcids(@Param("memberconsumeRcids") List<Map<String, Object>> memberconsumeRcids);

    /**
     * Parent dish rows arrive under mapList, while each delete below takes a single dishesid, so
     * the caller runs the deletes once per dish before the batch inserts.
     */
    void replaceDishes(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteMenudishescost(Integer dishesid);

    void deleteMenudishesprice(Integer dishesid);

    void deleteMenudishes(Integer dishesid);

    void deleteDishespractice(Integer dishesid);

    void deleteMenucrowdprice(Integer dishesid);

    void deleteMealmarkdetailed(Integer dishesid);

    void batchInsertMenudishescost(@Param("list") List<Map<String, Object>> list);

    void batchInsertMenudishesprice(@Param("list") List<Map<String, Object>> list);

    void batchInsertMenudishes(@Param("list") List<Map<String, Object>> list);

    void batchInsertDishespractice(@Param("list") List<Map<String, Object>> list);

    void replaceMenucrowdprice(@Param("list") List<Map<String, Object>> list);

    void deleteMealmarkdetailedBymarkid(Integer dishesid);

    void replaceMealmarkdetailed(@Param("list") List<Map<String, Object>> list);

    void deletePackagedetailed(Integer dishesid);

    void batchInsertPackagedetailed(@Param("list") List<Map<String, Object>> list);

    void deleteAuxiliarydishestype(Integer dishesid);

    void batchInsertAuxiliarydishestype(@Param("list") List<Map<String, Object>> list);

    void replaceDictionary(@Param("list") List<Map<String, Object>> list);

    void deleteDictionarybrand(Integer dnid);

    void replacePowergroup(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteGroupprivilege(Integer pgid);

    void replaceUserinfo(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteUsergroup(Integer epid);

    void deleteUserorg(Integer epid);

    void replaceAccountaccuracy(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteOgnaccountaccuracy(Integer accountaccuracyid);

    void replacePayment(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteOgnpayment(Integer pmid);

    void replacePeriodschemetime(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteOgnperiodscheme(Integer pstid);

    void replaceDaycarryover(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteOrgdaycarryover(Integer daycarryoverid);

    void replaceMenu(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteTakeoutmenuogn(Integer menuid);

    void deleteMenuperiodtime(Integer menuid);

    void deleteBusinesslocmenu(Integer menuid);

    void replaceCostdepartment(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteBusinessloccdm(Integer cdid);

    /**
     * Both cost-department child sets are keyed by cdid and are written again by the two batch
     * inserts that follow.
     */
    void deleteReportcategorycdm(Integer cdid);

    void batchInsertBusinessloccdm(@Param("list") List<Map<String, Object>> list);

    void batchInsertReportcategorycdm(@Param("list") List<Map<String, Object>> list);

    void replaceOgnbasestation(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteOgnbasestationmealorder(Integer basestationid);

    void batchInsertOgnbasestationmealorder(@Param("list") List<Map<String, Object>> list);

    void replaceDiscountscheme(@Param("mapList") List<Map<String, Object>> mapList);

    /**
     * Five child sets hang off one dsid: rt, scheme, guest type, member grade brand set and
     * dishes. Each is deleted and batch-inserted separately, so a dsid change needs all five
     * pairs.
     */
    void deleteOgndiscountschemert(Integer dsid);

    void deleteOgndiscountscheme(Integer dsid);

    void batchInsertOgndiscountscheme(@Param("list") List<Map<String, Object>> list);

    void batchInsertOgndiscountschemert(@Param("list") List<Map<String, Object>> list);

    void deleteOgndiscountschemeguesttype(Integer dsid);

    void batchInsertOgndiscountschemeguesttype(@Param("list") List<Map<String, Object>> list);

    void deleteMembergradebrandset(Integer dsid);

    void batchInsertMembergradebrandset(@Param("list") List<Map<String, Object>> list);

    void deleteOgndiscountschemedishes(Integer dsid);

    void batchInsertOgndiscountschemedishes(@Param("list") List<Map<String, Object>> list);

    void replaceOgnkds(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteKdsbusinessloc(Integer kdsid);

    void batchInsertKdsbusinessloc(@Param("list") List<Map<String, Object>> list);

    void deleteKdsdishes(Integer kdsid);

    void batchInsertKdsdishes(@Param("list") List<Map<String, Object>> list);

    void deleteOgnbasestationkds(Integer kdsid);

    void batchInsertOgnbasestationkds(@Param("list") List<Map<String, Object>> list);

    void replaceMarketingprogram(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteOgnmarketingprogram(Integer programid);

    void batchInsertOgnmarketingprogram(@Param("list") List<Map<String, Object>> list);

    void deleteMarketingprogramguesttype(Integer programid);

    void batchInsertMarketingprogramguesttype(@Param("list") List<Map<String, Object>> list);

    void deleteMarketingprogramdetail(Integer programid);

    /**
     * Unlike its neighbours, this method takes one map rather than a list, so any rows it writes
     * must be carried inside that map under the keys its SQL reads.
     */
    void batchInsertMarketingprogramdetail(Map<String, Object> marketingprogramdetail);

    void deleteNobenefitreportcategory(Integer programid);

    void batchInsertNobenefitreportcategory(@Param("list") List<Map<String, Object>> list);

    void deleteSpecialdishes(Integer programid);

    void batchInsertSpecialdishes(@Param("list") List<Map<String, Object>> list);

    void deleteBenefit(Integer programid);

    void batchInsertBenefits(@Param("list") List<Map<String, Object>> list);

    /**
     * Printer-device children are keyed by the String pdguid rather than an Integer id, and each
     * of the four delete and batch-insert pairs below takes that guid.
     */
    void replacePrinterdevice(@Param("mapList") List<Map<String, Object>> mapList);

    void deletePrinterdevicetypebill(String pdguid);

    void batchInsertPrinterdevicetypebill(@Param("list") List<Map<String, Object>> list);

    void deletePrintersloc(String pdguid);

    void batchInsertPrintersloc(@Param("list") List<Map<String, Object>> list);

    void deletePrinterinfotypedishes(String pdguid);

    void batchInsertPrinterinfotypedishes(@Param("list") List<Map<String, Object>> list);

    void deletePrinterinfotypedishespractice(String pdguid);

    void batchInsertPrinterinfotypedishespractice(@Param("list") List<Map<String, Object>> list);

    void replaceRemarktype(@Param("mapList") List<Map<String, Object>> mapList);

    void replaceHoliday(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteOgnholiday(Integer holidayid);

    void batchInsertOgnholiday(@Param("list") List<Map<String, Object>> list);

    void replaceReportcategory(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteRcremark(Integer rcid);

    void replaceShifttype(@Param("mapList") List<Map<String, Object>> mapList);

    void deleteOgnshifttype(Integer stid);

    /**
     * Takes a single map, so shift-type links are written one record per call after
     * deleteOgnshifttype runs for one stid.
     */
    void insertOgnshifttype(Map<String, Object> insertMap);

    /**
     * These batch inserts are the insert halves of per-id deletes declared earlier:
     * dictionarybrand by dnid, groupprivilege by pgid, userorg and usergroup by epid,
     * ognaccountaccuracy by accountaccuracyid, ognpayment by pmid, ognperiodscheme by pstid,
     * orgdaycarryover by daycarryoverid, menuperiodtime, businesslocmenu and takeoutmenuogn by
     * menuid, and rcremark by rcid.
     */
    void batchInsertDictionarybrand(@Param("list") List<Map<String, Object>> list);

    void batchInsertGroupprivilege(@Param("list") List<Map<String, Object>> list);

    void batchInsertUserorg(@Param("list") List<Map<String, Object>> list);

    void batchInsertUsergroup(@Param("list") List<Map<String, Object>> list);

    void batchInsertOgnaccountaccuracy(@Param("list") List<Map<String, Object>> list);

    void batchInsertOgnpayment(@Param("list") List<Map<String, Object>> list);

    void batchInsertOgnperiodscheme(@Param("list") List<Map<String, Object>> list);

    void batchInsertOrgdaycarryover(@Param("list") List<Map<String, Object>> list);

    void batchInsertMenuperiodtime(@Param("list") List<Map<String, Object>> list);

    void batchInsertBusinesslocmenu(@Param("list") List<Map<String, Object>> list);

    void batchInsertTakeOutMenuOgn(@Param("list") List<Map<String, Object>> list);

    void batchInsertRcremark(@Param("list") List<Map<String, Object>> list);
}
