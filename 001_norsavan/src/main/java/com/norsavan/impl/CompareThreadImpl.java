/*
 * Runs one worker thread of a database sync for a single organization. First it executes every
 * non-empty SQL string in insertList through CompareDbDao.insert. Then it walks the table names
 * that getTables returns for its type, and for each name calls the matching inherited
 * *TableControl method with a new empty list of that table's model type and incrementFlag; some
 * calls also pass ognid. All state is set once in the constructor and only read by run, so one
 * instance carries one batch. The insert phase finishes before the first table-control call, and
 * table controls run in the order getTables lists them.
 */
package com.norsavan.impl;

import com.norsavan.dao.CompareDbDao;
import com.norsavan.model.Accountaccuracy;
import com.norsavan.model.Auxiliarydishestype;
import com.norsavan.model.Brand;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Businessloccdm;
import com.norsavan.model.Businesslocmenu;
import com.norsavan.model.Costdepartment;
import com.norsavan.model.Daycarryover;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Dictionarybrand;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Dishes;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.Groupprivilege;
import com.norsavan.model.Membergrade;
import com.norsavan.model.Membergradebrandset;
import com.norsavan.model.Menu;
import com.norsavan.model.Menudishes;
import com.norsavan.model.Menudishescost;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Menuperiodtime;
import com.norsavan.model.Merchants;
import com.norsavan.model.Merchantsregion;
import com.norsavan.model.Ognaccountaccuracy;
import com.norsavan.model.Ognbasestation;
import com.norsavan.model.Ognbasestationmealorder;
import com.norsavan.model.Ogndiscountscheme;
import com.norsavan.model.Ogndiscountschemedishes;
import com.norsavan.model.Ogndiscountschemeguesttype;
import com.norsavan.model.Ogndiscountschemeperiodtime;
import com.norsavan.model.Ogndiscountschemert;
import com.norsavan.model.Ognpayment;
import com.norsavan.model.Ognperiodscheme;
import com.norsavan.model.Organizations;
import com.norsavan.model.Orgdaycarryover;
import com.norsavan.model.Orgpos;
import com.norsavan.model.Packagedetailed;
import com.norsavan.model.Pantry;
import com.norsavan.model.Pantrybusinessloc;
import com.norsavan.model.Pantryprintcategory;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Payment;
import com.norsavan.model.Periodschemetime;
import com.norsavan.model.PosSN;
import com.norsavan.model.Powergroup;
import com.norsavan.model.Practice;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfobill;
import com.norsavan.model.Printerinfotype;
import com.norsavan.model.Printerinfotypedishes;
import com.norsavan.model.Printerinfotypedishespractice;
import com.norsavan.model.Printersloc;
import com.norsavan.model.Privilege;
import com.norsavan.model.Quickkeys;
import com.norsavan.model.Remindcategory;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Reportcategorycdm;
import com.norsavan.model.Table;
import com.norsavan.model.Tabletype;
import com.norsavan.model.Userbrand;
import com.norsavan.model.Usergroup;
import com.norsavan.model.Userinfo;
import com.norsavan.model.Userorg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends CompareDbServiceImpl to reuse its per-table *TableControl methods, and implements
 * Runnable so a caller can hand each instance to a thread or executor. The type field picks the
 * table group each instance handles, and no field is reassigned after construction.
 */
public class CompareThreadImpl extends CompareDbServiceImpl implements Runnable{

	private static final Logger logger = LoggerFactory.getLogger(CompareThreadImpl.class);

	/**
	 * 机构id
	 */
	private int ognid;
	/**
	 * 待插入临时表的语句
	 */
	private List<Map<String, List<String>>> insertList;

	/**
	 * 线程类型，决定同步哪一组表
	 */
	private int type;

	/**
	 * 是否增量更新标志
	 */
	private int incrementFlag;

	/**
	 * DAO used only for the raw statement inserts at the start of run. It must be non-null,
	 * because run calls toString on it before doing any other work.
	 */
	private CompareDbDao compareDbDao;

