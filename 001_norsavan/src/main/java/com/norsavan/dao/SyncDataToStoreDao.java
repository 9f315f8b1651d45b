package com.norsavan.dao;

import java.util.List;
import java.util.Map;

public interface SyncDataToStoreDao {

    Map<String, Object> getThirdMorgInfo();

    void deleteConfigure();

    void batchInsertConfigure(List<Map<String, Object>> list);

    void closeForeignkey();

    void replaceBrand(Map<String, Object> value);

    void replaceOrganizations(Map<String, Object> value);

    void replaceMerchants(Map<String, Object> value);

    void replaceBusinessloc(List<Map<String, Object>> list);

    void replaceMembergrade(List<Map<String, Object>> list);

    void deletePrivilege();

    void replacePrivilege(List<Map<String, Object>> pvList);

    void replaceParametersetting(Map<String, Object> arg0);

    void replaceAdvertisingsettings(Map<String, Object> arg0);

    void replaceTabletype(List<Map<String, Object>> list);

    void replacePractice(List<Map<String, Object>> list);

    void replaceReadingcard(List<Map<String, Object>> list);

    void replaceUserSetting(List<Map<String, Object>> list);

    void replaceRecommendcategory(List<Map<String, Object>> list);

    void replaceComputercategory(List<Map<String, Object>> list);

    void insertTable(List<Map<String, Object>> tablelist);

    void updateTable(List<Map<String, Object>> oldtablelist);

    void deletePrinterinfotype();

    void replaceInsertPrinterinfotype(List<Map<String, Object>> list);

    void deletePrinterinfobill();

    void replaceInsertPrinterinfobill(List<Map<String, Object>> list);

    void deleteOgnbasestationprebillloc();

    void batchInsertOgnbasestationprebillloc(List<Map<String, Object>> list);

    void replaceBrandparameterset(List<Map<String, Object>> list);

    void deleteIds();

    void batchInsertIds(List<Map<String, Object>> list);

    void deleteShortcutkey();

    void batchInsertShortcutkey(List<Map<String, Object>> list);

    void deleteQuickkeys();

    void batchInsertQuickkeys(List<Map<String, Object>> list);

    void deletePossn();

    void batchInsertPossn(List<Map<String, Object>> list);

    void deleteOrgganyingstore();

    void batchInsertOrgganyingstore(List<Map<String, Object>> list);

    void deleteOrgeinvoicestore();

    void batchInsertOrgeinvoicestore(List<Map<String, Object>> list);

    void deleteEinvoice();

    void batchInsertEinvoice(List<Map<String, Object>> list);

    void deletePrinterTemplate();

    void batchInsertPrinterTemplate(List<Map<String, Object>> list);

    void deleteLicense();

    void batchInsertLicense(List<Map<String, Object>> list);

    void deleteProperty();

    void batchInsertProperty(List<Map<String, Object>> list);

    void deleteEasyset();

    void batchInsertEasyset(List<Map<String, Object>> list);

    void replaceElectronicscale(List<Map<String, Object>> list);

    void replaceCrowd(List<Map<String, Object>> list);

    void replaceBeeper(List<Map<String, Object>> list);

    void replaceMobilePayment(List<Map<String, Object>> list);

    void deleteWxdcgzh();

    void replaceWxdcgzh(List<Map<String, Object>> list);

    void replaceLanguage(List<Map<String, Object>> list);

    void replaceLangdocname(List<Map<String, Object>> list);

    void openForeignkey();

    void replaceDayoverdate(Map<String, Object> map);

    void replaceKdsLicense(Map<String, Object> map);

    void deleteMemberRcids(Integer arg0);

    void replaceMemberConsume(Map<String, Object> i);

    void batchInsertMemberConsumeRcids(List<Map<String, Object>> list_);

    void replaceDishes(List<Map<String, Object>> mapList);

    void deleteMenudishescost(Integer dishesid);

    void deleteMenudishesprice(Integer dishesid);

    void deleteMenudishes(Integer dishesid);

    void deleteDishespractice(Integer dishesid);

    void deleteMenucrowdprice(Integer dishesid);

    void deleteMealmarkdetailed(Integer dishesid);

    void batchInsertMenudishescost(List<Map<String, Object>> list);

    void batchInsertMenudishesprice(List<Map<String, Object>> list);

    void batchInsertMenudishes(List<Map<String, Object>> list);

    void batchInsertDishespractice(List<Map<String, Object>> list);

    void replaceMenucrowdprice(List<Map<String, Object>> list);

    void deleteMealmarkdetailedBymarkid(Integer dishesid);

    void replaceMealmarkdetailed(List<Map<String, Object>> list);

    void deletePackagedetailed(Integer dishesid);

    void batchInsertPackagedetailed(List<Map<String, Object>> list);

    void deleteAuxiliarydishestype(Integer dishesid);

    void batchInsertAuxiliarydishestype(List<Map<String, Object>> list);

    void replaceDictionary(List<Map<String, Object>> list);

    void deleteDictionarybrand(Integer dnid);

    void replacePowergroup(List<Map<String, Object>> mapList);

    void deleteGroupprivilege(Integer arg0);

    void replaceUserinfo(List<Map<String, Object>> mapList);

    void deleteUsergroup(Integer epid);

    void deleteUserorg(Integer epid);

    void replaceAccountaccuracy(List<Map<String, Object>> mapList);