	/**
	 * Package-private, so it is built only from within com.norsavan.impl. insertList is stored
	 * by reference, not copied, so the caller should not change it while run() is in progress.
	 */
	CompareThreadImpl(int ognid, List<Map<String, List<String>>> insertList, int type, int incrementFlag, CompareDbDao compareDbDao){
		this.ognid = ognid;
		this.insertList = insertList;
		this.type = type;
		this.incrementFlag = incrementFlag;
		this.compareDbDao = compareDbDao;
	}

	@Override
	public void run() {
		// Logging the DAO's toString first means a null DAO fails here with a
		// NullPointerException, before any statement is inserted or any table is handled.
		logger.info(compareDbDao.toString());
		// insertList must be non-null. Its size counts maps, not SQL strings: two maps holding
		// five statements each log 2 here.
		logger.info("线程开始-->" + insertList.size());
		for(Map<String, List<String>> insertMap : insertList){
			// Copying the entry set into a new list means the loop walks a fixed list built at
			// this moment rather than the map's own entry-set view. Map keys are never read; only
			// the statement lists matter.
			List<Entry<String, List<String>>> entries = new ArrayList<Entry<String, List<String>>>(insertMap.entrySet());
			for (Entry<String, List<String>> inserts : entries) {
				// A null statement list is logged as size 0, so the log line itself cannot throw
				// on null input.
				logger.info("inserts.getValue().size()" + (inserts.getValue() == null ? 0 : inserts.getValue().size()));
				// Null and empty statement lists are skipped. An empty list would loop zero times
				// anyway, so the size check only saves the loop setup.
				if (inserts.getValue() != null && inserts.getValue().size() != 0) {
					for(String insertValue : inserts.getValue()){
						// Null and empty strings are skipped one by one, so a list like ["a", "",
						// null, "b"] issues exactly two inserts, "a" then "b". Statements run in
						// list order, map after map. Any exception from insert is not caught here,
						// so it ends run before the table phase starts and before the closing log
						// line.
						if(insertValue != null && !insertValue.equals("")){
							compareDbDao.insert(insertValue);
						}
					}
				}
			}
		}
		// This line is reached only after every map in insertList has been fully processed.
		logger.info("线程-->" + type + "临时表插入完成");

		// An unknown type yields an empty list, so such a thread performs only the insert phase
		// and then logs its end.
		List<String> tables = getTables(type);
		logger.info("线程-->" + type + "同步表组装完成");
		// Each table name leads to at most one control call. Each call gets a freshly created
		// empty list of the table's model type; what fills or reads that list is decided inside
		// CompareDbServiceImpl.
		for (String tableName : tables) {
			// A switch on a String compares with equals, so names from getTables must match these
			// case labels exactly, including lowercase.
			switch (tableName) {
				// Cases like this one also pass the thread's ognid as an extra argument; the
				// others pass only the new list and incrementFlag.
				case "ognaccountaccuracy":
					List<Ognaccountaccuracy> ognaccountaccuracy = new ArrayList<Ognaccountaccuracy>();
					ognaccountaccuracyTableControl(ognaccountaccuracy,ognid,incrementFlag);
					break;
				case "ognbasestation":
					List<Ognbasestation> ognbasestation = new ArrayList<Ognbasestation>();
					ognbasestationTableControl(ognbasestation,ognid,incrementFlag);
					break;
				case "ognbasestationmealorder":
					List<Ognbasestationmealorder> ognbasestationmealorder = new ArrayList<Ognbasestationmealorder>();
					ognbasestationmealorderTableControl(ognbasestationmealorder,ognid,incrementFlag);
					break;
				// membergrade and membergradebrandset are both in type 3's group, and run handles
				// them in that order, as getTables lists them.
				case "membergrade":
					List<Membergrade> membergrade = new ArrayList<Membergrade>();
					membergradeTableControl(membergrade,incrementFlag);
					break;
				case "membergradebrandset":
					List<Membergradebrandset> membergradebrandset = new ArrayList<Membergradebrandset>();
					membergradebrandsetTableControl(membergradebrandset,incrementFlag);
					break;
				case "accountaccuracy":
					List<Accountaccuracy> accountaccuracy = new ArrayList<Accountaccuracy>();
					accountaccuracyTableControl(accountaccuracy,incrementFlag);
					break;
				case "menudishescost":
					List<Menudishescost> menudishescost = new ArrayList<Menudishescost>();
					menudishescostTableControl(menudishescost,incrementFlag);
					break;
				case "businessloccdm":
					List<Businessloccdm> businessloccdm = new ArrayList<Businessloccdm>();
					businessloccdmTableControl(businessloccdm,ognid,incrementFlag);
					break;
				case "businesslocmenu":
					List<Businesslocmenu> businesslocmenu = new ArrayList<Businesslocmenu>();
					businesslocmenuTableControl(businesslocmenu,ognid,incrementFlag);
					break;
				case "dictionarybrand":
					List<Dictionarybrand> dictionarybrand = new ArrayList<Dictionarybrand>();
					dictionarybrandTableControl(dictionarybrand,incrementFlag);
					break;
				case "groupprivilege":
					List<Groupprivilege> groupprivilege = new ArrayList<Groupprivilege>();
					groupprivilegeTableControl(groupprivilege,incrementFlag);
					break;
				case "menuperiodtime":
					List<Menuperiodtime> menuperiodtime = new ArrayList<Menuperiodtime>();
					menuperiodtimeTableControl(menuperiodtime,incrementFlag);
					break;
				case "merchants":
					List<Merchants> merchants = new ArrayList<Merchants>();
					merchantsTableControl(merchants , incrementFlag);
					break;
				case "ognpayment":
					List<Ognpayment> ognpayment = new ArrayList<Ognpayment>();
					ognpaymentTableControl(ognpayment,incrementFlag);
					break;
				case "ognperiodscheme":
					List<Ognperiodscheme> ognperiodscheme = new ArrayList<Ognperiodscheme>();
					ognperiodschemeTableControl(ognperiodscheme,  ognid, incrementFlag);
					break;
				case "orgdaycarryover":
					List<Orgdaycarryover> orgdaycarryover = new ArrayList<Orgdaycarryover>();
					orgdaycarryoverTableControl(orgdaycarryover,ognid,incrementFlag);
					break;
				case "printersloc":
					List<Printersloc> printersloc = new ArrayList<Printersloc>();
					printerslocTableControl(printersloc ,ognid, incrementFlag);
					break;
				case "reportcategorycdm":
					List<Reportcategorycdm> reportcategorycdm = new ArrayList<Reportcategorycdm>();
					reportcategorycdmTableControl(reportcategorycdm,ognid,incrementFlag);
					break;
				case "userbrand":
					List<Userbrand> userbrand = new ArrayList<Userbrand>();
					userbrandTableControl(userbrand,ognid,incrementFlag);
					break;
				case "usergroup":
					List<Usergroup> usergroup = new ArrayList<Usergroup>();
					usergroupTableControl(usergroup,ognid,incrementFlag);
					break;
				case "userorg":
					List<Userorg> userorg = new ArrayList<Userorg>();
					userorgTableControl(userorg , incrementFlag);
					break;
				case "organizations":
					List<Organizations> organizations = new ArrayList<Organizations>();
					organizationsTableControl(organizations , incrementFlag);
					break;
				case "businessloc":
					List<Businessloc> businessloc = new ArrayList<Businessloc>();
					businesslocTableControl(businessloc , incrementFlag);
					break;
				case "dishes":
					List<Dishes> dishes = new ArrayList<Dishes>();
					dishesTableControl(dishes, incrementFlag);
					break;
				case "menu":
					List<Menu> menu = new ArrayList<Menu>();
					menuTableControl(menu , incrementFlag);
					break;
				case "brand":
					List<Brand> brands = new ArrayList<Brand>();
					brandTableControl(brands , incrementFlag);
					break;
				case "brandparameterset":
					List<Brandparameterset> brandparameterset = new ArrayList<Brandparameterset>();
					brandparametersetTableControl(brandparameterset ,incrementFlag);
					break;
				case "costdepartment":
					List<Costdepartment> costdepartment = new ArrayList<Costdepartment>();
					costdepartmentTableControl( costdepartment, incrementFlag);
					break;
				case "daycarryover":
					List<Daycarryover> daycarryover = new ArrayList<Daycarryover>();
					daycarryoverTableControl( daycarryover , incrementFlag);
					break;
				case "dictionary":
					List<Dictionary> dictionary = new ArrayList<Dictionary>();
					dictionaryTableControl(dictionary , ognid,incrementFlag);
					break;
				case "discountscheme":
					List<Discountscheme> discountscheme = new ArrayList<Discountscheme>();
					discountschemeTableControl(discountscheme , incrementFlag);
					break;
				case "auxiliarydishestype":
					List<Auxiliarydishestype> auxiliarydishestype = new ArrayList<Auxiliarydishestype>();
					auxiliarydishestypeTableControl(auxiliarydishestype , incrementFlag);
					break;
				case "dishespractice":
					List<Dishespractice> dishespractice = new ArrayList<Dishespractice>();
					dishespracticeTableControl(dishespractice , incrementFlag);
					break;
				case "menudishes":
					List<Menudishes> menudishes = new ArrayList<Menudishes>();
					menudishesTableControl(menudishes , incrementFlag);
					break;
				case "menudishesprice":
					List<Menudishesprice> menudishesprice = new ArrayList<Menudishesprice>();
					menudishespriceTableControl( menudishesprice, incrementFlag);
					break;
				case "merchantsregion":
					List<Merchantsregion> merchantsregion = new ArrayList<Merchantsregion>();
					merchantsregionTableControl(merchantsregion , incrementFlag);
					break;
				case "ogndiscountscheme":
					List<Ogndiscountscheme> ogndiscountscheme = new ArrayList<Ogndiscountscheme>();
					ogndiscountschemeTableControl(ogndiscountscheme , incrementFlag);
					break;
				// The label here is "discountschemedishes", while the model type and control
				// method carry the ogn prefix. Type 3 in getTables adds this exact label, so that
				// is the name that reaches this branch.
				case "discountschemedishes":
					List<Ogndiscountschemedishes> ogndiscountschemedishes = new ArrayList<Ogndiscountschemedishes>();
					ogndiscountschemedishesTableControl(ogndiscountschemedishes , incrementFlag);
					break;
				case "ogndiscountschemeguesttype":
					List<Ogndiscountschemeguesttype> ogndiscountschemeguesttype = new ArrayList<Ogndiscountschemeguesttype>();
					ogndiscountschemeguesttypeTableControl( ogndiscountschemeguesttype, incrementFlag);
					break;
				case "ogndiscountschemeperiodtime":
					List<Ogndiscountschemeperiodtime> ogndiscountschemeperiodtime = new ArrayList<Ogndiscountschemeperiodtime>();
					ogndiscountschemeperiodtimeTableControl(ogndiscountschemeperiodtime , incrementFlag);
					break;
				case "ogndiscountschemert":
					List<Ogndiscountschemert> ogndiscountschemert = new ArrayList<Ogndiscountschemert>();
					ogndiscountschemertTableControl(ogndiscountschemert,ognid,incrementFlag);
					break;
				// "table" is a plain lowercase string label. For type 3, getTables adds it right
				// after "tabletype", so tabletype is handled first within the same thread.
				case "table":
					List<Table> table = new ArrayList<Table>();
					tableTableControl(table, ognid,incrementFlag);
					break;
				case "orgpos":
					List<Orgpos> orgpos = new ArrayList<Orgpos>();
					orgposTableControl(orgpos , incrementFlag);
					break;
				case "packagedetailed":
					List<Packagedetailed> packagedetailed = new ArrayList<Packagedetailed>();
					packagedetailedTableControl( packagedetailed, incrementFlag);
					break;
				case "pantry":
					List<Pantry> pantry = new ArrayList<Pantry>();
					pantryTableControl(pantry , incrementFlag);
					break;
				case "pantrybusinessloc":
					List<Pantrybusinessloc> pantrybusinessloc = new ArrayList<Pantrybusinessloc>();
					pantrybusinesslocTableControl( pantrybusinessloc , incrementFlag);
					break;
				case "pantryprintcategory":
					List<Pantryprintcategory> pantryprintcategory = new ArrayList<Pantryprintcategory>();
					pantryprintcategoryTableControl(pantryprintcategory , incrementFlag);
					break;
				case "parametersetting":
					List<Parametersetting> parametersetting = new ArrayList<Parametersetting>();
					parametersettingTableControl( parametersetting, incrementFlag);
					break;
				case "payment":
					List<Payment> payment = new ArrayList<Payment>();
					paymentTableControl( payment , incrementFlag);
					break;
				case "periodschemetime":
					List<Periodschemetime> periodschemetime = new ArrayList<Periodschemetime>();
					periodschemetimeTableControl(periodschemetime , incrementFlag);
					break;
				case "powergroup":
					List<Powergroup> powergroup = new ArrayList<Powergroup>();
					powergroupTableControl( powergroup , incrementFlag);
					break;
				case "practice":
					List<Practice> practice = new ArrayList<Practice>();
					practiceTableControl( practice , incrementFlag);
					break;
				case "printerdevice":
					List<Printerdevice> printerdevice = new ArrayList<Printerdevice>();
					printerdeviceTableControl( printerdevice, incrementFlag);
					break;
				case "printerdevicetypebill":
					List<Printerdevicetypebill> printerdevicetypebill = new ArrayList<Printerdevicetypebill>();
					printerdevicetypebillTableControl( printerdevicetypebill , ognid,incrementFlag);
					break;
				case "privilege":
					List<Privilege> privilege = new ArrayList<Privilege>();
					privilegeTableControl( privilege , incrementFlag);
					break;
				case "printerinfobill":
					List<Printerinfobill> printerinfobill = new ArrayList<Printerinfobill>();
					printerinfobillTableControl(printerinfobill, incrementFlag);
					break;
				case "printerinfotype":
					List<Printerinfotype> printerinfotype = new ArrayList<Printerinfotype>();
					printerinfotypeTableControl(printerinfotype, incrementFlag);
					break;
				case "printerinfotypedishes":
					List<Printerinfotypedishes> printerinfotypedishes = new ArrayList<Printerinfotypedishes>();
					printerinfotypedishesTableControl(printerinfotypedishes,ognid, incrementFlag);
					break;
				case "printerinfotypedishespractice":
					List<Printerinfotypedishespractice> printerinfotypedishespractice = new ArrayList<Printerinfotypedishespractice>();
					printerinfotypedishespracticeTableControl( printerinfotypedishespractice,ognid, incrementFlag);
					break;
				case "remindcategory":
					List<Remindcategory> remindcategory = new ArrayList<Remindcategory>();
					remindcategoryTableControl( remindcategory , incrementFlag);
					break;
				case "reportcategory":
					List<Reportcategory> reportcategory = new ArrayList<Reportcategory>();
					reportcategoryTableControl( reportcategory, incrementFlag);
					break;
				case "tabletype":
					List<Tabletype> tabletype = new ArrayList<Tabletype>();
					tabletypeTableControl( tabletype, ognid,incrementFlag);
					break;
				case "userinfo":
					List<Userinfo> userinfo = new ArrayList<Userinfo>();
					userinfoTableControl(userinfo, ognid,incrementFlag);
					break;
				case "quickkeys":
					List<Quickkeys> quickkeys = new ArrayList<Quickkeys>();
					quickkeysTableControl(quickkeys , incrementFlag);
					break;
				// "possn" is the all-lowercase label that type 3 in getTables emits; the model
				// class is PosSN. The posSn list and ognid are passed like the other ognid-scoped
				// cases.
				case "possn":
					List<PosSN> posSn = new ArrayList<>();
					posSnTableControl(posSn,ognid, incrementFlag);
					break;
				// A name with no matching label ends here and is skipped without a log line or
				// exception, so the loop moves on to the next name.
				default:
					break;
			}
		}
		// This closing log line appears only when both the insert phase and every table-control
		// call complete without an exception.
		logger.info("线程结束-->" + type);
	}

	/**
	 * Builds a new mutable list on every call, so a caller may change the result without affecting
	 * other threads or later calls. Types 2 to 5 each map to a fixed group of names: 22 for type
	 * 2, 24 for type 3, 8 for type 4 and 10 for type 5. Any other value, such as 0, 1 or 6,
	 * returns an empty list. Being public and static, it can be called without an instance to see
	 * which names a type covers.
	 */
	public static final List<String> getTables(int type){
		List<String> tableList = new ArrayList<String>();

		// The order of the add calls inside each case is the order run handles the tables. For
		// example, with type 2 "menu" is handled before "menudishes", and "powergroup" before
		// "groupprivilege".
		switch (type) {
			// Type 2 groups dishes, menus, practices, report categories, users, business
			// locations, payments, period schemes and power groups, 22 names in all.
			case 2:
				tableList.add("dishes");
				tableList.add("menu");
				tableList.add("practice");
				tableList.add("reportcategory");
				tableList.add("auxiliarydishestype");
				tableList.add("dishespractice");
				tableList.add("menudishes");
				tableList.add("packagedetailed");
				tableList.add("menudishescost");
				tableList.add("userinfo");
				tableList.add("userorg");
				tableList.add("userbrand");
				tableList.add("costdepartment");
				tableList.add("businessloc");
				tableList.add("businessloccdm");
				tableList.add("payment");
				tableList.add("merchants");
				tableList.add("ognpayment");
				tableList.add("periodschemetime");
				tableList.add("ognperiodscheme");
				tableList.add("powergroup");
				tableList.add("groupprivilege");
				break;
			// Type 3 groups discount schemes, printer devices and info, pantries, table types and
			// tables, base stations, privileges, reminders, member grades and POS serials, 24
			// names in all.
			case 3:
				tableList.add("discountscheme");
				tableList.add("discountschemedishes");
				tableList.add("ogndiscountscheme");
				tableList.add("ogndiscountschemeguesttype");
				tableList.add("ogndiscountschemeperiodtime");
				tableList.add("ogndiscountschemert");
				tableList.add("printerdevice");
				tableList.add("printerinfotype");
				tableList.add("printerinfobill");
				tableList.add("pantry");
				tableList.add("pantrybusinessloc");
				tableList.add("pantryprintcategory");
				tableList.add("tabletype");
				tableList.add("table");
				tableList.add("ognbasestation");
				tableList.add("ognbasestationmealorder");
				tableList.add("privilege");
				tableList.add("remindcategory");
				tableList.add("shortkey");
				tableList.add("orgdaycarryover");
				tableList.add("membergrade");
				tableList.add("membergradebrandset");
				tableList.add("possn");
				tableList.add("accountaccuracy");
				break;
			// Type 4 holds 8 names, starting with businesslocmenu and ending with usergroup.
			case 4:
				tableList.add("businesslocmenu");
				tableList.add("parametersetting");
				tableList.add("menudishesprice");
				tableList.add("dictionarybrand");
				tableList.add("menuperiodtime");
				tableList.add("printersloc");
				tableList.add("reportcategorycdm");
				tableList.add("usergroup");
				break;
			// Type 5 holds 10 names, starting with printerinfotypedishes and ending with
			// quickkeys.
			case 5:
				tableList.add("printerinfotypedishes");
				tableList.add("printerinfotypedishespractice");
				tableList.add("printerdevicetypebill");
				tableList.add("daycarryover");
				tableList.add("brandparameterset");
				tableList.add("log");
				tableList.add("merchantsregion");
				tableList.add("orgpos");
				tableList.add("ognaccountaccuracy");
				tableList.add("quickkeys");
				break;
			// The default branch adds nothing, which gives the empty result that leaves run with
			// only its insert phase.
			default:
				break;
		}

		// Every element is a non-null literal, so the String switch in run never receives null
		// from this list.
		return tableList;
	}
	
}