    void deleteOgnaccountaccuracy(Integer arg0);

    void replacePayment(List<Map<String, Object>> mapList);

    void deleteOgnpayment(Integer arg0);

    void replacePeriodschemetime(List<Map<String, Object>> mapList);

    void deleteOgnperiodscheme(Integer arg0);

    void replaceDaycarryover(List<Map<String, Object>> mapList);

    void deleteOrgdaycarryover(Integer arg0);

    void replaceMenu(List<Map<String, Object>> mapList);

    void deleteTakeoutmenuogn(Integer menuid);

    void deleteMenuperiodtime(Integer menuid);

    void deleteBusinesslocmenu(Integer arg0);

    void replaceCostdepartment(List<Map<String, Object>> mapList);

    void deleteBusinessloccdm(Integer cdid);

    void deleteReportcategorycdm(Integer cdid);

    void batchInsertBusinessloccdm(List<Map<String, Object>> list);

    void batchInsertReportcategorycdm(List<Map<String, Object>> list);

    void replaceOgnbasestation(List<Map<String, Object>> mapList);

    void deleteOgnbasestationmealorder(Integer arg0);

    void batchInsertOgnbasestationmealorder(List<Map<String, Object>> list);

    void replaceDiscountscheme(List<Map<String, Object>> mapList);

    void deleteOgndiscountschemert(Integer dsid);

    void deleteOgndiscountscheme(Integer dsid);

    void batchInsertOgndiscountscheme(List<Map<String, Object>> list);

    void batchInsertOgndiscountschemert(List<Map<String, Object>> list);

    void deleteOgndiscountschemeguesttype(Integer dsid);

    void batchInsertOgndiscountschemeguesttype(List<Map<String, Object>> list);

    void deleteMembergradebrandset(Integer dsid);

    void batchInsertMembergradebrandset(List<Map<String, Object>> list);

    void deleteOgndiscountschemedishes(Integer dsid);

    void batchInsertOgndiscountschemedishes(List<Map<String, Object>> list);

    void replaceOgnkds(List<Map<String, Object>> mapList);

    void deleteKdsbusinessloc(Integer kdsid);

    void batchInsertKdsbusinessloc(List<Map<String, Object>> list);

    void deleteKdsdishes(Integer kdsid);

    void batchInsertKdsdishes(List<Map<String, Object>> list);

    void deleteOgnbasestationkds(Integer kdsid);

    void batchInsertOgnbasestationkds(List<Map<String, Object>> list);

    void replaceMarketingprogram(List<Map<String, Object>> mapList);

    void deleteOgnmarketingprogram(Integer programid);

    void batchInsertOgnmarketingprogram(List<Map<String, Object>> list);

    void deleteMarketingprogramguesttype(Integer programid);

    void batchInsertMarketingprogramguesttype(List<Map<String, Object>> list);

    void deleteMarketingprogramdetail(Integer programid);

    void batchInsertMarketingprogramdetail(Map<String, Object> ml);

    void deleteNobenefitreportcategory(Integer programid);

    void batchInsertNobenefitreportcategory(List<Map<String, Object>> list);

    void deleteSpecialdishes(Integer programid);

    void batchInsertSpecialdishes(List<Map<String, Object>> list);

    void deleteBenefit(Integer programid);

    void batchInsertBenefits(List<Map<String, Object>> list);

    void replacePrinterdevice(List<Map<String, Object>> mapList1);

    void deletePrinterdevicetypebill(String pdguid);

    void batchInsertPrinterdevicetypebill(List<Map<String, Object>> list);

    void deletePrintersloc(String pdguid);

    void batchInsertPrintersloc(List<Map<String, Object>> list);

    void deletePrinterinfotypedishes(String pdguid);

    void batchInsertPrinterinfotypedishes(List<Map<String, Object>> list);

    void deletePrinterinfotypedishespractice(String pdguid);

    void batchInsertPrinterinfotypedishespractice(List<Map<String, Object>> list);

    void replaceRemarktype(List<Map<String, Object>> mapList);

    void replaceHoliday(List<Map<String, Object>> mapList);

    void deleteOgnholiday(Integer holidayid);

    void batchInsertOgnholiday(List<Map<String, Object>> list);

    void replaceReportcategory(List<Map<String, Object>> mapList);

    void deleteRcremark(Integer rcid);

    void replaceShifttype(List<Map<String, Object>> mapList);

    void deleteOgnshifttype(Integer arg0);

    void insertOgnshifttype(Map<String, Object> insertMap);

    void batchInsertDictionarybrand(List<Map<String, Object>> list);

    void batchInsertGroupprivilege(List<Map<String, Object>> list);

    void batchInsertUserorg(List<Map<String, Object>> list);

    void batchInsertUsergroup(List<Map<String, Object>> list);

    void batchInsertOgnaccountaccuracy(List<Map<String, Object>> list);

    void batchInsertOgnpayment(List<Map<String, Object>> list);

    void batchInsertOgnperiodscheme(List<Map<String, Object>> list);

    void batchInsertOrgdaycarryover(List<Map<String, Object>> list);

    void batchInsertMenuperiodtime(List<Map<String, Object>> list);

    void batchInsertBusinesslocmenu(List<Map<String, Object>> list);

    void batchInsertTakeOutMenuOgn(List<Map<String, Object>> list);

    void batchInsertRcremark(List<Map<String, Object>> list);
}
