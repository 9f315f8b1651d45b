-- The store database: one table per model (the class name in lower case), one column per field,
-- keys as the models' @TableId.

CREATE TABLE IF NOT EXISTS `accountaccuracy` (
  `accountaccuracyid` INT AUTO_INCREMENT NOT NULL,
  `isdownload` INT DEFAULT 0,
  `platformtype` INT DEFAULT 0,
  `jejdvalue` INT DEFAULT 0,
  PRIMARY KEY (`accountaccuracyid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `acewillparamset` (
  `id` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `advertisingsettings` (
  `advertisingid` INT AUTO_INCREMENT NOT NULL,
  `ognid` INT DEFAULT 0,
  `updatetime` DATETIME,
  `img1` TEXT,
  `img2` TEXT,
  `img3` TEXT,
  `img4` TEXT,
  `img5` TEXT,
  `img6` TEXT,
  `img7` TEXT,
  `img8` TEXT,
  `img9` TEXT,
  `img10` TEXT,
  `speed` INT DEFAULT 0,
  `billshowflag` INT DEFAULT 0,
  PRIMARY KEY (`advertisingid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ampayflow` (
  `date` DATETIME,
  `payNo` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`payNo`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `aomiconfig` (
  `appid` VARCHAR(255) NOT NULL,
  `merchantid` VARCHAR(255),
  `privatekey` TEXT,
  `severurl` TEXT,
  `ambilldate` DATETIME,
  PRIMARY KEY (`appid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `auxiliarydishestype` (
  `rpdid` INT AUTO_INCREMENT NOT NULL,
  `count` INT DEFAULT 0,
  `rpdtype` INT DEFAULT 0,
  `rpdname` VARCHAR(255),
  PRIMARY KEY (`rpdid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `backtakeoutfoodbill` (
  `outorderid` VARCHAR(255),
  `refundId` VARCHAR(255) NOT NULL,
  `atype` INT DEFAULT 0,
  `orderid` VARCHAR(255),
  `refundPrice` DOUBLE DEFAULT 0,
  `ognid` INT DEFAULT 0,
  PRIMARY KEY (`refundId`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `backtakeoutfoodbilldetailed` (
  `properties` VARCHAR(255),
  `itemname` VARCHAR(255),
  `refundprice` DOUBLE DEFAULT 0,
  `partcount` DOUBLE DEFAULT 0,
  `refundId` VARCHAR(255),
  `orderid` VARCHAR(255),
  `outorderid` VARCHAR(255),
  `originalprice` DOUBLE DEFAULT 0,
  `itemmemo` TEXT,
  `dishsno` VARCHAR(255),
  `nature` VARCHAR(255),
  `ognid` INT DEFAULT 0,
  `partstatus` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `banquet` (
  `banquetid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`banquetid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `beeper` (
  `computerip` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `bill` (
  `billid` VARCHAR(255) NOT NULL,
  `qrcode` VARCHAR(255),
  `paydate` DATETIME,
  `remark` TEXT,
  `consume` DOUBLE DEFAULT 0,
  `buffetbillids` VARCHAR(255),
  `buffetbillid` VARCHAR(255),
  `bufferbillno` VARCHAR(255),
  `billno` VARCHAR(255),
  `grantinvoice` DOUBLE DEFAULT 0,
  `invoicecode` VARCHAR(255),
  `invoiceflag` INT DEFAULT 0,
  `invoicelsh` VARCHAR(255),
  `uploadstatus` INT DEFAULT 0,
  `paytime` DATETIME,
  `paylines` INT DEFAULT 0,
  `tableid` INT DEFAULT 0,
  `choosepayment` INT DEFAULT 0,
  `fatherbillid` INT DEFAULT 0,
  `usingtype` INT DEFAULT 0,
  `payshift` INT DEFAULT 0,
  `payuserid` INT DEFAULT 0,
  `payflag` INT DEFAULT 0,
  `pricediff` DOUBLE DEFAULT 0,
  `memberpriceflag` INT DEFAULT 0,
  `memberno` VARCHAR(255),
  `expandid` VARCHAR(255),
  `expandtempletid` VARCHAR(255),
  `invoiceheader` VARCHAR(255),
  `changeamount` DOUBLE DEFAULT 0,
  `group` INT DEFAULT 0,
  `fanjieepid` INT DEFAULT 0,
  `ognid` INT DEFAULT 0,
  `totalconsume` DOUBLE DEFAULT 0,
  `member` INT DEFAULT 0,
  `source` INT DEFAULT 0,
  `ispzwexin` INT DEFAULT 0,
  `outorderid` VARCHAR(255),
  `datetime` DATETIME,
  `payptid` INT DEFAULT 0,
  `serviceamount` DOUBLE DEFAULT 0,
  `teaamount` DOUBLE DEFAULT 0,
  `noconsume` DOUBLE DEFAULT 0,
  `vouchernoconsume` DOUBLE DEFAULT 0,
  `realprice` DOUBLE DEFAULT 0,
  `freeAmount` DOUBLE DEFAULT 0,
  `dandiscountamount` DOUBLE DEFAULT 0,
  `discountamount` DOUBLE DEFAULT 0,
  `specialoffer` DOUBLE DEFAULT 0,
  `serviceflag` INT DEFAULT 0,
  `service` DOUBLE DEFAULT 0,
  `discount` DOUBLE DEFAULT 0,
  `tables` INT DEFAULT 0,
  `percentchangeamount` DOUBLE DEFAULT 0,
  `message` TEXT,
  `dayIndex` VARCHAR(255),
  `useepid` INT DEFAULT 0,
  `notype` INT DEFAULT 0,
  `packing` DOUBLE DEFAULT 0,
  `buyagainamount` DOUBLE DEFAULT 0,
  `dsid` INT DEFAULT 0,
  `dstype` INT DEFAULT 0,
  `unfavorableamount` DOUBLE DEFAULT 0,
  `favorableamount` DOUBLE DEFAULT 0,
  `printedlines` INT DEFAULT 0,
  `billremark` TEXT,
  `evaluateurl` TEXT,
  `fastfoodno` VARCHAR(255),
  `tablename` VARCHAR(255),
  `tableno` VARCHAR(255),
  `receivedprice` DOUBLE DEFAULT 0,
  `nsrsbh` VARCHAR(255),
  `alipayprice` DOUBLE DEFAULT 0,
  `couponsprice` DOUBLE DEFAULT 0,
  `membercouponsprice` DOUBLE DEFAULT 0,
  `papercouponsprice` DOUBLE DEFAULT 0,
  `otherdiscountprice` DOUBLE DEFAULT 0,
  `invoice` DOUBLE DEFAULT 0,
  `printflag` INT DEFAULT 0,
  `membername` VARCHAR(255),
  `membertype` VARCHAR(255),
  `lowest` VARCHAR(255),
  `wuseepid` INT DEFAULT 0,
  `gratuity` DOUBLE DEFAULT 0,
  `timeoutprice` DOUBLE DEFAULT 0,
  `billNum` VARCHAR(255),
  `isnoopentable` INT DEFAULT 0,
  `blid` INT DEFAULT 0,
  `openptid` INT DEFAULT 0,
  `stid` INT DEFAULT 0,
  `cleantime` DATETIME,
  `boxtotalamount` DOUBLE DEFAULT 0,
  `rbillno` VARCHAR(255),
  `tainumber` VARCHAR(255),
  `omporderuuid` VARCHAR(255),
  `timeoutrealprice` DOUBLE DEFAULT 0,
  `servicerealprice` DOUBLE DEFAULT 0,
  `tearealprice` DOUBLE DEFAULT 0,
  `gratuityrealprice` DOUBLE DEFAULT 0,
  `noconsumerealprice` DOUBLE DEFAULT 0,
  `packingrealprice` DOUBLE DEFAULT 0,
  `possn` VARCHAR(255),
  `pretime` DATETIME,
  `mealmarkflag` INT DEFAULT 0,
  `iscleantable` INT DEFAULT 0,
  `invoiceuserid` INT DEFAULT 0,
  `meituanAllinPayId` BIGINT DEFAULT 0,
  PRIMARY KEY (`billid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billaccountinfo` (
  `member` INT DEFAULT 0,
  `tables` INT DEFAULT 0,
  `paidtables` INT DEFAULT 0,
  `amount` DOUBLE DEFAULT 0,
  `paidamount` DOUBLE DEFAULT 0,
  `unpaidamount` DOUBLE DEFAULT 0,
  `realincome` DOUBLE DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdiscount` (
  `uuid` VARCHAR(255) NOT NULL,
  `paydate` VARCHAR(255),
  `billid` VARCHAR(255),
  `bill_num` VARCHAR(255),
  `discount_id` INT DEFAULT 0,
  `discount_type` VARCHAR(255),
  `discount_mode` VARCHAR(255),
  `discount_label` VARCHAR(255),
  `discount_amount` DOUBLE DEFAULT 0,
  `discount_count` DOUBLE DEFAULT 0,
  `payment_uid` VARCHAR(255),
  `opt_num` VARCHAR(255),
  `last_updatetime` DATETIME,
  `order_source` VARCHAR(255),
  `operation_mode` INT DEFAULT 0,
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billformatsetting` (
  `papertype` INT DEFAULT 0,
  `indiscountspayment` VARCHAR(255),
  `ispaymentsplit` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billvalidate` (
  `ognid` INT AUTO_INCREMENT NOT NULL,
  `billCount` INT DEFAULT 0,
  `date` VARCHAR(255),
  `flag` INT DEFAULT 0,
  PRIMARY KEY (`ognid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billbackdetailed` (
  `billdetailedinvolveid` INT DEFAULT 0,
  `count` DOUBLE DEFAULT 0,
  `ognid` INT DEFAULT 0,
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `czcount` DOUBLE DEFAULT 0,
  `dbacktime` DATETIME,
  `remark` TEXT,
  `waiterepid` INT DEFAULT 0,
  `grantepid` INT DEFAULT 0,
  `useepid` INT DEFAULT 0,
  `printbackflag` INT DEFAULT 0,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billbackdetailedlist` LIKE `billbackdetailed`;

CREATE TABLE IF NOT EXISTS `billdetailed` (
  `spellfooddetailedid` INT DEFAULT 0,
  `billid` VARCHAR(255),
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `dishesid` INT DEFAULT 0,
  `dishesname` VARCHAR(255),
  `dishesno` VARCHAR(255),
  `count` DOUBLE DEFAULT 0,
  `packageflag` INT DEFAULT 0,
  `dnid` INT DEFAULT 0,
  `packdetailprice` DOUBLE DEFAULT 0,
  `remark` TEXT,
  `isnoweighing` INT DEFAULT 0,
  `rpjiajiaamount` DOUBLE DEFAULT 0,
  `involveid` VARCHAR(255),
  `packing` DOUBLE DEFAULT 0,
  `practiceid` INT DEFAULT 0,
  `discount` DOUBLE DEFAULT 0,
  `sendtime` DATETIME,
  `detailopentime` TEXT,
  `detailstatustime` TEXT,
  `mposrunnerend` DATETIME,
  `callend` DATETIME,
  `useepid` INT DEFAULT 0,
  `waiterepid` INT DEFAULT 0,
  `rcid` INT DEFAULT 0,
  `menuid` VARCHAR(255),
  `backflag` INT DEFAULT 0,
  `sourcetableno` VARCHAR(255),
  `freeflag` INT DEFAULT 0,
  `dandiscountflag` INT DEFAULT 0,
  `dandiscountreason` VARCHAR(255),
  `specialOffer` INT DEFAULT 0,
  `specialGrade` VARCHAR(255),
  `packageitemid` INT DEFAULT 0,
  `packagezfflag` INT DEFAULT 0,
  `czcount` DOUBLE DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `pricea` DOUBLE DEFAULT 0,
  `memberprice` DOUBLE DEFAULT 0,
  `expandflag` INT DEFAULT 0,
  `valuationcount` DOUBLE DEFAULT 0,
  `practiceamount` DOUBLE DEFAULT 0,
  `practicetype` INT DEFAULT 0,
  `realprice` DOUBLE DEFAULT 0,
  `cdid` INT DEFAULT 0,
  `ognid` INT DEFAULT 0,
  `weightprice` DOUBLE DEFAULT 0,
  `mealmark` INT DEFAULT 0,
  `fullcutprice` DOUBLE DEFAULT 0,
  `useepname` VARCHAR(255),
  `fullcutflag` INT DEFAULT 0,
  `billdetailedmemberuuid` TEXT,
  `changnameflag` INT DEFAULT 0,
  `deviceno` VARCHAR(255),
  `buyagainflag` INT DEFAULT 0,
  `buyagaindiscount` DOUBLE DEFAULT 0,
  `weightpricea` DOUBLE DEFAULT 0,
  `weightpricediscount` DOUBLE DEFAULT 0,
  `receivableprice` DOUBLE DEFAULT 0,
  `freeafterprice` DOUBLE DEFAULT 0,
  `detailstatus` INT DEFAULT 0,
  `ratedcost` DOUBLE DEFAULT 0,
  `devicetype` INT DEFAULT 0,
  `discountamount` DOUBLE DEFAULT 0,
  `weighdnid` VARCHAR(255),
  `toppingflag` INT DEFAULT 0,
  `changpriceflag` INT DEFAULT 0,
  `originalprice` DOUBLE DEFAULT 0,
  `acceptuser` VARCHAR(255),
  `dsid` INT DEFAULT 0,
  `norealprice` DOUBLE DEFAULT 0,
  `appoffersprice` DOUBLE DEFAULT 0,
  `omporderitemuuid` VARCHAR(255),
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedmember` (
  `uuid` VARCHAR(255) NOT NULL,
  `ognid` INT DEFAULT 0,
  `billdetailedid` INT DEFAULT 0,
  `billid` VARCHAR(255),
  `tableid` INT DEFAULT 0,
  `mealmarkid` INT DEFAULT 0,
  `membertype` INT DEFAULT 0,
  `membernum` INT DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `pricea` DOUBLE DEFAULT 0,
  `memberprice` DOUBLE DEFAULT 0,
  `discount` DOUBLE DEFAULT 0,
  `ctime` VARCHAR(255),
  `membername` VARCHAR(255),
  `epid` INT DEFAULT 0,
  `grantepid` INT DEFAULT 0,
  `reason` VARCHAR(255),
  `payflag` INT DEFAULT 0,
  `freeflag` INT DEFAULT 0,
  `dandiscountflag` INT DEFAULT 0,
  `memberspecialoffer` INT DEFAULT 0,
  `isback` INT DEFAULT 0,
  `specialoffer` INT DEFAULT 0,
  `givereason` VARCHAR(255),
  `acceptuser` INT DEFAULT 0,
  `freetime` DATETIME,
  `fullcutflag` INT DEFAULT 0,
  `fullcutprice` DOUBLE DEFAULT 0,
  `memberid` INT DEFAULT 0,
  `norealprice` DOUBLE DEFAULT 0,
  `realprice` DOUBLE DEFAULT 0,
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedpractice` (
  `practiceid` INT DEFAULT 0,
  `practicetype` INT DEFAULT 0,
  `practiceamount` DOUBLE DEFAULT 0,
  `ognid` INT DEFAULT 0,
  `billdetailid` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedtopping` (
  `pricea` DOUBLE DEFAULT 0,
  `count` INT DEFAULT 0,
  `tpreceivableamount` DOUBLE DEFAULT 0,
  `couponflag` INT DEFAULT 0,
  `maxaddprice` DOUBLE DEFAULT 0,
  `billdetailedid` INT DEFAULT 0,
  `tpid` INT DEFAULT 0,
  `discount` DOUBLE DEFAULT 0,
  `isfree` INT DEFAULT 0,
  `tpname` VARCHAR(255),
  `price` DOUBLE DEFAULT 0,
  `tpno` VARCHAR(255),
  `order` VARCHAR(255),
  `dandiscountflag` INT DEFAULT 0,
  `isbuyagainflag` INT DEFAULT 0,
  `isback` INT DEFAULT 0,
  `billid` VARCHAR(255),
  `freetime` VARCHAR(255),
  `reason` VARCHAR(255),
  `grantepid` INT DEFAULT 0,
  `epid` INT DEFAULT 0,
  `expandflag` INT DEFAULT 0,
  `reasonid` INT DEFAULT 0,
  `btid` VARCHAR(255) NOT NULL,
  `ctime` VARCHAR(255),
  `dnid` INT DEFAULT 0,
  `realprice` DOUBLE DEFAULT 0,
  `involveid` VARCHAR(255),
  `remarkid` INT DEFAULT 0,
  `isbuyfreeflag` INT DEFAULT 0,
  `omporderitemtpsuuid` VARCHAR(255),
  `rcid` INT DEFAULT 0,
  `fullcutflag` INT DEFAULT 0,
  `fullcutprice` DOUBLE DEFAULT 0,
  PRIMARY KEY (`btid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedbackcount` (
  `bdbcid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`bdbcid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedhurrylog` (
  `bdhlid` INT AUTO_INCREMENT NOT NULL,
  `ognid` INT DEFAULT 0,
  `billdetailedid` INT DEFAULT 0,
  `tableno` VARCHAR(255),
  `group` INT DEFAULT 0,
  `dishesname` INT DEFAULT 0,
  `dordertime` DATETIME,
  `dtime` DATETIME,
  `waiterepid` INT DEFAULT 0,
  PRIMARY KEY (`bdhlid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedkds` (
  `ognid` INT DEFAULT 0,
  `billid` VARCHAR(255),
  `billdetailedorder` INT DEFAULT 0,
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `dishescount` DOUBLE DEFAULT 0,
  `iskdsserve` INT DEFAULT 0,
  `cookfirstid` INT DEFAULT 0,
  `cookstart` DATETIME,
  `kdsrunnerstart` VARCHAR(255),
  `cooktime` VARCHAR(255),
  `opendishestime` DATETIME,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedlist` (
  `dishesno` VARCHAR(255),
  `isnoweighing` INT DEFAULT 0,
  `count` DOUBLE DEFAULT 0,
  `czcount` DOUBLE DEFAULT 0,
  `dishesname` VARCHAR(255),
  `pricea` DOUBLE DEFAULT 0,
  `dnname` VARCHAR(255),
  `involveid` INT DEFAULT 0,
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `mealmark` INT DEFAULT 0,
  `dishesid` INT DEFAULT 0,
  `sourcetableno` VARCHAR(255),
  `price` DOUBLE DEFAULT 0,
  `packdetailprice` DOUBLE DEFAULT 0,
  `practiceid` INT DEFAULT 0,
  `practiceamount` DOUBLE DEFAULT 0,
  `freeflag` INT DEFAULT 0,
  `remark` TEXT,
  `detailstatus` INT DEFAULT 0,
  `valuationcount` DOUBLE DEFAULT 0,
  `packageflag` INT DEFAULT 0,
  `packagezfflag` INT DEFAULT 0,
  `rpjiajiaamount` DOUBLE DEFAULT 0,
  `changnameflag` INT DEFAULT 0,
  `lowestflag` INT DEFAULT 0,
  `serviceflag` INT DEFAULT 0,
  `orderprice` DOUBLE DEFAULT 0,
  `deliveryprice` DOUBLE DEFAULT 0,
  `takeawayprice` DOUBLE DEFAULT 0,
  `chefprice` DOUBLE DEFAULT 0,
  `ratedcost` DOUBLE DEFAULT 0,
  `lengthtime` INT DEFAULT 0,
  `changpriceflag` INT DEFAULT 0,
  `packing` DOUBLE DEFAULT 0,
  `chefepid` INT DEFAULT 0,
  `deviceno` VARCHAR(255),
  `rpdid` INT DEFAULT 0,
  `dnid` INT DEFAULT 0,
  `menuid` INT DEFAULT 0,
  `packageitemid` INT DEFAULT 0,
  `sendtime` DATETIME,
  `practicetype` INT DEFAULT 0,
  `rcid` INT DEFAULT 0,
  `rcno` VARCHAR(255),
  `rcfid` INT DEFAULT 0,
  `rcfno` VARCHAR(255),
  `specialOffer` INT DEFAULT 0,
  `detailstatustime` DATETIME,
  `byDishesId` INT DEFAULT 0,
  `byDishesNo` VARCHAR(255),
  `discount` DOUBLE DEFAULT 0,
  `byFreeFlag` INT DEFAULT 0,
  `fullcutflag` INT DEFAULT 0,
  `backbilldetailedid` INT DEFAULT 0,
  `backflag` INT DEFAULT 0,
  `memberprice` DOUBLE DEFAULT 0,
  `buyagainflag` INT DEFAULT 0,
  `buyagaindiscount` DOUBLE DEFAULT 0,
  `alreadyorderdishes` INT DEFAULT 0,
  `buyAgainID` VARCHAR(255),
  `buyAgainA` VARCHAR(255),
  `buyAgainB` VARCHAR(255),
  `dandiscountflag` INT DEFAULT 0,
  `dandiscountreason` VARCHAR(255),
  `dishesPackageOnlyZhuCaiBool` VARCHAR(255),
  `packagedetailedid` INT DEFAULT 0,
  `isduodanwei` TINYINT(1) DEFAULT 0,
  `remarkZheng` TEXT,
  `taoCanDetailBiaoZhunCount` INT DEFAULT 0,
  `specialGrade` VARCHAR(255),
  `toppingflag` INT DEFAULT 0,
  `weighdnid` INT DEFAULT 0,
  `weighdnname` VARCHAR(255),
  `useepid` INT DEFAULT 0,
  `useepname` VARCHAR(255),
  `waiterepid` INT DEFAULT 0,
  `waiterepname` VARCHAR(255),
  `cdid` INT DEFAULT 0,
  `isnotakeaway` INT DEFAULT 0,
  `orderbatch` VARCHAR(255),
  `openid` VARCHAR(255),
  `rcname` VARCHAR(255),
  `practicename` VARCHAR(255),
  `freememo` TEXT,
  `originalprice` DOUBLE DEFAULT 0,
  `tpids` VARCHAR(255),
  `toppingpricea` DOUBLE DEFAULT 0,
  `weightpricea` DOUBLE DEFAULT 0,
  `spellfooddetailedid` INT DEFAULT 0,
  `wholenote` TEXT,
  `acceptuser` INT DEFAULT 0,
  `billid` VARCHAR(255),
  `sourcebillid` VARCHAR(255),
  `ognid` INT DEFAULT 0,
  `sendflag` INT DEFAULT 0,
  `cookercommission` DOUBLE DEFAULT 0,
  `programid` INT DEFAULT 0,
  `dsid` INT DEFAULT 0,
  `expandflag` INT DEFAULT 0,
  `isautoloadingpeople` INT DEFAULT 0,
  `isautoloadingtable` INT DEFAULT 0,
  `isguqing` INT DEFAULT 0,
  `realprice` DOUBLE DEFAULT 0,
  `rcInformation` TEXT,
  `unitprice` DOUBLE DEFAULT 0,
  `itemorder` INT DEFAULT 0,
  `detailopentime` TEXT,
  `mposrunnerend` DATETIME,
  `callend` DATETIME,
  `weightprice` DOUBLE DEFAULT 0,
  `omporderitemuuid` VARCHAR(255),
  `fullcutprice` DOUBLE DEFAULT 0,
  `billdetailedmemberuuid` TEXT,
  `czyepname` VARCHAR(255),
  `czyepid` INT DEFAULT 0,
  `isCheckout` INT DEFAULT 0,
  `receivableprice` DOUBLE DEFAULT 0,
  `freeafterprice` DOUBLE DEFAULT 0,
  `packid` VARCHAR(255),
  `packname` VARCHAR(255),
  `isstatisticspepoledishes` INT DEFAULT 0,
  `weightpricediscount` DOUBLE DEFAULT 0,
  `pricediff` DOUBLE DEFAULT 0,
  `discountprice` DOUBLE DEFAULT 0,
  `memberDiscountSale` DOUBLE DEFAULT 0,
  `mergebilldetailedid` TEXT,
  `discountamount` DOUBLE DEFAULT 0,
  `norealprice` DOUBLE DEFAULT 0,
  `appoffersprice` DOUBLE DEFAULT 0,
  `ismobileposserve` INT DEFAULT 0,
  `isatwillpack` INT DEFAULT 0,
  `ismorepractice` INT DEFAULT 0,
  `ismoredictionary` INT DEFAULT 0,
  `paytime` DATETIME,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedlistpms` (
  `isAll` TINYINT(1) DEFAULT 0,
  `billdetailedidOld` INT DEFAULT 0,
  `billdetailedidNew` INT DEFAULT 0,
  `billdetailedid` INT DEFAULT 0,
  `count` DOUBLE DEFAULT 0,
  `sendtime` DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedtmp` (
  `dishesname` VARCHAR(255),
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `dishesid` INT DEFAULT 0,
  `ognid` INT DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdishesdoneinfo` (
  `validrecord` INT DEFAULT 0,
  `billid` VARCHAR(255) NOT NULL,
  `billno` VARCHAR(255),
  `blid` INT DEFAULT 0,
  `ognid` INT DEFAULT 0,
  `paydate` VARCHAR(255),
  `openptid` INT DEFAULT 0,
  `payptid` INT DEFAULT 0,
  `tableid` INT DEFAULT 0,
  `datetime` VARCHAR(255),
  `paytime` VARCHAR(255),
  `cleantime` VARCHAR(255),
  `member` INT DEFAULT 0,
  `tables` INT DEFAULT 0,
  `count` DOUBLE DEFAULT 0,
  `typecount` INT DEFAULT 0,
  `hurrycount` INT DEFAULT 0,
  `cdid` INT DEFAULT 0,
  `minrunnerstart` VARCHAR(255),
  `maxrunnerstart` VARCHAR(255),
  `maxrunnersendtime` VARCHAR(255),
  `sendtime` VARCHAR(255),
  PRIMARY KEY (`billid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billeventtlog` (
  `belid` VARCHAR(255) NOT NULL,
  `ognid` VARCHAR(255),
  `bcltype` VARCHAR(255),
  `bcltypeid` INT DEFAULT 0,
  `billid` VARCHAR(255),
  `billid2` VARCHAR(255),
  `useepid` INT DEFAULT 0,
  `bcltime` DATETIME,
  `tableid` INT DEFAULT 0,
  `sourcetableid` INT DEFAULT 0,
  `billdetailedid` TEXT,
  `preflag` INT DEFAULT 0,
  `sourcepretime` VARCHAR(255),
  `targetpretime` VARCHAR(255),
  PRIMARY KEY (`belid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billfreedetailed` (
  `ognid` INT DEFAULT 0,
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `count` DOUBLE DEFAULT 0,
  `freetime` DATETIME,
  `waiterepid` INT DEFAULT 0,
  `useepid` INT DEFAULT 0,
  `printbackflag` INT DEFAULT 0,
  `grantepid` INT DEFAULT 0,
  `remark` TEXT,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billfreedetailedlist` LIKE `billfreedetailed`;

CREATE TABLE IF NOT EXISTS `billgrantlog` (
  `bglid` INT AUTO_INCREMENT NOT NULL,
  `billid` VARCHAR(255),
  `ognid` INT DEFAULT 0,
  `billdetailedid` INT DEFAULT 0,
  `useepid` INT DEFAULT 0,
  `managerepid` INT DEFAULT 0,
  `remark` TEXT,
  `bgltime` DATETIME,
  `bgltype` VARCHAR(255),
  `bgltypeid` INT DEFAULT 0,
  PRIMARY KEY (`bglid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billingsetting` (
  `validityperiodflag` INT DEFAULT 0,
  `validityperiod` VARCHAR(255),
  `billingsettingname` VARCHAR(255),
  `usedateflag` INT DEFAULT 0,
  `usedate` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billlist` (
  `billid` VARCHAR(255) NOT NULL,
  `meituanAllinPayId` BIGINT DEFAULT 0,
  `billno` VARCHAR(255),
  `tableno` VARCHAR(255),
  `datetime` DATETIME,
  `paytime` DATETIME,
  `member` INT DEFAULT 0,
  `memberphone` VARCHAR(255),
  `consume` DOUBLE DEFAULT 0,
  `teaamount` DOUBLE DEFAULT 0,
  `gratuity` DOUBLE DEFAULT 0,
  `serviceamount` DOUBLE DEFAULT 0,
  `realprice` DOUBLE DEFAULT 0,
  `source` INT DEFAULT 0,
  `tatype` INT DEFAULT 0,
  `outorderid` VARCHAR(255),
  `mealmarkid` INT DEFAULT 0,
  `mealmarkflag` INT DEFAULT 0,
  `invoiceflag` INT DEFAULT 0,
  `lowest` VARCHAR(255),
  `tables` INT DEFAULT 0,
  `printflag` INT DEFAULT 0,
  `printedlines` INT DEFAULT 0,
  `paylines` INT DEFAULT 0,
  `message` TEXT,
  `membername` VARCHAR(255),
  `memberno` VARCHAR(255),
  `membertype` VARCHAR(255),
  `membertypeid` INT DEFAULT 0,
  `memberpriceflag` INT DEFAULT 0,
  `dstype` INT DEFAULT 0,
  `discountreason` VARCHAR(255),
  `computerip` VARCHAR(255),
  `tableid` INT DEFAULT 0,
  `omporderuuid` VARCHAR(255),
  `serviceflag` INT DEFAULT 0,
  `dsid` INT DEFAULT 0,
  `memberpricetype` INT DEFAULT 0,
  `openid` VARCHAR(255),
  `orderid` VARCHAR(255),
  `packing` DOUBLE DEFAULT 0,
  `recoveuserid` INT DEFAULT 0,
  `buyagainamount` DOUBLE DEFAULT 0,
  `usingtype` INT DEFAULT 0,
  `devicetype` INT DEFAULT 0,
  `fatherbillid` INT DEFAULT 0,
  `choosepayment` INT DEFAULT 0,
  `ognid` INT DEFAULT 0,
  `setmember` INT DEFAULT 0,
  `lowestflag` INT DEFAULT 0,
  `teaflag` INT DEFAULT 0,
  `tea` DOUBLE DEFAULT 0,
  `service` DOUBLE DEFAULT 0,
  `discount` DOUBLE DEFAULT 0,
  `wuseepid` INT DEFAULT 0,
  `useepid` INT DEFAULT 0,
  `payshift` INT DEFAULT 0,
  `billshiftid` INT DEFAULT 0,
  `stid` INT DEFAULT 0,
  `openptid` INT DEFAULT 0,
  `notype` INT DEFAULT 0,
  `fanjieepid` INT DEFAULT 0,
  `group` INT DEFAULT 0,
  `paydate` VARCHAR(255),
  `pretime` DATETIME,
  `blid` INT DEFAULT 0,
  `noconsume` DOUBLE DEFAULT 0,
  `dandiscountamount` DOUBLE DEFAULT 0,
  `changeamount` DOUBLE DEFAULT 0,
  `unfavorableamount` DOUBLE DEFAULT 0,
  `favorableamount` DOUBLE DEFAULT 0,
  `otherdiscountprice` DOUBLE DEFAULT 0,
  `membercouponsprice` DOUBLE DEFAULT 0,
  `integralcashprice` DOUBLE DEFAULT 0,
  `couponsprice` DOUBLE DEFAULT 0,
  `alipayprice` DOUBLE DEFAULT 0,
  `billremark` TEXT,
  `grantinvoice` DOUBLE DEFAULT 0,
  `specialoffer` DOUBLE DEFAULT 0,
  `pricediff` DOUBLE DEFAULT 0,
  `timeoutprice` DOUBLE DEFAULT 0,
  `freeAmount` DOUBLE DEFAULT 0,
  `payuserid` INT DEFAULT 0,
  `discountamount` DOUBLE DEFAULT 0,
  `totalconsume` DOUBLE DEFAULT 0,
  `fastfoodno` VARCHAR(255),
  `qrcode` VARCHAR(255),
  `invoicecode` VARCHAR(255),
  `invoicelsh` VARCHAR(255),
  `percentchangeamount` DOUBLE DEFAULT 0,
  `evaluateurl` TEXT,
  `remark` TEXT,
  `tablename` VARCHAR(255),
  `vouchernoconsume` DOUBLE DEFAULT 0,
  `receivedprice` DOUBLE DEFAULT 0,
  `nsrsbh` VARCHAR(255),
  `papercouponsprice` DOUBLE DEFAULT 0,
  `invoice` DOUBLE DEFAULT 0,
  `staffmealflag` INT DEFAULT 0,
  `checkertime` DATETIME,
  `possn` VARCHAR(255),
  `deviceno` VARCHAR(255),
  `mealtotalnum` INT DEFAULT 0,
  `buffetbillids` VARCHAR(255),
  `mealflag` INT DEFAULT 0,
  `dayIndex` VARCHAR(255),
  `preferentialmMemberprice` DOUBLE DEFAULT 0,
  `teacdid` INT DEFAULT 0,
  `servicecdid` INT DEFAULT 0,
  `noconsumecdid` INT DEFAULT 0,
  `packingcdid` INT DEFAULT 0,
  `gratuitycdid` INT DEFAULT 0,
  `timeoutcdid` INT DEFAULT 0,
  `expandid` VARCHAR(255),
  `expandtempletid` VARCHAR(255),
  `recovetime` DATETIME,
  `channels` INT DEFAULT 0,
  `servicerealprice` DOUBLE DEFAULT 0,
  `pmtype` INT DEFAULT 0,
  `packingrealprice` DOUBLE DEFAULT 0,
  `packingnorealprice` DOUBLE DEFAULT 0,
  `invoiceheader` VARCHAR(255),
  `group2` VARCHAR(255),
  `dinningTime` VARCHAR(255),
  `nodisamount` DOUBLE DEFAULT 0,
  `posBillPreFlag` VARCHAR(255),
  `ispzwexin` INT DEFAULT 0,
  `iscleantable` INT DEFAULT 0,
  `candisamount` DOUBLE DEFAULT 0,
  `meituanAllinPayCode` VARCHAR(255),
  `payptid` INT DEFAULT 0,
  `cleantime` DATETIME,
  `credit_amount` DOUBLE DEFAULT 0,
  `payflag` INT DEFAULT 0,
  `invoiceuserid` INT DEFAULT 0,
  `payopenid` VARCHAR(255),
  `tickdelay` VARCHAR(255),
  `ispayconfirmed` INT DEFAULT 0,
  PRIMARY KEY (`billid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billlist_wx` (
  `tea` DOUBLE DEFAULT 0,
  `discountamount` DOUBLE DEFAULT 0,
  `dandiscountamount` DOUBLE DEFAULT 0,
  `nodisamount` DOUBLE DEFAULT 0,
  `candisamount` DOUBLE DEFAULT 0,
  `lowcandisamount` DOUBLE DEFAULT 0,
  `lownodisamount` DOUBLE DEFAULT 0,
  `consume` VARCHAR(255),
  `lowest` VARCHAR(255),
  `service` DOUBLE DEFAULT 0,
  `serviceamount` DOUBLE DEFAULT 0,
  `billid` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`billid`)
) DEFAULT CHARSET=utf8mb4;

-- 微信点菜的点菜明细与退菜记录（与收银的 billdetailedlist、billbackdetailed 分开）
CREATE TABLE IF NOT EXISTS `billdetailedlist_wx` (
  `billdetailedid` INT DEFAULT 0,
  `billid` VARCHAR(255),
  `dishesid` INT DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `count` DOUBLE DEFAULT 0,
  `czcount` DOUBLE DEFAULT 0,
  `lowestflag` INT DEFAULT 0,
  `ognid` VARCHAR(255),
  `waiterepid` VARCHAR(255),
  `useepid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billbackdetailed_wx` (
  `billdetailedinvolveid` INT DEFAULT 0,
  `billdetailedid` INT DEFAULT 0,
  `count` DOUBLE DEFAULT 0,
  `czcount` DOUBLE DEFAULT 0,
  `dbacktime` DATETIME,
  `remark` VARCHAR(255),
  `printbackflag` INT DEFAULT 0,
  `waiterepid` VARCHAR(255),
  `useepid` VARCHAR(255),
  `ognid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billorder` (
  `billorderid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`billorderid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billorderdetailed` (
  `billorderid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`billorderid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billordertellog` (
  `billordertelid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`billordertelid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billpackage` (
  `billpackageid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`billpackageid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billpantry` (
  `bilpantryid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`bilpantryid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billpay` (
  `passages` INT DEFAULT 0,
  `billpayid` VARCHAR(255) NOT NULL,
  `billid` VARCHAR(255),
  `amount` DOUBLE DEFAULT 0,
  `sourceamount` DOUBLE DEFAULT 0,
  `pmid` INT DEFAULT 0,
  `memberno` VARCHAR(255),
  `membername` VARCHAR(255),
  `membertype` VARCHAR(255),
  `memberphone` VARCHAR(255),
  `serialno` VARCHAR(255),
  `remark` TEXT,
  `paymode` INT DEFAULT 0,
  `shishoupercent` DOUBLE DEFAULT 0,
  `paydate` VARCHAR(255),
  `paytime` DATETIME,
  `payshift` INT DEFAULT 0,
  `changeamount` DOUBLE DEFAULT 0,
  `pmtype` INT DEFAULT 0,
  `isnochangeflag` INT DEFAULT 0,
  `isnoCashboxflag` INT DEFAULT 0,
  `isnointegralflag` INT DEFAULT 0,
  `isnoshishouflag` INT DEFAULT 0,
  `storedpay` INT DEFAULT 0,
  `storedsalepay` INT DEFAULT 0,
  `freepay` INT DEFAULT 0,
  `gzphone` VARCHAR(255),
  `gzcompany` VARCHAR(255),
  `gzcustom` VARCHAR(255),
  `couponAmount` DOUBLE DEFAULT 0,
  `couponId` VARCHAR(255),
  `couponName` VARCHAR(255),
  `tcid` VARCHAR(255),
  `consumeid` INT DEFAULT 0,
  `checktime` VARCHAR(255),
  `ismustinput` INT DEFAULT 0,
  `buluflag` INT DEFAULT 0,
  `paymenttime` VARCHAR(255),
  `issplit` INT DEFAULT 0,
  `invoiceprice` INT DEFAULT 0,
  `payuserid` INT DEFAULT 0,
  `isnoinvoiceflag` INT DEFAULT 0,
  `pmname` VARCHAR(255),
  `ognid` INT DEFAULT 0,
  `ratio` DOUBLE DEFAULT 0,
  `serialid` INT DEFAULT 0,
  `pmnum` INT DEFAULT 0,
  `platformDiscount` INT DEFAULT 0,
  `gratuity` DOUBLE DEFAULT 0,
  `payremark` TEXT,
  `paysubchannel` VARCHAR(255),
  PRIMARY KEY (`billpayid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billpaylist` (
  `billpayid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`billpayid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billrecove` (
  `type` INT DEFAULT 0,
  `detailedinfo` TEXT,
  `recovetime` DATETIME,
  `recoveuserid` INT DEFAULT 0,
  `recoveid` INT AUTO_INCREMENT NOT NULL,
  `billid` VARCHAR(255),
  `boxtotalamount` VARCHAR(255),
  `packing` VARCHAR(255),
  `payinfo` TEXT,
  `printedlines` INT DEFAULT 0,
  `fatherbillid` INT DEFAULT 0,
  PRIMARY KEY (`recoveid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billrecoverlog` (
  `paydate` DATETIME,
  `paytime` DATETIME,
  `payshift` INT DEFAULT 0,
  `waiterepid` INT DEFAULT 0,
  `remark` TEXT,
  `billid` VARCHAR(255),
  `billno` VARCHAR(255),
  `ognid` INT DEFAULT 0,
  `consume` DOUBLE DEFAULT 0,
  `member` INT DEFAULT 0,
  `billrecovertime` DATETIME,
  `managerepid` INT DEFAULT 0,
  `tableid` INT DEFAULT 0,
  `billrecoverlogid` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`billrecoverlogid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billselfhelp` (
  `billid` VARCHAR(255),
  `blid` INT DEFAULT 0,
  `paydate` VARCHAR(255),
  `ognid` INT DEFAULT 0,
  `openptid` INT DEFAULT 0,
  `payptid` INT DEFAULT 0,
  `stid` INT DEFAULT 0,
  `tableid` INT DEFAULT 0,
  `payshift` INT DEFAULT 0,
  `liushui` DOUBLE DEFAULT 0,
  `realamount` DOUBLE DEFAULT 0,
  `businesstype` INT DEFAULT 0,
  `iszzdd` INT DEFAULT 0,
  `iszzjz` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billshift` (
  `useepid` INT DEFAULT 0,
  `shift` INT DEFAULT 0,
  `active` INT DEFAULT 0,
  `intime` VARCHAR(255),
  `ognid` INT DEFAULT 0,
  `paydate` VARCHAR(255),
  `billshiftid` INT AUTO_INCREMENT NOT NULL,
  `stid` INT DEFAULT 0,
  `epno` VARCHAR(255),
  `epname` VARCHAR(255),
  `outtime` VARCHAR(255),
  PRIMARY KEY (`billshiftid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billshiftamount` (
  `ognid` INT DEFAULT 0,
  `billshiftid` INT DEFAULT 0,
  `amount` DOUBLE DEFAULT 0,
  `pmid` INT DEFAULT 0,
  `chackamount` DOUBLE DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billtableusing` (
  `useflag` INT DEFAULT 0,
  `useepname` VARCHAR(255),
  `useepid` INT DEFAULT 0,
  `computername` VARCHAR(255),
  `group` VARCHAR(255),
  `tableno` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`tableno`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `brand` (
  `brandname` VARCHAR(255),
  `status` INT DEFAULT 0,
  `brandid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`brandid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `brandparameterset` (
  `pmsid` INT AUTO_INCREMENT NOT NULL,
  `value3` VARCHAR(255),
  `value4` VARCHAR(255),
  `value5` VARCHAR(255),
  `lengthtime` INT DEFAULT 0,
  `remarkcustom` TEXT,
  `parentchildflag` INT DEFAULT 0,
  `brandid` INT DEFAULT 0,
  `meituanAllinPayAppkey` TEXT,
  `meituanAllinPayAppSecret` VARCHAR(255),
  PRIMARY KEY (`pmsid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `buffetdishsort` (
  `id` INT AUTO_INCREMENT NOT NULL,
  `sort` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `businessloc` (
  `blno` VARCHAR(255),
  `guid` VARCHAR(255),
  `blname` VARCHAR(255),
  `blid` INT AUTO_INCREMENT NOT NULL,
  `status` INT DEFAULT 0,
  `ognid` INT DEFAULT 0,
  `order` INT DEFAULT 0,
  PRIMARY KEY (`blid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `businessloccdm` (
  `blid` INT DEFAULT 0,
  `cdid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `businesslocmenu` (
  `menuid` INT DEFAULT 0,
  `blid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cashbox` (
  `cashboxid` INT AUTO_INCREMENT NOT NULL,
  `ognid` INT DEFAULT 0,
  `time` DATETIME,
  `waiterepid` INT DEFAULT 0,
  PRIMARY KEY (`cashboxid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `changeordervo` (
  `dishFlag` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `changepricerecords` (
  `acceptuser` VARCHAR(255),
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `dishesid` INT DEFAULT 0,
  `count` DOUBLE DEFAULT 0,
  `billid` VARCHAR(255),
  `billno` VARCHAR(255),
  `changnameflag` INT DEFAULT 0,
  `dishesname` VARCHAR(255),
  `dishesno` VARCHAR(255),
  `checktime` DATETIME,
  `opentime` DATETIME,
  `ognid` INT DEFAULT 0,
  `pricea` DOUBLE DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `createuser` INT DEFAULT 0,
  `tableid` INT DEFAULT 0,
  `totalprice` DOUBLE DEFAULT 0,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `checkoutpreview` (
  `teaname` VARCHAR(255),
  `servicename` VARCHAR(255),
  `djqflag` INT DEFAULT 0,
  `zdydjqflag` INT DEFAULT 0,
  `tgqflag` INT DEFAULT 0,
  `cpqflag` INT DEFAULT 0,
  `discountid` INT DEFAULT 0,
  `discountname` VARCHAR(255),
  `tableno` VARCHAR(255),
  `lowest` VARCHAR(255),
  `member` INT DEFAULT 0,
  `tables` INT DEFAULT 0,
  `printflag` INT DEFAULT 0,
  `printlines` INT DEFAULT 0,
  `paylines` INT DEFAULT 0,
  `status` INT DEFAULT 0,
  `payinfo` TEXT,
  `billmessage` TEXT,
  `billid` VARCHAR(255),
  `billno` VARCHAR(255),
  `useepid` INT DEFAULT 0,
  `useepno` VARCHAR(255),
  `useepname` VARCHAR(255),
  `useepphone` VARCHAR(255),
  `useepphoto` TEXT,
  `senduserid` INT DEFAULT 0,
  `senduserno` VARCHAR(255),
  `sendusername` VARCHAR(255),
  `memberprice` DOUBLE DEFAULT 0,
  `memberno` VARCHAR(255),
  `membername` VARCHAR(255),
  `membertype` VARCHAR(255),
  `memberphone` VARCHAR(255),
  `membertypeid` INT DEFAULT 0,
  `packageitemid` VARCHAR(255),
  `dishescount` INT DEFAULT 0,
  `customPrint` INT DEFAULT 0,
  `computerip` VARCHAR(255),
  `menuid` INT DEFAULT 0,
  `epno` VARCHAR(255),
  `dstype` INT DEFAULT 0,
  `memberpriceflag` INT DEFAULT 0,
  `consume` DOUBLE DEFAULT 0,
  `totalconsume` DOUBLE DEFAULT 0,
  `changeamount` DOUBLE DEFAULT 0,
  `discountamount` DOUBLE DEFAULT 0,
  `lackamount` DOUBLE DEFAULT 0,
  `discountreason` VARCHAR(255),
  `discountscheme` DOUBLE DEFAULT 0,
  `teaamount` DOUBLE DEFAULT 0,
  `serviceamount` DOUBLE DEFAULT 0,
  `freeamount` DOUBLE DEFAULT 0,
  `specialoffer` DOUBLE DEFAULT 0,
  `alipayprice` DOUBLE DEFAULT 0,
  `couponsprice` DOUBLE DEFAULT 0,
  `membercouponsprice` DOUBLE DEFAULT 0,
  `papercouponsprice` DOUBLE DEFAULT 0,
  `otherdiscountprice` DOUBLE DEFAULT 0,
  `buyagainsale` DOUBLE DEFAULT 0,
  `dningtype` INT DEFAULT 0,
  `memberconsumecouponflag` INT DEFAULT 0,
  `memberconsumeacreditflag` INT DEFAULT 0,
  `memberconsumecouponprice` DOUBLE DEFAULT 0,
  `memberconsumeacreditprice` DOUBLE DEFAULT 0,
  `memberconsumecouponoutflag` INT DEFAULT 0,
  `memberconsumeacreditoutflag` INT DEFAULT 0,
  `outstandingamount` DOUBLE DEFAULT 0,
  `packing` DOUBLE DEFAULT 0,
  `datetime` VARCHAR(255),
  `tablename` VARCHAR(255),
  `tableid` INT DEFAULT 0,
  `fastfoodno` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `citypayment` (
  `amount` DOUBLE DEFAULT 0,
  `invoiceflag` INT DEFAULT 0,
  `qrcode` VARCHAR(255),
  `invoicecode` VARCHAR(255),
  `invoicelsh` VARCHAR(255),
  `paydate` DATETIME,
  `paymentid` INT AUTO_INCREMENT NOT NULL,
  `paytime` DATETIME,
  `serialno` VARCHAR(255),
  `payuserid` VARCHAR(255),
  `memberno` VARCHAR(255),
  `membername` VARCHAR(255),
  `membertype` VARCHAR(255),
  `freemoney` DECIMAL(12,2) DEFAULT 0,
  `payamount` DOUBLE DEFAULT 0,
  `freecoin` DECIMAL(12,2) DEFAULT 0,
  `freecash` VARCHAR(255),
  `coinop` DECIMAL(12,2) DEFAULT 0,
  `storeop` DECIMAL(12,2) DEFAULT 0,
  `computerip` VARCHAR(255),
  `epno` VARCHAR(255),
  `pmid` INT DEFAULT 0,
  `isnoinvoiceflag` INT DEFAULT 0,
  `ognid` INT DEFAULT 0,
  `salespersonid` INT DEFAULT 0,
  `buluflag` INT DEFAULT 0,
  `billshiftid` INT DEFAULT 0,
  `stid` INT DEFAULT 0,
  `freecashmoney` DECIMAL(12,2) DEFAULT 0,
  `payshift` INT DEFAULT 0,
  `pmname` VARCHAR(255),
  `chargeremark` TEXT,
  PRIMARY KEY (`paymentid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cloudwrongbill` (
  `billid` VARCHAR(255) NOT NULL,
  `payinfo` TEXT,
  `tableno` VARCHAR(255),
  `tablename` VARCHAR(255),
  `meetmoney` DOUBLE DEFAULT 0,
  `receivemoney` DOUBLE DEFAULT 0,
  `status` INT DEFAULT 0,
  `validatetype` INT DEFAULT 0,
  PRIMARY KEY (`billid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `configure` (
  `logisticsisopen` VARCHAR(255),
  `buttmode` VARCHAR(255),
  `config5` VARCHAR(255),
  `alipaymentchannel` VARCHAR(255),
  `paymentchannel` VARCHAR(255),
  `tablewxopnqrcodeurl` TEXT,
  `meituanurl` TEXT,
  `meituansecret` VARCHAR(255),
  `meituandeveloperid` VARCHAR(255),
  `zeroreasonflag` INT DEFAULT 0,
  `givecustom` VARCHAR(255),
  `freecustom` VARCHAR(255),
  `discountcustom` VARCHAR(255),
  `logotype` INT DEFAULT 0,
  `multilingual` INT DEFAULT 0,
  `tipping` INT DEFAULT 0,
  `logisticsbaseurl` TEXT,
  `logisticsapipwd` VARCHAR(255),
  `logisticsapikey` TEXT,
  `logisticspractice` VARCHAR(255),
  `ecoappkey` TEXT,
  `ecoappsecret` VARCHAR(255),
  `tablepayqrcodeurl` TEXT,
  `logisticstype` INT DEFAULT 0,
  `saulpayurl` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `costdepartment` (
  `cdid` INT AUTO_INCREMENT NOT NULL,
  `cdname` VARCHAR(255),
  `status` INT DEFAULT 0,
  `cdno` VARCHAR(255),
  `istimeout` INT DEFAULT 0,
  `isservicecost` INT DEFAULT 0,
  `isteacost` INT DEFAULT 0,
  `istipping` INT DEFAULT 0,
  `isbusinessincome` INT DEFAULT 0,
  `isboxcost` INT DEFAULT 0,
  PRIMARY KEY (`cdid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `countercheckout` (
  `orderdata` TEXT,
  `uploadstaus` INT DEFAULT 0,
  `id` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `crmsystem` (
  `type` INT DEFAULT 0,
  `isopentiktok` INT DEFAULT 0,
  `tiktokappid` VARCHAR(255),
  `tiktokappsecret` VARCHAR(255),
  `tiktokurl` TEXT,
  `appsecret` VARCHAR(255),
  `url` TEXT,
  `appid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `crowd` (
  `crowdid` INT AUTO_INCREMENT NOT NULL,
  `ismemberflag` INT DEFAULT 0,
  `isdiscountflag` INT DEFAULT 0,
  `isfullcutflag` INT DEFAULT 0,
  PRIMARY KEY (`crowdid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cxjkdssynchro` (
  `fdbtype` INT DEFAULT 0,
  `fdcinfo` TEXT,
  `ts` BIGINT DEFAULT 0,
  `fdicxjid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`fdicxjid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `databilltooss` (
  `ognId` INT DEFAULT 0,
  `omsId` INT DEFAULT 0,
  `prefix` VARCHAR(255),
  `uploadType` VARCHAR(255),
  `dateList` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `databaseinfo` (
  `type` INT DEFAULT 0,
  `did` VARCHAR(255) NOT NULL,
  `backuppath` VARCHAR(255),
  `descinfo` TEXT,
  `epno` VARCHAR(255),
  `createdate` VARCHAR(255),
  PRIMARY KEY (`did`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `daycarryover` (
  `isday` INT DEFAULT 0,
  `dayvalue` VARCHAR(255),
  `daycarryoverno` VARCHAR(255),
  `daycarryoverid` INT AUTO_INCREMENT NOT NULL,
  `daycarryovername` VARCHAR(255),
  `isdownload` INT DEFAULT 0,
  PRIMARY KEY (`daycarryoverid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dayoverdate` (
  `paydate` VARCHAR(255),
  `id` VARCHAR(255) NOT NULL,
  `starttime` VARCHAR(255),
  `endtime` VARCHAR(255),
  `status` INT DEFAULT 0,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `deviceinfokey` (
  `infokey` TEXT,
  `biktime` DATETIME NOT NULL,
  `feedback` VARCHAR(255),
  `info` TEXT,
  PRIMARY KEY (`biktime`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dictionary` (
  `dnid` INT AUTO_INCREMENT NOT NULL,
  `dnname` VARCHAR(255),
  `dnno` VARCHAR(255),
  `dntype` INT DEFAULT 0,
  `brandid` INT DEFAULT 0,
  `order` INT DEFAULT 0,
  `fatherid` INT DEFAULT 0,
  `status` INT DEFAULT 0,
  `isdownload` INT DEFAULT 0,
  `brandnames` VARCHAR(255),
  PRIMARY KEY (`dnid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dictionarybrand` (
  `brandid` INT DEFAULT 0,
  `dnid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `discountscheme` (
  `dsid` INT AUTO_INCREMENT NOT NULL,
  `dsname` VARCHAR(255),
  `djqflag` INT DEFAULT 0,
  `zdydjqflag` INT DEFAULT 0,
  `tgqflag` INT DEFAULT 0,
  `cpqflag` INT DEFAULT 0,
  `grade` INT DEFAULT 0,
  `dstype` INT DEFAULT 0,
  `discounttype` INT DEFAULT 0,
  `alldiscount` DOUBLE DEFAULT 0,
  `memberflag` INT DEFAULT 0,
  `validityperiodflag` INT DEFAULT 0,
  `validityperiod` VARCHAR(255),
  `applytimes` VARCHAR(255),
  `dsdatetype` INT DEFAULT 0,
  `dsdate` VARCHAR(255),
  `dnflag` INT DEFAULT 0,
  `usememberflag` INT DEFAULT 0,
  `usediscounttypeflag` INT DEFAULT 0,
  `usebenefitflag` INT DEFAULT 0,
  `mutualpmid` VARCHAR(255),
  PRIMARY KEY (`dsid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dishstatus` (
  `billDetailId` INT DEFAULT 0,
  `dishName` VARCHAR(255),
  `dishCount` DOUBLE DEFAULT 0,
  `dishCZCount` DOUBLE DEFAULT 0,
  `packageFlag` INT DEFAULT 0,
  `packageItemId` INT DEFAULT 0,
  `waitingTime` INT DEFAULT 0,
  `dishStatus` INT DEFAULT 0,
  `dishTime` DATETIME,
  `practicename` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dishes` (
  `isstatisticspepoledishes` INT DEFAULT 0,
  `dishesid` INT AUTO_INCREMENT NOT NULL,
  `lengthtime` INT DEFAULT 0,
  `rcid` INT DEFAULT 0,
  `dishesno` VARCHAR(255),
  `mnemonic` VARCHAR(255),
  `dishesname` VARCHAR(255),
  `packflag` INT DEFAULT 0,
  `changnameflag` INT DEFAULT 0,
  `isnoweighing` INT DEFAULT 0,
  `mealmarkflag` INT DEFAULT 0,
  `picurl` TEXT,
  `changpriceflag` INT DEFAULT 0,
  `cookcommission` DOUBLE DEFAULT 0,
  `takeawaycommission` DOUBLE DEFAULT 0,
  `deliverycommission` DOUBLE DEFAULT 0,
  `ordercommission` DOUBLE DEFAULT 0,
  `isnotakeaway` INT DEFAULT 0,
  `isnominimum` INT DEFAULT 0,
  `packing` DOUBLE DEFAULT 0,
  `isnoproportionservice` INT DEFAULT 0,
  PRIMARY KEY (`dishesid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dishespractice` (
  `price` DOUBLE DEFAULT 0,
  `startweight` DOUBLE DEFAULT 0,
  `practicetype` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `easyset` (
  `yuding` INT DEFAULT 0,
  `easysettype` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ecosetting` (
  `isonline` INT DEFAULT 0,
  `isautoreceive` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `einvoice` (
  `baseurl` TEXT,
  `appid` VARCHAR(255),
  `password` VARCHAR(255),
  `servicename` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `emporg` (
  `epid` INT DEFAULT 0,
  `ognid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `eppost` (
  `epid` INT DEFAULT 0,
  `postid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `exceptionalprinterinfo` (
  `printerinfoid` INT AUTO_INCREMENT NOT NULL,
  `printname` VARCHAR(255),
  `printtitle` VARCHAR(255),
  `time` VARCHAR(255),
  `tablename` VARCHAR(255),
  `printerType` VARCHAR(255),
  PRIMARY KEY (`printerinfoid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `exceptionalprintinfo` (
  `printerinfoid` INT AUTO_INCREMENT NOT NULL,
  `printername` VARCHAR(255),
  `headdata` TEXT,
  `dishesdata` TEXT,
  `pibguid` VARCHAR(255),
  `pdguid` VARCHAR(255),
  `bypdguid` VARCHAR(255),
  `pitguid` VARCHAR(255),
  `taskgroup` VARCHAR(255),
  `printinfoendnum` INT DEFAULT 0,
  `printinfostartnum` INT DEFAULT 0,
  `cuttype` INT DEFAULT 0,
  `infogroupname` TEXT,
  `senderguid` VARCHAR(255),
  `status` INT DEFAULT 0,
  `createdate` VARCHAR(255),
  `repairnum` INT DEFAULT 0,
  PRIMARY KEY (`printerinfoid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `groupprivilege` (
  `pgid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `guqing` (
  `value` VARCHAR(255),
  `value2` VARCHAR(255),
  `dishesid` INT DEFAULT 0,
  `value3` VARCHAR(255),
  `guqingid` VARCHAR(255) NOT NULL,
  `guqingflag` INT DEFAULT 0,
  `guqingtype` INT DEFAULT 0,
  `waiterepid` INT DEFAULT 0,
  `guqingMsg` TEXT,
  `createdate` DATETIME,
  `guqingno` BIGINT DEFAULT 0,
  `dnid` INT DEFAULT 0,
  `dishesno` VARCHAR(255),
  PRIMARY KEY (`guqingid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `guqinglog` (
  `ognid` INT DEFAULT 0,
  `guqinglogid` VARCHAR(255) NOT NULL,
  `dishesid` INT DEFAULT 0,
  `dnid` INT DEFAULT 0,
  `guqingflag` INT DEFAULT 0,
  `waiterepid` INT DEFAULT 0,
  `guqingMsg` TEXT,
  `guqingtype` INT DEFAULT 0,
  `guqingno` BIGINT DEFAULT 0,
  `value` VARCHAR(255),
  `value2` VARCHAR(255),
  `guqingid` VARCHAR(255),
  `time` DATETIME,
  `isupload` INT DEFAULT 0,
  PRIMARY KEY (`guqinglogid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `id` (
  `guid` VARCHAR(255) NOT NULL,
  `date` DATETIME,
  PRIMARY KEY (`guid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `invoicedel` (
  `FPQQLSH` VARCHAR(255),
  `XSF_NSRSBH` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `invoicedetail` (
  `FPHXZ` INT DEFAULT 0,
  `XMMC` VARCHAR(255),
  `GGXH` VARCHAR(255),
  `DW` VARCHAR(255),
  `XMSL` DOUBLE DEFAULT 0,
  `XMJSHJ` DOUBLE DEFAULT 0,
  `SL` DOUBLE DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `invoicehead` (
  `FPQQLSH` VARCHAR(255),
  `XSF_NSRSBH` VARCHAR(255),
  `BZ` VARCHAR(255),
  `ORGCODE` VARCHAR(255),
  `SHMC` VARCHAR(255),
  `URL` TEXT,
  `RQSJ` VARCHAR(255),
  `JSHJ` DOUBLE DEFAULT 0,
  `LYID` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `invoiceinfo` (
  `ognid` INT DEFAULT 0,
  `billid` VARCHAR(255),
  `invoicecode` VARCHAR(255),
  `businesstype` INT DEFAULT 0,
  `paydate` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `invoicequery` (
  `fpqqlsh` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `invoicered` (
  `FPQQLSH` VARCHAR(255),
  `fpDm` VARCHAR(255),
  `fpHm` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `kdsevent` (
  `dishNo` INT DEFAULT 0,
  `count` DOUBLE DEFAULT 0,
  `dishId` INT DEFAULT 0,
  `unitId` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `language` (
  `language` VARCHAR(255),
  `country` VARCHAR(255),
  `languageid` INT AUTO_INCREMENT NOT NULL,
  `orgFile` VARCHAR(255),
  PRIMARY KEY (`languageid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `languagedic` (
  `langid` INT DEFAULT 0,
  `type` VARCHAR(255),
  `docid` INT DEFAULT 0,
  `name` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `languagejsonfile` (
  `propertyKey` TEXT,
  `propertyValue` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `logisticsdayend` (
  `isok` INT DEFAULT 0,
  `createdate` DATETIME,
  `date` VARCHAR(255),
  `epno` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mandatoryitem` (
  `number` DOUBLE DEFAULT 0,
  `id` VARCHAR(255) NOT NULL,
  `duid` VARCHAR(255),
  `rpdid` VARCHAR(255),
  `aprice` DOUBLE DEFAULT 0,
  `practiceid` INT DEFAULT 0,
  `name` VARCHAR(255),
  `dishsno` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `marketingprogram` (
  `programid` INT AUTO_INCREMENT NOT NULL,
  `programname` VARCHAR(255),
  `djqflag` INT DEFAULT 0,
  `zdydjqflag` INT DEFAULT 0,
  `tgqflag` INT DEFAULT 0,
  `cpqflag` INT DEFAULT 0,
  `favourabletype` INT DEFAULT 0,
  `validtime` VARCHAR(255),
  `applytimes` VARCHAR(255),
  `timeflag` INT DEFAULT 0,
  `applytime` VARCHAR(255),
  `fullamount` DOUBLE DEFAULT 0,
  `idmutualpmid` VARCHAR(255),
  PRIMARY KEY (`programid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `marketingprogramdetail` (
  `programid` INT AUTO_INCREMENT NOT NULL,
  `type` INT DEFAULT 0,
  `value1` INT DEFAULT 0,
  `value2` VARCHAR(255),
  `unlimited` DOUBLE DEFAULT 0,
  PRIMARY KEY (`programid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mdecofailretry` (
  `id` VARCHAR(255) NOT NULL,
  `url` TEXT,
  `checkoutReq` VARCHAR(255),
  `status` INT DEFAULT 0,
  `createTime` DATETIME,
  `changeitemReq` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mdwxdc` (
  `ognid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`ognid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mealmarkdetailed` (
  `dishesid` INT DEFAULT 0,
  `dishmaxcount` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mealmarkdishes` (
  `dishesid` INT DEFAULT 0,
  `dishesname` VARCHAR(255),
  `order` INT DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `dishesinfo` TEXT,
  `dishesnum` INT DEFAULT 0,
  `historydate` DATETIME,
  `mealtotalnum` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `meituanydtablestatus` (
  `bizOrderId` VARCHAR(255),
  `startTime` VARCHAR(255),
  `endTime` INT DEFAULT 0,
  `status` INT DEFAULT 0,
  `payment` DOUBLE DEFAULT 0,
  `tableId` VARCHAR(255),
  `orderSerializedId` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `memberconsume` (
  `memberconsumetype` INT DEFAULT 0,
  `rewardmethod` INT DEFAULT 0,
  `outsideincome` INT DEFAULT 0,
  `covercharge` INT DEFAULT 0,
  `servicecharge` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `membergrade` (
  `brandid` INT DEFAULT 0,
  `mbgid` INT AUTO_INCREMENT NOT NULL,
  `status` INT DEFAULT 0,
  `mbgname` VARCHAR(255),
  `mbgmode` VARCHAR(255),
  `mbgnum` INT DEFAULT 0,
  `mbgtitle` VARCHAR(255),
  `mbgprivileges` VARCHAR(255),
  `mbgsummaries` VARCHAR(255),
  `mbgchargeflag` INT DEFAULT 0,
  `mbgcreditflag` INT DEFAULT 0,
  `mbgcreditprice` DOUBLE DEFAULT 0,
  `mbgmemberdiscount` INT DEFAULT 0,
  PRIMARY KEY (`mbgid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `membergradebrandset` (
  `brandid` INT DEFAULT 0,
  `mbgid` INT DEFAULT 0,
  `type` INT DEFAULT 0,
  `zdydjqflag` INT DEFAULT 0,
  `tgqflag` INT DEFAULT 0,
  `cpqflag` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `memberpreview` (
  `id` INT AUTO_INCREMENT NOT NULL,
  `billid` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `memberprinterinfo` (
  `billid` VARCHAR(255),
  `createdate` DATETIME,
  `taskgroup` VARCHAR(255),
  `memberprinterinfoid` VARCHAR(255) NOT NULL,
  `bypdguid` VARCHAR(255),
  `cuttype` INT DEFAULT 0,
  `dishesdata` TEXT,
  `headdata` TEXT,
  `infogroupname` TEXT,
  `pibguid` VARCHAR(255),
  `pitguid` VARCHAR(255),
  `status` INT DEFAULT 0,
  PRIMARY KEY (`memberprinterinfoid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menu` (
  `brandid` INT DEFAULT 0,
  `menuid` INT AUTO_INCREMENT NOT NULL,
  `menuname` VARCHAR(255),
  PRIMARY KEY (`menuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menucrowdprice` (
  `specialoffer` INT DEFAULT 0,
  `crowdid` INT DEFAULT 0,
  `dishesid` INT DEFAULT 0,
  `specialprice` DOUBLE DEFAULT 0,
  `peoplename` VARCHAR(255),
  `count` INT DEFAULT 0,
  `memberprice` DOUBLE DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `payflag` INT DEFAULT 0,
  `isback` INT DEFAULT 0,
  `freeflag` INT DEFAULT 0,
  `dandiscountflag` INT DEFAULT 0,
  `memberspecialoffer` INT DEFAULT 0,
  `discount` DOUBLE DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menudishes` (
  `menuid` INT DEFAULT 0,
  `dishesid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menudishescost` (
  `dnid` INT DEFAULT 0,
  `dishesid` INT DEFAULT 0,
  `dishesidprice` DOUBLE DEFAULT 0,
  `dnname` VARCHAR(255),
  `ratedcost` DOUBLE DEFAULT 0,
  `type` INT DEFAULT 0,
  `salenum` INT DEFAULT 0,
  `guqingstaus` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menudishesprice` (
  `boxtotal` DOUBLE DEFAULT 0,
  `ratedcost` DOUBLE DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `dishalias` VARCHAR(255),
  `dishesid` INT DEFAULT 0,
  `dnid` INT DEFAULT 0,
  `menuid` INT DEFAULT 0,
  `pricea` DOUBLE DEFAULT 0,
  `specialOffer` INT DEFAULT 0,
  `ordercommission` DOUBLE DEFAULT 0,
  `deliverycommission` DOUBLE DEFAULT 0,
  `cookcommission` DOUBLE DEFAULT 0,
  `memberprice` DOUBLE DEFAULT 0,
  `cookercommission` DOUBLE DEFAULT 0,
  `dishshorthand` VARCHAR(255),
  `packflag` INT DEFAULT 0,
  `gid` VARCHAR(255),
  PRIMARY KEY (`menuid`, `dishesid`, `dnid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menuperiodtime` (
  `menuid` INT DEFAULT 0,
  `ptid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menuprice` (
  `mpid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`mpid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `merchants` (
  `monthvalue` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `merchantsorgstatus` (
  `paymentid` INT DEFAULT 0,
  `type` INT AUTO_INCREMENT NOT NULL,
  `orgstatus` INT DEFAULT 0,
  `merchantsstatus` VARCHAR(255),
  `paytime` VARCHAR(255),
  `guqingtime` VARCHAR(255),
  `couponFlag` TINYINT(1) DEFAULT 0,
  `ognid` INT DEFAULT 0,
  PRIMARY KEY (`type`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `merchantsregion` (
  `mrid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`mrid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobilepayment` (
  `alipaymentchannel` VARCHAR(255),
  `paymentchannel` VARCHAR(255),
  `wxpaymentgateway` INT DEFAULT 0,
  `alipaymentgateway` INT DEFAULT 0,
  `isotherpay` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `monthcarryover` (
  `mcid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`mcid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `navigationbar` (
  `code` INT DEFAULT 0,
  `type` INT DEFAULT 0,
  `sort` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `networkinterfacecall` (
  `id` INT AUTO_INCREMENT NOT NULL,
  `type` INT DEFAULT 0,
  `method` VARCHAR(255),
  `params` TEXT,
  `msg` TEXT,
  `success` INT DEFAULT 0,
  `url` TEXT,
  `remark` TEXT,
  `createtime` DATETIME,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `nobenefitreportcategory` (
  `rcid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`rcid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ognkds` (
  `kdsbasestation` VARCHAR(255),
  `kdsno` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ognaccountaccuracy` (
  `accountaccuracyid` INT NOT NULL,
  PRIMARY KEY (`accountaccuracyid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ognbasestation` (
  `basestationno` VARCHAR(255),
  `basestationtype` INT DEFAULT 0,
  `porttype` INT DEFAULT 0,
  `port` VARCHAR(255),
  `basestationid` INT AUTO_INCREMENT NOT NULL,
  `kdsparameters` TEXT,
  PRIMARY KEY (`basestationid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ognbasestationmealorder` (
  `basestationid` INT AUTO_INCREMENT NOT NULL,
  `basestationno` VARCHAR(255),
  `kdsparameters` TEXT,
  `zdtype` VARCHAR(255),
  `isdownload` INT DEFAULT 0,
  PRIMARY KEY (`basestationid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ognbasestationprebillloc` (
  `pdguid` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`pdguid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ogncostdepartment` (
  `ogncdtid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`ogncdtid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ogndiscountscheme` (
  `ogndiscountschemeid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`ogndiscountschemeid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ogndiscountschemedishes` (
  `rcid` INT DEFAULT 0,
  `dishesid` INT DEFAULT 0,
  `discount` DOUBLE DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ogndiscountschemeguesttype` (
  `dsid` INT DEFAULT 0,
  `guesttype` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ogndiscountschemeperiodtime` (
  `ogndiscountschemeid` INT DEFAULT 0,
  `dsid` INT DEFAULT 0,
  `ptid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ogndiscountschemert` (
  `ogndiscountschemeid` INT DEFAULT 0,
  `dsid` INT DEFAULT 0,
  `rtid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ognmarketingprogram` (
  `programid` INT NOT NULL,
  PRIMARY KEY (`programid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ognpayment` (
  `ognpaymentid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`ognpaymentid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ognperiodscheme` (
  `pstid` INT DEFAULT 0,
  `ognid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `omporder` (
  `bill_num` VARCHAR(255),
  `billid` VARCHAR(255) NOT NULL,
  `omp_billid` VARCHAR(255),
  `omp_fatherbillid` VARCHAR(255),
  `copy_bill_num` VARCHAR(255),
  `third_bill_num` VARCHAR(255),
  `bill_state` VARCHAR(255),
  `order_source` VARCHAR(255),
  PRIMARY KEY (`billid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ordercheckdata` (
  `ognId` INT DEFAULT 0,
  `payDate` VARCHAR(255),
  `billCount` INT DEFAULT 0,
  `billMoney` DOUBLE DEFAULT 0,
  `rechargeCount` INT DEFAULT 0,
  `rechargeMoney` DOUBLE DEFAULT 0,
  `rechargeBackCount` INT DEFAULT 0,
  `rechargeBackMoney` DOUBLE DEFAULT 0,
  `largeCount` INT DEFAULT 0,
  `largeMoney` DOUBLE DEFAULT 0,
  `spareCount` INT DEFAULT 0,
  `spareMoney` DOUBLE DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `organizations` (
  `ognid` INT AUTO_INCREMENT NOT NULL,
  `omsid` INT DEFAULT 0,
  `yidingamounttype` INT DEFAULT 0,
  `onlineofflinesync` INT DEFAULT 0,
  `ognname` VARCHAR(255),
  `ognno` VARCHAR(255),
  `lon` VARCHAR(255),
  `lat` VARCHAR(255),
  `brandid` INT DEFAULT 0,
  `ognadd` VARCHAR(255),
  `brandglobalid` INT DEFAULT 0,
  `merchantglobalid` INT DEFAULT 0,
  `ognglobalid` INT DEFAULT 0,
  `uuid` VARCHAR(255),
  `ogntel` VARCHAR(255),
  `state` INT DEFAULT 0,
  `isonline` INT DEFAULT 0,
  `choosedishesflag` INT DEFAULT 0,
  `padpicurl` TEXT,
  `checkoutdefautcheck` VARCHAR(255),
  `preformdefautcheck` VARCHAR(255),
  `closeaccountsrefunt` INT DEFAULT 0,
  `orglogintype` INT DEFAULT 0,
  `weighingdishes` VARCHAR(255),
  `isdepositmanage` INT DEFAULT 0,
  `deposittype` INT DEFAULT 0,
  `depositmoney` DOUBLE DEFAULT 0,
  `ispaymentsplit` INT DEFAULT 0,
  `reasontype` INT DEFAULT 0,
  `iscardencrypted` INT DEFAULT 0,
  `defaultorderer` VARCHAR(255),
  `invoicedefautcheck` VARCHAR(255),
  `mealOrderLimit` VARCHAR(255),
  `automaticcheckout` VARCHAR(255),
  `chinesemealtype` INT DEFAULT 0,
  `istakeout` INT DEFAULT 0,
  `timestamp` BIGINT DEFAULT 0,
  `merchantname` VARCHAR(255),
  `reservationtime` INT DEFAULT 0,
  `checkoutqr` VARCHAR(255),
  `ognmobile` VARCHAR(255),
  `takefoodprefix` VARCHAR(255),
  `preqr` VARCHAR(255),
  `dnregionid` INT DEFAULT 0,
  `invoiceautomaticcheck` INT DEFAULT 0,
  `checkordertype` INT DEFAULT 0,
  `automaticpayment` VARCHAR(255),
  `orgtaxnumber` VARCHAR(255),
  `billbottominfo` TEXT,
  `ognguid` VARCHAR(255),
  `ogncontract` VARCHAR(255),
  PRIMARY KEY (`ognid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `organizationstype` (
  `rtid` INT AUTO_INCREMENT NOT NULL,
  `isdownload` INT DEFAULT 0,
  PRIMARY KEY (`rtid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgdaycarryover` (
  `ognid` INT DEFAULT 0,
  `daycarryoverid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgeinvoicestore` (
  `taxpayerId` VARCHAR(255),
  `taxpayerKey` TEXT,
  `taxrate` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgganyingstore` (
  `isopen` INT DEFAULT 0,
  `type` INT DEFAULT 0,
  `intelligencetype` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgmeituanstore` (
  `token` TEXT,
  `qbtoken` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgmemberstore` (
  `ognid` INT AUTO_INCREMENT NOT NULL,
  `memberstoreid` VARCHAR(255),
  `acewillparamid` INT DEFAULT 0,
  `openwshstorecard` INT DEFAULT 0,
  `wshstoreid` VARCHAR(255),
  `wshtype` INT DEFAULT 0,
  `wshappid` VARCHAR(255),
  `wshappsecret` VARCHAR(255),
  `wshurl` TEXT,
  PRIMARY KEY (`ognid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgpos` (
  `orgposid` INT AUTO_INCREMENT NOT NULL,
  `deviceno` VARCHAR(255),
  `orgpospwd` VARCHAR(255),
  `ognid` INT DEFAULT 0,
  `orgposno` VARCHAR(255),
  PRIMARY KEY (`orgposid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgweixinoralipay` (
  `ognid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`ognid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `packdefault` (
  `number` DOUBLE DEFAULT 0,
  `id` VARCHAR(255) NOT NULL,
  `duid` VARCHAR(255),
  `practiceid` INT DEFAULT 0,
  `name` VARCHAR(255),
  `dishsno` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `packmandatory` (
  `selnum` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `packoptional` (
  `number` DOUBLE DEFAULT 0,
  `id` VARCHAR(255) NOT NULL,
  `duid` VARCHAR(255),
  `rpdid` VARCHAR(255),
  `aprice` DOUBLE DEFAULT 0,
  `practiceid` INT DEFAULT 0,
  `name` VARCHAR(255),
  `dishsno` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `packagedetailed` (
  `dishesid` INT DEFAULT 0,
  `pdtype` INT DEFAULT 0,
  `dnid` INT DEFAULT 0,
  `dishesname` VARCHAR(255),
  `guqingflag` INT DEFAULT 0,
  `packaged` INT AUTO_INCREMENT NOT NULL,
  `pdid` INT DEFAULT 0,
  `czcount` DOUBLE DEFAULT 0,
  `rpjiajiaamount` DOUBLE DEFAULT 0,
  `rpdid` INT DEFAULT 0,
  `count` DOUBLE DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `practiceid` INT DEFAULT 0,
  `maxcount` INT DEFAULT 0,
  `ipadpic` VARCHAR(255),
  PRIMARY KEY (`packaged`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `pantry` (
  `pantryid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`pantryid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `pantrybusinessloc` (
  `pantryid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`pantryid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `pantryprintcategory` (
  `pantryid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`pantryid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `parameterconfig` (
  `value` VARCHAR(255),
  `key` TEXT,
  `ext2` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `parametersetting` (
  `pmsid` INT AUTO_INCREMENT NOT NULL,
  `kds` INT DEFAULT 0,
  `kdstype` INT DEFAULT 0,
  `saulpay` INT DEFAULT 0,
  `printertype` INT DEFAULT 0,
  `choosepayment` INT DEFAULT 0,
  `isopentable` INT DEFAULT 0,
  `suid` VARCHAR(255),
  `islogisticsopen` INT DEFAULT 0,
  `choosedishesflag` INT DEFAULT 0,
  `meituansplit` INT DEFAULT 0,
  `maxonline` VARCHAR(255),
  `preform` INT DEFAULT 0,
  `takeoutstatus` INT DEFAULT 0,
  `checkoutinvoice` INT DEFAULT 0,
  `ecotype` INT DEFAULT 0,
  `sqmarley` INT DEFAULT 0,
  `queueflag` INT DEFAULT 0,
  `value11` INT DEFAULT 0,
  `shopkey` TEXT,
  `isprint` INT DEFAULT 0,
  `prelocktable` INT DEFAULT 0,
  `tablepaymentcode` INT DEFAULT 0,
  `isopenkds` INT DEFAULT 0,
  `ognid` INT DEFAULT 0,
  `calculated` INT DEFAULT 0,
  `value10` INT DEFAULT 0,
  `dirtytable` INT DEFAULT 0,
  `checkoutogn` INT DEFAULT 0,
  `iswuye` INT DEFAULT 0,
  `isbillAB` INT DEFAULT 0,
  `checkoutvaluate` INT DEFAULT 0,
  `preformogn` INT DEFAULT 0,
  `printcustomerorrecoverflag` INT DEFAULT 0,
  `iswaiterconfirm` INT DEFAULT 0,
  `ispayconfirm` VARCHAR(255),
  PRIMARY KEY (`pmsid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `payment` (
  `status` INT DEFAULT 0,
  `pmname` VARCHAR(255),
  `pmid` INT AUTO_INCREMENT NOT NULL,
  `isnoinvoiceflag` INT DEFAULT 0,
  `isnoshishouflag` INT DEFAULT 0,
  `pmtype` INT DEFAULT 0,
  `ismustinput` INT DEFAULT 0,
  `pmno` VARCHAR(255),
  `shishoupercent` DOUBLE DEFAULT 0,
  `isnointegralflag` INT DEFAULT 0,
  `isnochangeflag` INT DEFAULT 0,
  `isnocashboxflag` INT DEFAULT 0,
  PRIMARY KEY (`pmid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `paymentextends` (
  `pmid` INT DEFAULT 0,
  `istipping` INT DEFAULT 0,
  `pmname` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `paymentrecords` (
  `paybillno` VARCHAR(255),
  `trade_no` VARCHAR(255),
  `amount` DOUBLE DEFAULT 0,
  `pid` VARCHAR(255) NOT NULL,
  `ognid` INT,
  `paytype` INT,
  `payStatus` INT,
  `billno` VARCHAR(255),
  `paytime` VARCHAR(32),
  `count` INT,
  PRIMARY KEY (`pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `periodschemetime` (
  `dailytype` INT DEFAULT 0,
  `handtime` VARCHAR(255),
  `isnoenable` INT DEFAULT 0,
  `isnoenable2` INT DEFAULT 0,
  `isnoenable3` INT DEFAULT 0,
  `isnoenable4` INT DEFAULT 0,
  `isnoenable5` INT DEFAULT 0,
  `ptid` INT DEFAULT 0,
  `ptstarttime` VARCHAR(255),
  `ptid2` INT DEFAULT 0,
  `ptstarttime2` VARCHAR(255),
  `ptid3` INT DEFAULT 0,
  `ptstarttime3` VARCHAR(255),
  `ptid4` INT DEFAULT 0,
  `ptstarttime4` VARCHAR(255),
  `ptid5` INT DEFAULT 0,
  `ptstarttime5` VARCHAR(255),
  `pstno` VARCHAR(255),
  `dayvalue` VARCHAR(255),
  `pstid` INT AUTO_INCREMENT NOT NULL,
  `pstname` VARCHAR(255),
  `ognnames` VARCHAR(255),
  `isdownload` INT DEFAULT 0,
  PRIMARY KEY (`pstid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `pmsprinterinfo` (
  `printIp` VARCHAR(255),
  `printName` VARCHAR(255),
  `printType` VARCHAR(255),
  `workstationName` VARCHAR(255),
  `rawData` TEXT,
  `id` BIGINT AUTO_INCREMENT NOT NULL,
  `printerInfoId` INT DEFAULT 0,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `possn` (
  `sn` VARCHAR(255) NOT NULL,
  `drrq` DATETIME,
  PRIMARY KEY (`sn`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `post` (
  `postid` INT AUTO_INCREMENT NOT NULL,
  `postno` VARCHAR(255),
  `postname` VARCHAR(255),
  `status` INT DEFAULT 0,
  PRIMARY KEY (`postid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `powergroup` (
  `discountceiling` VARCHAR(255),
  `grade` INT DEFAULT 0,
  `status` INT DEFAULT 0,
  `isdownload` INT DEFAULT 0,
  `pgno` VARCHAR(255),
  `pgname` VARCHAR(255),
  `pgid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`pgid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `practice` (
  `practiceid` INT AUTO_INCREMENT NOT NULL,
  `practicename` VARCHAR(255),
  `practiceno` VARCHAR(255),
  `guqingtype` INT DEFAULT 0,
  PRIMARY KEY (`practiceid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `preprintinfo` (
  `paytime` VARCHAR(255),
  `billid` VARCHAR(255),
  `source` INT DEFAULT 0,
  `computerip` VARCHAR(255),
  `orderid` VARCHAR(255),
  `pid` VARCHAR(255) NOT NULL,
  `createdate` DATETIME,
  `status` INT DEFAULT 0,
  `epno` VARCHAR(255),
  `ognid` INT DEFAULT 0,
  `serverip` VARCHAR(255),
  PRIMARY KEY (`pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `primarykey` (
  `primarykeyid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`primarykeyid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `printerdishesdetail` (
  `dishesname` VARCHAR(255),
  `count` VARCHAR(255),
  `dnname` VARCHAR(255),
  `practiceName` VARCHAR(255),
  `remark` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `printerdevice` (
  `localorremoteflag` INT DEFAULT 0,
  `papertype` INT DEFAULT 0,
  `pdguid` VARCHAR(255) NOT NULL,
  `bypdid` VARCHAR(255),
  `computerip` VARCHAR(255),
  `langid` INT DEFAULT 0,
  `pdtype` INT DEFAULT 0,
  `status` INT DEFAULT 0,
  `ognid` INT DEFAULT 0,
  `ognname` VARCHAR(255),
  `pdno` VARCHAR(255),
  `pdname` VARCHAR(255),
  `printbrand` VARCHAR(255),
  `printbrandname` VARCHAR(255),
  `porttype` INT DEFAULT 0,
  `porttypename` VARCHAR(255),
  `port` VARCHAR(255),
  `notice` VARCHAR(255),
  `bypdname` VARCHAR(255),
  `order` INT DEFAULT 0,
  `isdownload` INT DEFAULT 0,
  `baudrate` VARCHAR(255),
  `isnostatus` INT DEFAULT 0,
  `md5` VARCHAR(255),
  `pitguid` VARCHAR(255),
  PRIMARY KEY (`pdguid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `printerdevicetypebill` (
  `customertype` INT DEFAULT 0,
  `pdguid` VARCHAR(255) NOT NULL,
  `pitaliasname` VARCHAR(255),
  `pibaliasname` VARCHAR(255),
  `langid` INT DEFAULT 0,
  `pibguid` VARCHAR(255),
  `pitguid` VARCHAR(255),
  `pitcuttype` INT DEFAULT 0,
  `printercount` INT DEFAULT 0,
  `langidtype` INT DEFAULT 0,
  `secondlangid` INT DEFAULT 0,
  `format` VARCHAR(255),
  `printbackdishes` INT DEFAULT 0,
  `printcategorysub` INT DEFAULT 0,
  `waimaitype` VARCHAR(255),
  PRIMARY KEY (`pdguid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `printerinfo` (
  `printerinfoid` INT AUTO_INCREMENT NOT NULL,
  `dishesdata` TEXT,
  `headdata` TEXT,
  `pdguid` VARCHAR(255),
  `bypdguid` VARCHAR(255),
  `pitguid` VARCHAR(255),
  `pibguid` VARCHAR(255),
  `printercount` INT DEFAULT 0,
  `taskgroup` VARCHAR(255),
  `senderguid` VARCHAR(255),
  `infogroupname` TEXT,
  `status` INT DEFAULT 0,
  `createdate` DATETIME,
  `biz_id` VARCHAR(255),
  `cuttype` INT DEFAULT 0,
  `repairnum` INT DEFAULT 0,
  `timeToShop` VARCHAR(255),
  `isonedishes` VARCHAR(255),
  `printername` VARCHAR(255),
  PRIMARY KEY (`printerinfoid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `printerinfobill` (
  `pibguid` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`pibguid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `printerinfobillrelation` (
  `pibguid58` VARCHAR(255),
  `pibguid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `printerinfotype` (
  `pitguid` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`pitguid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `printerinfotypedishes` (
  `guid` VARCHAR(255) NOT NULL,
  `pitguid` VARCHAR(255),
  `dishesid` INT DEFAULT 0,
  `isnopractice` INT DEFAULT 0,
  PRIMARY KEY (`guid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `printerinfotypedishespractice` (
  `guid` VARCHAR(255) NOT NULL,
  `pitguid` VARCHAR(255),
  PRIMARY KEY (`guid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `printersloc` (
  `pdguid` VARCHAR(255) NOT NULL,
  `pitguid` VARCHAR(255),
  `guid` VARCHAR(255),
  `blid` INT DEFAULT 0,
  PRIMARY KEY (`pdguid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `privilege` (
  `pvname` VARCHAR(255),
  `pvid` INT AUTO_INCREMENT NOT NULL,
  `pvno` VARCHAR(255),
  PRIMARY KEY (`pvid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `property` (
  `switchs` INT DEFAULT 0,
  `billAB` INT DEFAULT 0,
  `user` VARCHAR(255),
  `password` VARCHAR(255),
  `url` TEXT,
  `transactionnumber` VARCHAR(255),
  `shopnumber` VARCHAR(255),
  `propertyname` VARCHAR(255),
  `propertyno` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `province` (
  `provinceid` INT AUTO_INCREMENT NOT NULL,
  `provincename` VARCHAR(255),
  `fatherid` INT DEFAULT 0,
  PRIMARY KEY (`provinceid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `queue` (
  `uuid` VARCHAR(255) NOT NULL,
  `name` VARCHAR(255),
  `min` INT DEFAULT 0,
  `max` INT DEFAULT 0,
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `queueitem` (
  `member` INT DEFAULT 0,
  `uuid` VARCHAR(255) NOT NULL,
  `queueUuid` VARCHAR(255),
  `number` INT DEFAULT 0,
  `status` INT DEFAULT 0,
  `createTime` DATETIME,
  `epid` INT DEFAULT 0,
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `queuesetting` (
  `uuid` VARCHAR(255) NOT NULL,
  `bell` TINYINT(1) DEFAULT 0,
  `shock` TINYINT(1) DEFAULT 0,
  `broadcast` TINYINT(1) DEFAULT 0,
  `broadcastMessage` TEXT,
  `exclusions` VARCHAR(255),
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `quickkeys` (
  `quickkeysid` INT DEFAULT 0,
  `quickkeysname` TEXT,
  `keyvalue` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `refundrecords` (
  `passages` INT DEFAULT 0,
  `billno` VARCHAR(255),
  `pmtype` INT DEFAULT 0,
  `amount` DOUBLE DEFAULT 0,
  `billid` VARCHAR(255),
  `ognid` INT DEFAULT 0,
  `payuserid` INT DEFAULT 0,
  `payshift` INT DEFAULT 0,
  `paydate` VARCHAR(255),
  `paytime` DATETIME,
  `refundtype` INT DEFAULT 0,
  `paylines` INT DEFAULT 0,
  `pmid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `remarktype` (
  `remarkid` INT AUTO_INCREMENT NOT NULL,
  `selectflag` INT DEFAULT 0,
  `selectcount` INT DEFAULT 0,
  `backcolor` VARCHAR(255),
  `order` INT DEFAULT 0,
  `remarktypename` TEXT,
  PRIMARY KEY (`remarkid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `remindcategory` (
  `remindcid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`remindcid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `reportcategory` (
  `fatherid` INT DEFAULT 0,
  `rcname` VARCHAR(255),
  `rcno` VARCHAR(255),
  `rcid` INT AUTO_INCREMENT NOT NULL,
  `fathername` VARCHAR(255),
  PRIMARY KEY (`rcid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `reportcategorycdm` (
  `rcid` INT DEFAULT 0,
  `cdid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `roomtype` (
  `rtid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`rtid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `rsvncustomer` (
  `rsvncid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`rsvncid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `srtakeoutfoodbillactivityitems` (
  `coupon_type` INT DEFAULT 0,
  `discount_acmount` DOUBLE DEFAULT 0,
  `activity_desc` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `srtakeoutfoodbillmergepay` (
  `wpaytype` INT DEFAULT 0,
  `pay_money` DOUBLE DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `scrapdish` (
  `uuid` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sessionbl` (
  `deviceno` VARCHAR(255) NOT NULL,
  `userno` VARCHAR(255),
  `dltime` DATETIME,
  PRIMARY KEY (`deviceno`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shspellfooddetailed` (
  `spellfooddetailedid` TEXT,
  `billid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbill` (
  `ratedcostamount` DOUBLE DEFAULT 0,
  `billtypes` VARCHAR(255),
  `specialoffercount` INT DEFAULT 0,
  `dandiscount` INT DEFAULT 0,
  `freecount` INT DEFAULT 0,
  `buyagaincount` INT DEFAULT 0,
  `ismemberbill` INT DEFAULT 0,
  `calendate` VARCHAR(255),
  `billbackflag` INT DEFAULT 0,
  `haschangenameflag` INT DEFAULT 0,
  `billfreeflag` INT DEFAULT 0,
  `businesstype` INT DEFAULT 0,
  `return_amount` DOUBLE DEFAULT 0,
  `bill_amount` DOUBLE DEFAULT 0,
  `iswxorder` INT DEFAULT 0,
  `omp_billid` VARCHAR(255),
  `omp_billno` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbillbackdetailed` (
  `billid` VARCHAR(255),
  `paydate` VARCHAR(255),
  `dishesid` INT DEFAULT 0,
  `dnid` INT DEFAULT 0,
  `rcid` INT DEFAULT 0,
  `practiceid` INT DEFAULT 0,
  `dishesname` VARCHAR(255),
  `isnoweighing` INT DEFAULT 0,
  `weighdnid` VARCHAR(255),
  `changnameflag` INT DEFAULT 0,
  `sendtime` DATETIME,
  `cdid` INT DEFAULT 0,
  `packageflag` INT DEFAULT 0,
  `packageitemid` VARCHAR(255),
  `billdetailedinvolveid` TEXT,
  `dbacktime` DATETIME,
  `mposrunnerend` DATETIME,
  `dishesamount` DOUBLE DEFAULT 0,
  `tpamount` DOUBLE DEFAULT 0,
  `recovetime` DATETIME,
  `billdetailedid` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbilldetailed` (
  `remark` TEXT,
  `wholenote` TEXT,
  `receivableprice` DOUBLE DEFAULT 0,
  `freeafterprice` DOUBLE DEFAULT 0,
  `isnoweighing` INT DEFAULT 0,
  `count` DOUBLE DEFAULT 0,
  `czcount` DOUBLE DEFAULT 0,
  `billid` VARCHAR(255),
  `backflag` INT DEFAULT 0,
  `fullcutprice` DOUBLE DEFAULT 0,
  `appoffersprice` DOUBLE DEFAULT 0,
  `billno` VARCHAR(255),
  `bill_num` VARCHAR(255),
  `freeflag` INT DEFAULT 0,
  `dandiscountflag` INT DEFAULT 0,
  `buyagainflag` INT DEFAULT 0,
  `fullcutflag` INT DEFAULT 0,
  `specialOffer` INT DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `packageflag` INT DEFAULT 0,
  `packageitemid` VARCHAR(255),
  `dishesamount` DOUBLE DEFAULT 0,
  `pricea` DOUBLE DEFAULT 0,
  `billdetailedid` TEXT,
  `rpjiajiaamount` DOUBLE DEFAULT 0,
  `ratedcost` DOUBLE DEFAULT 0,
  `benefitflag` INT DEFAULT 0,
  `benefitamount` DOUBLE DEFAULT 0,
  `freebillamount` DOUBLE DEFAULT 0,
  `toppingflag` INT DEFAULT 0,
  `tpamount` DOUBLE DEFAULT 0,
  `involveid` VARCHAR(255),
  `sourcebillid` VARCHAR(255),
  `originalprice` DOUBLE DEFAULT 0,
  `mealmark` INT DEFAULT 0,
  `staffmealprice` DOUBLE DEFAULT 0,
  `spellfooddetailedid` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbilldetailedmember` (
  `dnid` INT DEFAULT 0,
  `rcid` INT DEFAULT 0,
  `dishesname` VARCHAR(255),
  `sendtime` DATETIME,
  `pricea` DOUBLE DEFAULT 0,
  `membernum` INT DEFAULT 0,
  `billid` VARCHAR(255),
  `paydate` DATETIME,
  `discount` DOUBLE DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `fullcutprice` DOUBLE DEFAULT 0,
  `freeflag` INT DEFAULT 0,
  `dandiscountflag` INT DEFAULT 0,
  `fullcutflag` INT DEFAULT 0,
  `specialoffer` INT DEFAULT 0,
  `memberspecialoffer` INT DEFAULT 0,
  `benefitflag` INT DEFAULT 0,
  `benefitamount` DOUBLE DEFAULT 0,
  `freebillamount` DOUBLE DEFAULT 0,
  `billdetailedid` TEXT,
  `uuid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbilldetailedlist` (
  `remark` TEXT,
  `wholenote` TEXT,
  `receivableprice` DOUBLE DEFAULT 0,
  `freeafterprice` DOUBLE DEFAULT 0,
  `isnoweighing` INT DEFAULT 0,
  `count` DOUBLE DEFAULT 0,
  `czcount` DOUBLE DEFAULT 0,
  `backflag` INT DEFAULT 0,
  `billid` VARCHAR(255),
  `fullcutprice` DOUBLE DEFAULT 0,
  `appoffersprice` DOUBLE DEFAULT 0,
  `billno` VARCHAR(255),
  `freeflag` INT DEFAULT 0,
  `dandiscountflag` INT DEFAULT 0,
  `buyagainflag` INT DEFAULT 0,
  `fullcutflag` INT DEFAULT 0,
  `specialOffer` INT DEFAULT 0,
  `packageflag` INT DEFAULT 0,
  `packageitemid` VARCHAR(255),
  `dishesamount` DOUBLE DEFAULT 0,
  `pricea` DOUBLE DEFAULT 0,
  `billdetailedid` INT DEFAULT 0,
  `rpjiajiaamount` DOUBLE DEFAULT 0,
  `ratedcost` DOUBLE DEFAULT 0,
  `toppingflag` INT DEFAULT 0,
  `tpamount` DOUBLE DEFAULT 0,
  `benefitflag` INT DEFAULT 0,
  `benefitamount` DOUBLE DEFAULT 0,
  `freebillamount` DOUBLE DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbilldetailedtpinfo` (
  `billid` VARCHAR(255),
  `isfree` INT DEFAULT 0,
  `freebillamount` DOUBLE DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `benefitamount` DOUBLE DEFAULT 0,
  `billdetailedid` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbilldetailedtps` (
  `billid` VARCHAR(255),
  `benefitflag` INT DEFAULT 0,
  `tpprice` DOUBLE DEFAULT 0,
  `count` DOUBLE DEFAULT 0,
  `benefitamount` DOUBLE DEFAULT 0,
  `freebillamount` DOUBLE DEFAULT 0,
  `billdetailedid` TEXT,
  `billdetailedtpid` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbillfreedetailed` (
  `billid` VARCHAR(255),
  `paydate` VARCHAR(255),
  `czcount` DOUBLE DEFAULT 0,
  `dishesid` INT DEFAULT 0,
  `dnid` INT DEFAULT 0,
  `rcid` INT DEFAULT 0,
  `practiceid` INT DEFAULT 0,
  `dishesname` VARCHAR(255),
  `isnoweighing` INT DEFAULT 0,
  `weighdnid` VARCHAR(255),
  `changnameflag` INT DEFAULT 0,
  `sendtime` DATETIME,
  `cdid` INT DEFAULT 0,
  `packageflag` INT DEFAULT 0,
  `packageitemid` VARCHAR(255),
  `dishesamount` DOUBLE DEFAULT 0,
  `billdetailedid` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbilllist` (
  `isnoopentable` INT DEFAULT 0,
  `ratedcostamount` DOUBLE DEFAULT 0,
  `billtypes` VARCHAR(255),
  `calendate` VARCHAR(255),
  `paydate` VARCHAR(255),
  `businesstype` INT DEFAULT 0,
  `bill_amount` DOUBLE DEFAULT 0,
  `fatherbillid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbillpay` (
  `billno` VARCHAR(255),
  `bill_num` VARCHAR(255),
  `pmid` INT DEFAULT 0,
  `paysubchannel` VARCHAR(255),
  `payplatform` INT DEFAULT 0,
  `storedpay` INT DEFAULT 0,
  `storedsalepay` INT DEFAULT 0,
  `billid` VARCHAR(255),
  `billpayid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `specialeventssetting` (
  `specialeventsNo` VARCHAR(255),
  `specialeventsName` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `specialdishes` (
  `dishesid` INT DEFAULT 0,
  `dnid` INT DEFAULT 0,
  `specialofferprice` DOUBLE DEFAULT 0,
  `crowdid` INT DEFAULT 0,
  `limitnum` INT DEFAULT 0,
  `menuid` INT DEFAULT 0,
  `validtime` VARCHAR(255),
  `applytimes` VARCHAR(255),
  `timeflag` INT DEFAULT 0,
  `applytime` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `spellfooddetailed` (
  `involveid` VARCHAR(255),
  `billid` VARCHAR(255),
  `spellfooddetailedid` INT AUTO_INCREMENT NOT NULL,
  `spellfoodname` VARCHAR(255),
  `spellfoodno` VARCHAR(255),
  `remark` TEXT,
  `order` INT DEFAULT 0,
  PRIMARY KEY (`spellfooddetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `switchcontrol` (
  `fkey` TEXT,
  `fvalue` DOUBLE DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `table` (
  `tableno` VARCHAR(255),
  `fatherid` INT DEFAULT 0,
  `resv_order` VARCHAR(255),
  `blid` INT DEFAULT 0,
  `tableid` INT AUTO_INCREMENT NOT NULL,
  `tablestatus` INT DEFAULT 0,
  `islock` INT DEFAULT 0,
  `tablename` VARCHAR(255),
  `contain` INT DEFAULT 0,
  `isweix` INT DEFAULT 0,
  `value1` INT DEFAULT 0,
  `tea` DOUBLE DEFAULT 0,
  `value3` INT DEFAULT 0,
  `quotaservice` DOUBLE DEFAULT 0,
  `status` INT DEFAULT 0,
  `isnoopentable` INT DEFAULT 0,
  `rtid` INT DEFAULT 0,
  `iserror` INT DEFAULT 0,
  `teausedate` VARCHAR(255),
  `serviceusedate` VARCHAR(255),
  `tablecode` VARCHAR(255),
  `value2` INT DEFAULT 0,
  `ognid` VARCHAR(255),
  `minimum` VARCHAR(255),
  `teaname` VARCHAR(255),
  `servicename` VARCHAR(255),
  `order` INT DEFAULT 0,
  PRIMARY KEY (`tableid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tablecall` (
  `cid` VARCHAR(255) NOT NULL,
  `createdate` DATETIME,
  `deviceno` VARCHAR(255),
  `ognid` INT DEFAULT 0,
  `tableno` VARCHAR(255),
  `computerip` VARCHAR(255),
  `status` INT DEFAULT 0,
  PRIMARY KEY (`cid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tablepricechange` (
  `controltime` VARCHAR(255),
  `after` DOUBLE DEFAULT 0,
  `epid` INT DEFAULT 0,
  `accredituser` INT DEFAULT 0,
  `billid` VARCHAR(255),
  `billno` VARCHAR(255),
  `tableid` INT DEFAULT 0,
  `type` INT DEFAULT 0,
  `before` DOUBLE DEFAULT 0,
  `ognid` INT DEFAULT 0,
  `uuid` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tabledirtyturnclean` (
  `tableno` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`tableno`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tabletype` (
  `rtname` VARCHAR(255),
  `rtid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`rtid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodbillpayinfo` (
  `payid` VARCHAR(255),
  `uuid` VARCHAR(255) NOT NULL,
  `waiterepid` INT DEFAULT 0,
  `paytype` INT DEFAULT 0,
  `money` BIGINT DEFAULT 0,
  `createtime` VARCHAR(255),
  `remark` TEXT,
  `orderid` VARCHAR(255),
  `type` INT DEFAULT 0,
  `baid` INT DEFAULT 0,
  `billid` VARCHAR(255),
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodnotice` (
  `id` VARCHAR(255) NOT NULL,
  `outorderid` VARCHAR(255),
  `type` INT DEFAULT 0,
  `status` INT DEFAULT 0,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodbill` (
  `tofbid` VARCHAR(255) NOT NULL,
  `deliverytype` INT DEFAULT 0,
  `dayIndex` VARCHAR(255),
  `dinners_number` INT DEFAULT 0,
  `payamount` DOUBLE DEFAULT 0,
  `total` DOUBLE DEFAULT 0,
  `deliverypay` DOUBLE DEFAULT 0,
  `backamount` DOUBLE DEFAULT 0,
  `source` INT DEFAULT 0,
  `orderid` VARCHAR(255),
  `outorderid` VARCHAR(255),
  `paydate` VARCHAR(255),
  `tofbstatur` INT DEFAULT 0,
  `isnotificationdelivery` INT DEFAULT 0,
  `billid` VARCHAR(255),
  `orderstatus` VARCHAR(255),
  `billno` VARCHAR(255),
  `tableid` VARCHAR(255),
  `group` VARCHAR(255),
  `invoiceinfo` TEXT,
  `comment` VARCHAR(255),
  `totalprice` DOUBLE DEFAULT 0,
  `endprice` DOUBLE DEFAULT 0,
  `servicemoney` DOUBLE DEFAULT 0,
  `ordertype` INT DEFAULT 0,
  `picktime` VARCHAR(255),
  `diningtime` VARCHAR(255),
  `isfarodd` INT DEFAULT 0,
  `taxerid` VARCHAR(255),
  `send_delivery_status` INT DEFAULT 0,
  `createtime` VARCHAR(255),
  `yudingdan` TINYINT(1) DEFAULT 0,
  `daytofbid` INT DEFAULT 0,
  `ognid` INT DEFAULT 0,
  `address` TEXT,
  `is_book` INT DEFAULT 0,
  `printlines` INT DEFAULT 0,
  `checkprintlines` INT DEFAULT 0,
  `ispaid` INT DEFAULT 0,
  `contact` VARCHAR(255),
  `mobile` VARCHAR(255),
  `paysno` VARCHAR(255),
  PRIMARY KEY (`tofbid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodbillactivityitems` (
  `coupon_type` INT DEFAULT 0,
  `discount_acmount` DOUBLE DEFAULT 0,
  `sale_money` DOUBLE DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodbilldelivery` (
  `uuid` VARCHAR(255) NOT NULL,
  `deliveryName` VARCHAR(255),
  `deliveryType` INT DEFAULT 0,
  `orderid` VARCHAR(255),
  `outorderid` VARCHAR(255),
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodbilldetailed` (
  `itemname` VARCHAR(255),
  `price` DOUBLE DEFAULT 0,
  `pricea` DOUBLE DEFAULT 0,
  `tofbdid` VARCHAR(255) NOT NULL,
  `outorderid` VARCHAR(255),
  `orderid` VARCHAR(255),
  `ognid` INT DEFAULT 0,
  `itemcount` DOUBLE DEFAULT 0,
  `markupprice` DOUBLE DEFAULT 0,
  `packageitemid` VARCHAR(255),
  `packid` VARCHAR(255),
  `freedish` INT DEFAULT 0,
  `dishsno` VARCHAR(255),
  `dnId` INT DEFAULT 0,
  `dishesid` INT DEFAULT 0,
  `orderPrice` DOUBLE DEFAULT 0,
  `deliveryPrice` DOUBLE DEFAULT 0,
  `takeawayPrice` DOUBLE DEFAULT 0,
  `chefPrice` DOUBLE DEFAULT 0,
  `ratedcost` DOUBLE DEFAULT 0,
  `lengthtime` INT DEFAULT 0,
  `rcid` INT DEFAULT 0,
  `practiceid` INT DEFAULT 0,
  `practiceAmount` DOUBLE DEFAULT 0,
  `serviceFlag` INT DEFAULT 0,
  `lowestFlag` INT DEFAULT 0,
  `packflag` INT DEFAULT 0,
  `noorname` INT DEFAULT 0,
  `memberprice` DOUBLE DEFAULT 0,
  `nature` VARCHAR(255),
  `itemid` VARCHAR(255),
  `properties` VARCHAR(255),
  `bsetmeal` INT DEFAULT 0,
  PRIMARY KEY (`tofbdid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodbillmergepay` (
  `wpaytype` INT DEFAULT 0,
  `pay_money` DOUBLE DEFAULT 0,
  `stored_sale_pay` DOUBLE DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodbillnotice` (
  `type` INT DEFAULT 0,
  `outorderid` VARCHAR(255),
  `id` VARCHAR(255) NOT NULL,
  `orderid` VARCHAR(255),
  `data` TEXT,
  `reason` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutmenuogn` (
  `menuid` INT DEFAULT 0,
  `ognid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `terracepaymentrecords` (
  `paybillno` VARCHAR(255),
  `payStatus` INT DEFAULT 0,
  `amount` DOUBLE DEFAULT 0,
  `tatype` INT DEFAULT 0,
  `createdate` DATETIME,
  `paytime` DATETIME,
  `service` DOUBLE DEFAULT 0,
  `platformamount` DOUBLE DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `thirdmorginfo` (
  `merchantid` VARCHAR(255),
  `thirdbrandid` VARCHAR(255),
  `thridognid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `topping` (
  `tpname` VARCHAR(255),
  `tpid` INT AUTO_INCREMENT NOT NULL,
  `remarkid` INT DEFAULT 0,
  `addprice` DOUBLE DEFAULT 0,
  `tpno` VARCHAR(255),
  `order` VARCHAR(255),
  PRIMARY KEY (`tpid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `unionpay` (
  `id` INT AUTO_INCREMENT NOT NULL,
  `outTradeNo` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `upgradeinfo` (
  `jsonStr` TEXT,
  `ognStr` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `uploaddatavalidate` (
  `uploadType` INT DEFAULT 0,
  `encryptedValue` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `uploadtask` (
  `type` INT DEFAULT 0,
  `payload` VARCHAR(255),
  `status` INT DEFAULT 0,
  `createTime` DATETIME,
  `bizId` VARCHAR(255),
  `bizTime` DATETIME,
  `ext1` VARCHAR(255),
  `ext2` VARCHAR(255),
  `id` VARCHAR(255) NOT NULL,
  `executeTime` DATETIME,
  `retry` INT DEFAULT 0,
  `ts` BIGINT DEFAULT 0,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `userquickkeys` (
  `epid` VARCHAR(255),
  `quickkeysid` INT DEFAULT 0,
  `quickkeysname` TEXT,
  `keyvalue` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `usersetting` (
  `epid` INT AUTO_INCREMENT NOT NULL,
  `usermode` INT DEFAULT 0,
  `languageid` INT DEFAULT 0,
  PRIMARY KEY (`epid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `uservalidate` (
  `type` INT DEFAULT 0,
  `epno` VARCHAR(255),
  `password` VARCHAR(255),
  `cardno` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `userbrand` (
  `userid` INT DEFAULT 0,
  `brandid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `usergroup` (
  `epid` INT DEFAULT 0,
  `pgid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `userinfo` (
  `epno` VARCHAR(255),
  `epid` INT AUTO_INCREMENT NOT NULL,
  `epname` VARCHAR(255),
  `eptel` VARCHAR(255),
  `userPhotoUrl` TEXT,
  `account` VARCHAR(255),
  `status` INT DEFAULT 0,
  `omp_id` INT DEFAULT 0,
  `epcardno` VARCHAR(255),
  `usermode` INT DEFAULT 0,
  `languageid` INT DEFAULT 0,
  `language` VARCHAR(255),
  `contury` VARCHAR(255),
  `snkey` TEXT,
  `userstate` INT DEFAULT 0,
  `userpwd` VARCHAR(255),
  PRIMARY KEY (`epid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `userorg` (
  `epid` INT DEFAULT 0,
  `ognid` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `wsmsg` (
  `id` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `wdcgzh` (
  `wxdctype` INT DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `weixguqinginfo` (
  `guqingtype` INT DEFAULT 0,
  `dishs` VARCHAR(255),
  `online` INT DEFAULT 0,
  `wid` VARCHAR(255) NOT NULL,
  `status` INT DEFAULT 0,
  `createdate` DATETIME,
  `shopid` VARCHAR(255),
  `shopkey` TEXT,
  `means` VARCHAR(255),
  PRIMARY KEY (`wid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `withdrawmoney` (
  `withdrawmoneyid` INT AUTO_INCREMENT NOT NULL,
  `wmtype` INT DEFAULT 0,
  `payshift` INT DEFAULT 0,
  `amount` DOUBLE DEFAULT 0,
  `waiterepid` INT DEFAULT 0,
  `date` DATETIME,
  `time` DATETIME,
  `ognid` INT DEFAULT 0,
  `grantepid` INT DEFAULT 0,
  PRIMARY KEY (`withdrawmoneyid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `wxordernotice` (
  `outorderid` VARCHAR(255) NOT NULL,
  `source` INT DEFAULT 0,
  `status` INT DEFAULT 0,
  `grantinvoice` DOUBLE DEFAULT 0,
  `qch` VARCHAR(255),
  PRIMARY KEY (`outorderid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `yiding` (
  `resv_order` VARCHAR(255),
  `status` INT DEFAULT 0,
  `cancleresvtime` DATETIME,
  `changetable_code` VARCHAR(255),
  `table_code` VARCHAR(255),
  `resv_num` INT DEFAULT 0,
  `remark` TEXT,
  `ognid` INT DEFAULT 0,
  `confirmcode` INT DEFAULT 0,
  `confirmstatus` INT DEFAULT 0,
  `vip_phone` VARCHAR(255),
  `is_dish` INT DEFAULT 0,
  `sitnum` INT DEFAULT 0,
  `sittime` DATETIME,
  `created_at` DATETIME,
  `paytime` DATETIME,
  `payamount` DOUBLE DEFAULT 0,
  `billid` VARCHAR(255),
  `app_user_code` VARCHAR(255),
  `changetabletime` DATETIME,
  `confirmmsg` TEXT,
  `vip_name` VARCHAR(255),
  `meal_type_code` VARCHAR(255),
  `dest_time` DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `yidingdishes` (
  `cmbh` VARCHAR(255),
  `cmsl` VARCHAR(255),
  `yidingdishesid` INT AUTO_INCREMENT NOT NULL,
  `cmmc` VARCHAR(255),
  `resv_order` VARCHAR(255),
  PRIMARY KEY (`yidingdishesid`)
) DEFAULT CHARSET=utf8mb4;

-- Tables and columns that the SQL reads beyond the models

-- 记账精度：启用状态、删除标记；门店关联（一条精度可关联多个门店，按精度、门店唯一）
ALTER TABLE `accountaccuracy` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 1, ADD COLUMN IF NOT EXISTS `isdelete` INT DEFAULT 0;
ALTER TABLE `ognaccountaccuracy` ADD COLUMN IF NOT EXISTS `ognid` INT;
ALTER TABLE `ognaccountaccuracy` DROP INDEX IF EXISTS `PRIMARY`, ADD UNIQUE INDEX IF NOT EXISTS `uk_ognaccountaccuracy` (`accountaccuracyid`, `ognid`);

-- 辅助菜分组所属的套餐菜品
ALTER TABLE `auxiliarydishestype` ADD COLUMN IF NOT EXISTS `dishesid` INT;

-- 外卖退款申请的上传状态（0 未上传 1 已上传）
ALTER TABLE `backtakeoutfoodbill` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

-- 宴会所属营业区域
ALTER TABLE `banquet` ADD COLUMN IF NOT EXISTS `blid` INT;

-- 条码设置（BarCodeDao.get 原样返回给前台）
CREATE TABLE IF NOT EXISTS `barcode` (
  `id` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- 账单：供应链上传的结账次数、预订单
ALTER TABLE `bill` ADD COLUMN IF NOT EXISTS `chainuploadstatus` INT DEFAULT 0, ADD COLUMN IF NOT EXISTS `billorderid` INT;

-- 作废（并台转出、撤台）的账单及其点菜明细
CREATE TABLE IF NOT EXISTS `invalidbilllist` LIKE `billlist`;
CREATE TABLE IF NOT EXISTS `invalidbilldetailedlist` LIKE `billdetailedlist`;

-- B 账账单（uploadtoweb：-1 未上传商户 0 上传成功 1 上传失败）
CREATE TABLE IF NOT EXISTS `billreportb` (
  `billid` VARCHAR(255) NOT NULL,
  `billno` VARCHAR(255),
  `paydate` VARCHAR(32),
  `paytime` VARCHAR(32),
  `paylines` VARCHAR(32),
  `consume` DOUBLE,
  `isrecover` VARCHAR(8),
  `uuid` VARCHAR(64),
  `uploadtoweb` INT DEFAULT -1,
  `uploadtowebmsg` TEXT,
  PRIMARY KEY (`billid`)
) DEFAULT CHARSET=utf8mb4;

-- 待上传物业的账单（同一账单同一结账次数只允许一条）
CREATE TABLE IF NOT EXISTS `billtopro` (
  `uuid` VARCHAR(64) NOT NULL,
  `billid` VARCHAR(255),
  `billno` VARCHAR(255),
  `paydate` VARCHAR(32),
  `paytime` VARCHAR(32),
  `paylines` VARCHAR(32),
  `consume` DOUBLE,
  `isrecover` VARCHAR(8),
  `uploadtoweb` INT,
  `msg` TEXT,
  PRIMARY KEY (`uuid`),
  UNIQUE KEY `billtopro_bill` (`billid`, `paylines`)
) DEFAULT CHARSET=utf8mb4;

-- 物业上传日志（按营业日）
CREATE TABLE IF NOT EXISTS `billtoprolog` (
  `uploaddate` VARCHAR(32) NOT NULL,
  `billtype` INT,
  `issuccess` INT,
  `updatetime` DATETIME,
  PRIMARY KEY (`uploaddate`)
) DEFAULT CHARSET=utf8mb4;

-- 门店营业汇总（按营业日、门店）
CREATE TABLE IF NOT EXISTS `ognbillgather` (
  `date` VARCHAR(32) NOT NULL,
  `ognid` INT NOT NULL,
  `billsale` VARCHAR(64),
  `billrealsale` VARCHAR(64),
  `lastbilltime` VARCHAR(32),
  `detailsale` VARCHAR(64),
  `billcount` VARCHAR(32),
  `payrealsale` VARCHAR(64),
  `rollbackcount` VARCHAR(32),
  `freeprice` VARCHAR(64),
  `backprice` VARCHAR(64),
  `uuid` VARCHAR(64),
  PRIMARY KEY (`date`, `ognid`)
) DEFAULT CHARSET=utf8mb4;

-- 微信点菜账单中计入最低消费的可打折、不可打折金额
ALTER TABLE `billlist` ADD COLUMN IF NOT EXISTS `lowcandisamount` DOUBLE, ADD COLUMN IF NOT EXISTS `lownodisamount` DOUBLE;

-- 结账明细的点菜顺序（外卖改单后追加明细时续排）
ALTER TABLE `billdetailed` ADD COLUMN IF NOT EXISTS `itemorder` INT;

-- 退菜次数记录所属的点菜明细
ALTER TABLE `billdetailedbackcount` ADD COLUMN IF NOT EXISTS `billdetailedid` INT;

-- 厨显烹饪记录：配菜员及开始时间、副厨、传菜员
ALTER TABLE `billdetailedkds` ADD COLUMN IF NOT EXISTS `gamerid` INT, ADD COLUMN IF NOT EXISTS `gamerstart` VARCHAR(32),
  ADD COLUMN IF NOT EXISTS `cooksecondid` INT, ADD COLUMN IF NOT EXISTS `runnerid` INT;

-- 授权记录的上传状态
ALTER TABLE `billgrantlog` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

-- 计价方案：主键与适用的会员等级（空为基础方案）；账单的超时提醒状态（1 已取消提醒）
ALTER TABLE `billingsetting` ADD COLUMN IF NOT EXISTS `billingsettingid` INT NOT NULL AUTO_INCREMENT PRIMARY KEY FIRST,
  ADD COLUMN IF NOT EXISTS `peopletype` VARCHAR(64);
ALTER TABLE `billlist` ADD COLUMN IF NOT EXISTS `timemsgstatus` INT DEFAULT 0;

-- 作废账单的上传状态
ALTER TABLE `invalidbilllist` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

-- 快餐取餐号设置（explains 起始值，ext1 步长，basesetting 位数）与当前取号规则
CREATE TABLE IF NOT EXISTS `shopbaseinfo` (
  `explains` VARCHAR(32),
  `ext1` VARCHAR(32),
  `basesetting` VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `explainrule` (
  `explains` VARCHAR(32),
  `nowexplain` VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

-- 预订单所属预订客户；套餐记录、支付记录所属账单；划菜记录所属点菜明细；账单快照的上传状态
ALTER TABLE `billorder` ADD COLUMN IF NOT EXISTS `rsvncid` INT;
ALTER TABLE `billpackage` ADD COLUMN IF NOT EXISTS `billid` VARCHAR(255);
ALTER TABLE `billpaylist` ADD COLUMN IF NOT EXISTS `billid` VARCHAR(255);
ALTER TABLE `billpantry` ADD COLUMN IF NOT EXISTS `billdetailedid` INT;
ALTER TABLE `billrecove` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

-- 未结账单的支付列表（字段同 PaymentListReq）
ALTER TABLE `billpaylist`
  ADD COLUMN IF NOT EXISTS `pmid` INT, ADD COLUMN IF NOT EXISTS `pmtype` INT, ADD COLUMN IF NOT EXISTS `pmname` VARCHAR(255),
  ADD COLUMN IF NOT EXISTS `pmnum` INT, ADD COLUMN IF NOT EXISTS `price` DOUBLE, ADD COLUMN IF NOT EXISTS `originalamount` DOUBLE,
  ADD COLUMN IF NOT EXISTS `changeamount` DOUBLE, ADD COLUMN IF NOT EXISTS `couponAmount` DOUBLE, ADD COLUMN IF NOT EXISTS `gratuity` DOUBLE,
  ADD COLUMN IF NOT EXISTS `buluflag` INT, ADD COLUMN IF NOT EXISTS `storedpay` INT, ADD COLUMN IF NOT EXISTS `storedsalepay` INT,
  ADD COLUMN IF NOT EXISTS `freepay` INT, ADD COLUMN IF NOT EXISTS `passages` INT, ADD COLUMN IF NOT EXISTS `invoiceprice` INT,
  ADD COLUMN IF NOT EXISTS `fanjieflag` INT, ADD COLUMN IF NOT EXISTS `checksource` INT, ADD COLUMN IF NOT EXISTS `serialid` INT,
  ADD COLUMN IF NOT EXISTS `serialno` VARCHAR(255), ADD COLUMN IF NOT EXISTS `paysubchannel` VARCHAR(255),
  ADD COLUMN IF NOT EXISTS `memberno` VARCHAR(255), ADD COLUMN IF NOT EXISTS `membername` VARCHAR(255),
  ADD COLUMN IF NOT EXISTS `membergrade` VARCHAR(255), ADD COLUMN IF NOT EXISTS `membertypeid` INT,
  ADD COLUMN IF NOT EXISTS `memberphone` VARCHAR(255), ADD COLUMN IF NOT EXISTS `checktime` VARCHAR(32),
  ADD COLUMN IF NOT EXISTS `couponId` VARCHAR(255), ADD COLUMN IF NOT EXISTS `couponName` VARCHAR(255),
  ADD COLUMN IF NOT EXISTS `gzcompany` VARCHAR(255), ADD COLUMN IF NOT EXISTS `gzcustom` VARCHAR(255),
  ADD COLUMN IF NOT EXISTS `gzphone` VARCHAR(255), ADD COLUMN IF NOT EXISTS `dporderid` VARCHAR(255),
  ADD COLUMN IF NOT EXISTS `tcid` VARCHAR(255), ADD COLUMN IF NOT EXISTS `ognid` INT, ADD COLUMN IF NOT EXISTS `payremark` TEXT;

-- 移动支付、团购核销成功后、结账前保存的预支付信息（ext1/ext2：抖音券核销 id、券 id）
CREATE TABLE IF NOT EXISTS `prepayinfo` (
  `uuid` VARCHAR(64) NOT NULL,
  `billid` VARCHAR(255),
  `bizOrderNo` VARCHAR(255),
  `finalOrderNo` VARCHAR(255),
  `couponCodes` TEXT,
  `amount` DOUBLE,
  `paytime` DATETIME,
  `ext1` VARCHAR(255),
  `ext2` VARCHAR(255),
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

-- 班次：营业班次标识（0 营业班次或反结当日营业额，1 反结昨天营业额）与上传状态
ALTER TABLE `billshift` ADD COLUMN IF NOT EXISTS `shifttype` INT DEFAULT 0, ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

-- 品牌平板图片；品牌封面
ALTER TABLE `brand` ADD COLUMN IF NOT EXISTS `brandpadpicurl` TEXT;
ALTER TABLE `brandparameterset` ADD COLUMN IF NOT EXISTS `cover` TEXT;

-- 买赠/再买方案明细；方案类型（2 买赠 3 再买）；方案适用的桌台类型、会员等级
CREATE TABLE IF NOT EXISTS `benefit` (`programid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `benefit` ADD COLUMN IF NOT EXISTS `programid` INT, ADD COLUMN IF NOT EXISTS `dishesid` INT,
  ADD COLUMN IF NOT EXISTS `dnid` INT, ADD COLUMN IF NOT EXISTS `count` DOUBLE, ADD COLUMN IF NOT EXISTS `benefitdishesid` INT,
  ADD COLUMN IF NOT EXISTS `benefitdnid` INT, ADD COLUMN IF NOT EXISTS `benefitvalue` DOUBLE,
  ADD COLUMN IF NOT EXISTS `isingredientsgive` INT DEFAULT 0;
ALTER TABLE `marketingprogram` ADD COLUMN IF NOT EXISTS `programtype` INT;
CREATE TABLE IF NOT EXISTS `marketingprogramrt` (`programid` INT, `rtid` INT) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `marketingprogramguesttype` (`programid` INT, `guestno` VARCHAR(64)) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `marketingprogramguesttype` ADD COLUMN IF NOT EXISTS `programid` INT, ADD COLUMN IF NOT EXISTS `guestno` VARCHAR(64);

-- 食堂押金台账 (CafeteriaDepositDao; fields of bean CafeteriaDeposit). status: 0 未收 1 已收 2 已退 3 已罚没;
-- uploadstatus: the status last sent to the cloud
CREATE TABLE IF NOT EXISTS `cafeteriadeposit` (
  `id` INT AUTO_INCREMENT NOT NULL,
  `uuid` VARCHAR(64),
  `billid` VARCHAR(255),
  `ognid` INT,
  `status` INT DEFAULT 0,
  `collect_epid` INT,
  `collect_time` VARCHAR(32),
  `deposit_amount` DOUBLE DEFAULT 0,
  `depositmoney` VARCHAR(64),
  `depositno` VARCHAR(64),
  `deposittype` VARCHAR(64),
  `member` INT,
  `pmid` INT,
  `pmtype` VARCHAR(64),
  `ptid` INT,
  `merchant_order_num` VARCHAR(128),
  `refund_deposit_num` VARCHAR(128),
  `paydate` VARCHAR(32),
  `payment_amount` VARCHAR(64),
  `datetime` VARCHAR(32),
  `operator_epid` INT,
  `operator_amount` DOUBLE,
  `uploadstatus` INT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- upload flags of the rows sent to the cloud (0 = not yet uploaded)
ALTER TABLE `cashbox` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;
ALTER TABLE `citypayment` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

-- 出品部门：所属机构，内置部门、内置会员升级部门、低消补齐部门的标记
ALTER TABLE `costdepartment` ADD COLUMN IF NOT EXISTS `ognid` INT;
ALTER TABLE `costdepartment` ADD COLUMN IF NOT EXISTS `isinit` INT DEFAULT 0;
ALTER TABLE `costdepartment` ADD COLUMN IF NOT EXISTS `ismemberup` INT DEFAULT 0;
ALTER TABLE `costdepartment` ADD COLUMN IF NOT EXISTS `isnoconsume` INT DEFAULT 0;

-- 就餐人群 (CrowdDao; synced from the cloud as "crowd")
CREATE TABLE IF NOT EXISTS `crowd` (
  `crowdid` INT NOT NULL,
  `crowdname` VARCHAR(255),
  `ismemberflag` INT DEFAULT 0,
  `isdiscountflag` INT DEFAULT 0,
  `isfullcutflag` INT DEFAULT 0,
  PRIMARY KEY (`crowdid`)
) DEFAULT CHARSET=utf8mb4;

-- 数据库操作（备份、还原、清理、执行sql）是否完成
ALTER TABLE `databaseinfo` ADD COLUMN IF NOT EXISTS `iscomplete` INT DEFAULT 0;

-- 日结转设置状态 (0 启用 1 停用 2 删除)
ALTER TABLE `daycarryover` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;
-- 账日是否已上传云端
ALTER TABLE `dayoverdate` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

-- 优惠方案：第三方优惠规则的标记；门店、房台类型、菜品关联
ALTER TABLE `discountscheme` ADD COLUMN IF NOT EXISTS `membercouponsflag` INT DEFAULT 0;
ALTER TABLE `discountscheme` ADD COLUMN IF NOT EXISTS `papercouponsflag` INT DEFAULT 0;
ALTER TABLE `discountscheme` ADD COLUMN IF NOT EXISTS `otherdiscountflag` INT DEFAULT 0;
ALTER TABLE `discountscheme` ADD COLUMN IF NOT EXISTS `serviceflag` INT DEFAULT 0;
ALTER TABLE `discountscheme` ADD COLUMN IF NOT EXISTS `teaflag` INT DEFAULT 0;
ALTER TABLE `discountscheme` ADD COLUMN IF NOT EXISTS `showdiscountflag` INT DEFAULT 0;
ALTER TABLE `ogndiscountscheme` ADD COLUMN IF NOT EXISTS `ognid` INT;
ALTER TABLE `ogndiscountscheme` ADD COLUMN IF NOT EXISTS `dsid` INT;
ALTER TABLE `ogndiscountschemedishes` ADD COLUMN IF NOT EXISTS `dsid` INT;

-- 菜品：状态 (0 启用 1 停用 2 删除)、品牌、排序、开台自动带出
ALTER TABLE `dishes` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;
ALTER TABLE `dishes` ADD COLUMN IF NOT EXISTS `brandid` INT;
ALTER TABLE `dishes` ADD COLUMN IF NOT EXISTS `order` INT DEFAULT 0;
ALTER TABLE `dishes` ADD COLUMN IF NOT EXISTS `isautoloadingpeople` INT DEFAULT 0;
ALTER TABLE `dishes` ADD COLUMN IF NOT EXISTS `isautoloadingtable` INT DEFAULT 0;

-- 感应餐盘待下单菜品 (bean canpan.CanPanOrderDishes)
CREATE TABLE IF NOT EXISTS `canpanorderdishes` (
  `id` INT AUTO_INCREMENT NOT NULL,
  `dishesno` VARCHAR(255),
  `dishesname` VARCHAR(255),
  `dishescount` DOUBLE,
  `tableno` VARCHAR(255),
  `menuid` INT,
  `computerip` VARCHAR(255),
  `orderuserid` INT,
  `ordertime` DATETIME,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- 门店删除的菜品，待上传云端 (bean DeleteDishes)
CREATE TABLE IF NOT EXISTS `deletedishes` (
  `id` INT AUTO_INCREMENT NOT NULL,
  `dishesid` INT,
  `dnid` INT,
  `ognid` INT,
  `epid` INT,
  `epname` VARCHAR(255),
  `date` VARCHAR(32),
  `uploadstatus` INT DEFAULT 0,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- 菜品做法：所属菜品、做法
ALTER TABLE `dishespractice` ADD COLUMN IF NOT EXISTS `dishesid` INT, ADD COLUMN IF NOT EXISTS `practiceid` INT;

-- 外卖平台设置：门店唯一的一条
ALTER TABLE `ecosetting` ADD COLUMN IF NOT EXISTS `id` INT DEFAULT 1;
CREATE UNIQUE INDEX IF NOT EXISTS `uk_ecosetting_id` ON `ecosetting` (`id`);

-- 门店的电子发票、感应餐盘设置
ALTER TABLE `orgeinvoicestore` ADD COLUMN IF NOT EXISTS `ognid` INT;
ALTER TABLE `orgganyingstore` ADD COLUMN IF NOT EXISTS `ognid` INT;

-- 权限组的权限
ALTER TABLE `groupprivilege` ADD COLUMN IF NOT EXISTS `pvid` INT;

-- KDS：门店 KDS、KDS 对应的营业区和菜品、发给 KDS 的消息、KDS 菜品号、KDS 事件
ALTER TABLE `ognkds` ADD COLUMN IF NOT EXISTS `kdsid` INT, ADD COLUMN IF NOT EXISTS `ognid` INT,
  ADD COLUMN IF NOT EXISTS `kdsname` VARCHAR(255), ADD COLUMN IF NOT EXISTS `kdsnopare` VARCHAR(255),
  ADD COLUMN IF NOT EXISTS `kdsspare` VARCHAR(255), ADD COLUMN IF NOT EXISTS `parekdsname` VARCHAR(255);
CREATE TABLE IF NOT EXISTS `kdsbusinessloc` (`kdsid` INT, `blid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `kdsbusinessloc` ADD COLUMN IF NOT EXISTS `kdsid` INT, ADD COLUMN IF NOT EXISTS `blid` INT;
CREATE TABLE IF NOT EXISTS `kdsdishes` (`kdsid` INT, `dishesid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `kdsdishes` ADD COLUMN IF NOT EXISTS `kdsid` INT, ADD COLUMN IF NOT EXISTS `dishesid` INT;
CREATE TABLE IF NOT EXISTS `kdsinfo` (
  `id` INT AUTO_INCREMENT NOT NULL,
  `type` INT,
  `kdsinfo` LONGTEXT,
  `deviceno` VARCHAR(255),
  `stationno` VARCHAR(255),
  `kdsnopare` VARCHAR(255),
  `kdsspare` VARCHAR(255),
  `kdsname` VARCHAR(255),
  `parekdsname` VARCHAR(255),
  `createtime` DATETIME,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `kdsdish` (`dishNo` INT, `packageNo` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `kdsdish` ADD COLUMN IF NOT EXISTS `dishNo` INT, ADD COLUMN IF NOT EXISTS `packageNo` INT;
-- kdsevent.type: 1 称重 2 沽清; status: 0 未处理 1 已处理
ALTER TABLE `kdsevent` ADD COLUMN IF NOT EXISTS `id` INT AUTO_INCREMENT PRIMARY KEY,
  ADD COLUMN IF NOT EXISTS `type` INT, ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;

-- 语言：原文 json 文件类别
ALTER TABLE `language` ADD COLUMN IF NOT EXISTS `jsonfile` INT;

-- 营销方案：门店关联（一个方案可关联多个门店，按方案、门店唯一）、会员等级关联、特价菜所属方案；明细按 programid 可有多条
ALTER TABLE `ognmarketingprogram` ADD COLUMN IF NOT EXISTS `ognid` INT;
ALTER TABLE `ognmarketingprogram` DROP INDEX IF EXISTS `PRIMARY`, ADD UNIQUE INDEX IF NOT EXISTS `uk_ognmarketingprogram` (`programid`, `ognid`);
ALTER TABLE `specialdishes` ADD COLUMN IF NOT EXISTS `programid` INT;
ALTER TABLE `marketingprogramdetail` DROP INDEX IF EXISTS `PRIMARY`, ADD INDEX IF NOT EXISTS `idx_marketingprogramdetail_programid` (`programid`);

-- 自助餐餐标明细所属餐标
ALTER TABLE `mealmarkdetailed` ADD COLUMN IF NOT EXISTS `mealmarkid` INT;

-- 门店的美团团购设置
ALTER TABLE `orgmeituanstore` ADD COLUMN IF NOT EXISTS `ognid` INT;

-- 会员等级变更（bean MemberShipLevelChgBean）
CREATE TABLE IF NOT EXISTS `membershiplevelchg` (
  `uuid` VARCHAR(64) NOT NULL,
  `chgtype` INT,
  `chgpmid` INT,
  `chgamount` DOUBLE DEFAULT 0,
  `salespersonno` VARCHAR(64),
  `salespersonid` INT,
  `managerepno` VARCHAR(64),
  `managerepid` INT,
  `ognid` INT,
  `chguserno` VARCHAR(64),
  `chguserid` INT,
  `cashierid` INT,
  `chgptid` INT,
  `businessday` VARCHAR(32),
  `memberupcdid` INT,
  `stid` INT,
  `billshiftid` INT,
  `memberno` VARCHAR(64),
  `membername` VARCHAR(255),
  `mbgnameold` VARCHAR(255),
  `mbgnamenew` VARCHAR(255),
  `buluflag` INT DEFAULT 0,
  `datetime` DATETIME,
  `uploadstatus` INT DEFAULT 0,
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

-- 账单使用的菜品券 (bean CpqBean)
CREATE TABLE IF NOT EXISTS `couponsused` (
  `id` INT AUTO_INCREMENT NOT NULL,
  `billid` VARCHAR(255),
  `dishesno` VARCHAR(255),
  `price` DOUBLE,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- 菜谱：状态、有效期、外卖菜谱标记、所属节假日；节假日
ALTER TABLE `menu` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0, ADD COLUMN IF NOT EXISTS `menustarttime` DATE,
  ADD COLUMN IF NOT EXISTS `menuendtime` DATE, ADD COLUMN IF NOT EXISTS `takeoutfoodflag` INT DEFAULT 0,
  ADD COLUMN IF NOT EXISTS `holidayid` INT;
CREATE TABLE IF NOT EXISTS `holiday` (`holidayid` INT NOT NULL, PRIMARY KEY (`holidayid`)) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `holiday` ADD COLUMN IF NOT EXISTS `holidayname` VARCHAR(255), ADD COLUMN IF NOT EXISTS `startdate` DATE,
  ADD COLUMN IF NOT EXISTS `enddate` DATE;

-- 菜谱中的人群价格、菜品提成、价格
ALTER TABLE `menucrowdprice` ADD COLUMN IF NOT EXISTS `menuid` INT;
ALTER TABLE `menuprice` ADD COLUMN IF NOT EXISTS `menuid` INT, ADD COLUMN IF NOT EXISTS `dishesid` INT;

-- 仅限套餐的菜品
ALTER TABLE `dishes` ADD COLUMN IF NOT EXISTS `onlypackflag` INT DEFAULT 0;

-- 商户区域状态 (0 启用 1 停用 2 删除)；月结所属品牌
ALTER TABLE `merchantsregion` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;
ALTER TABLE `monthcarryover` ADD COLUMN IF NOT EXISTS `brandid` INT;
-- 结转月份：门店唯一的一条（总部同步 REPLACE INTO 替换它；已有的多条只留一条）
ALTER IGNORE TABLE `merchants` ADD COLUMN IF NOT EXISTS `id` INT DEFAULT 1, ADD UNIQUE INDEX IF NOT EXISTS `uk_merchants_id` (`id`);

-- 移动支付：门店的支付通道、账号 (bean MobilePaymentForPos)
ALTER TABLE `mobilepayment` ADD COLUMN IF NOT EXISTS `aomistoreid` VARCHAR(255), ADD COLUMN IF NOT EXISTS `isalipay` INT DEFAULT 0,
  ADD COLUMN IF NOT EXISTS `iswechat` INT DEFAULT 0, ADD COLUMN IF NOT EXISTS `isopenaomi` INT DEFAULT 0,
  ADD COLUMN IF NOT EXISTS `wxsubmchid1` VARCHAR(255), ADD COLUMN IF NOT EXISTS `alipayuseid1` VARCHAR(255),
  ADD COLUMN IF NOT EXISTS `meituanid1` VARCHAR(255), ADD COLUMN IF NOT EXISTS `alidescription` VARCHAR(255),
  ADD COLUMN IF NOT EXISTS `alistoreid` VARCHAR(255), ADD COLUMN IF NOT EXISTS `otherpaymentgateway` INT DEFAULT 0,
  ADD COLUMN IF NOT EXISTS `alipaymentaccount1` VARCHAR(255), ADD COLUMN IF NOT EXISTS `alipaymentaccount` VARCHAR(255),
  ADD COLUMN IF NOT EXISTS `wxpaymentaccount1` VARCHAR(255), ADD COLUMN IF NOT EXISTS `wxpaymentaccount` VARCHAR(255),
  ADD COLUMN IF NOT EXISTS `wxdescription` VARCHAR(255), ADD COLUMN IF NOT EXISTS `centreurl` VARCHAR(255),
  ADD COLUMN IF NOT EXISTS `appid` VARCHAR(255), ADD COLUMN IF NOT EXISTS `secretkey` VARCHAR(255);
ALTER TABLE `crowd` ADD COLUMN IF NOT EXISTS `crowdname` VARCHAR(255);

-- 打印机与单据类型的绑定：一台打印机绑定多种单据（按 pdguid、pitguid、pibguid 唯一）
ALTER TABLE `printerdevicetypebill` DROP PRIMARY KEY, ADD PRIMARY KEY (`pdguid`, `pitguid`, `pibguid`);

-- 物流对接开关：未开启为 '0'
ALTER TABLE `configure` ALTER COLUMN `logisticsisopen` SET DEFAULT '0';

-- 拼菜明细：未拼菜的菜品行不带 spellfooddetailedid（代码以 null/空判断是否拼菜）
ALTER TABLE `billdetailedlist` ALTER COLUMN `spellfooddetailedid` SET DEFAULT NULL;
ALTER TABLE `billdetailed` ALTER COLUMN `spellfooddetailedid` SET DEFAULT NULL;
ALTER TABLE `invalidbilldetailedlist` ALTER COLUMN `spellfooddetailedid` SET DEFAULT NULL;

-- 导航栏：每次保存的一批设置带同一保存时间，读取最近一批
ALTER TABLE `navigationbar` ADD COLUMN IF NOT EXISTS `savetime` DATETIME(6);

-- 机构关联表
ALTER TABLE `nobenefitreportcategory` ADD COLUMN IF NOT EXISTS `programid` INT;
ALTER TABLE `ogncostdepartment` ADD COLUMN IF NOT EXISTS `ognid` INT;
ALTER TABLE `ogncostdepartment` ADD COLUMN IF NOT EXISTS `cdid` INT;
ALTER TABLE `ognpayment` ADD COLUMN IF NOT EXISTS `ognid` INT;
ALTER TABLE `ognpayment` ADD COLUMN IF NOT EXISTS `pmid` INT;

-- 基站：所属机构、状态(0 启用 1 停用 2 删除)、所在电脑IP
ALTER TABLE `ognbasestation` ADD COLUMN IF NOT EXISTS `ognid` INT;
ALTER TABLE `ognbasestation` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;
ALTER TABLE `ognbasestation` ADD COLUMN IF NOT EXISTS `computerip` VARCHAR(64);
-- 基站点单设备：每个基站多行，basestationid 不是主键
ALTER TABLE `ognbasestationmealorder` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;
ALTER TABLE `ognbasestationmealorder` MODIFY `basestationid` INT NOT NULL, DROP INDEX IF EXISTS `PRIMARY`;
ALTER TABLE `ognbasestationmealorder` ADD INDEX IF NOT EXISTS `idx_basestationid` (`basestationid`);
-- 基站预结单打印：营业区域绑定的打印设备，每个设备可绑定多个区域
ALTER TABLE `ognbasestationprebillloc` ADD COLUMN IF NOT EXISTS `blid` INT;
ALTER TABLE `ognbasestationprebillloc` DROP INDEX IF EXISTS `PRIMARY`;
ALTER TABLE `ognbasestationprebillloc` ADD INDEX IF NOT EXISTS `idx_blid` (`blid`);

-- 机构优惠方案及其明细
ALTER TABLE `ogndiscountscheme` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;
CREATE TABLE IF NOT EXISTS `ogndiscountschemetable` (
  `dsid` INT,
  `tableid` INT
) DEFAULT CHARSET=utf8mb4;

-- 机构：上传运维平台标记、机构类型
ALTER TABLE `organizations` ADD COLUMN IF NOT EXISTS `isupload` INT DEFAULT 0;
ALTER TABLE `organizations` ADD COLUMN IF NOT EXISTS `otid` INT;
ALTER TABLE `organizationstype` ADD COLUMN IF NOT EXISTS `otno` VARCHAR(64);
ALTER TABLE `organizationstype` ADD COLUMN IF NOT EXISTS `otname` VARCHAR(255);
ALTER TABLE `organizationstype` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;

-- 参数配置：按参数键唯一
ALTER TABLE `parameterconfig` ADD UNIQUE INDEX IF NOT EXISTS `uk_key` (`key`);

-- 支付方式：记账账户、是否可收小费
ALTER TABLE `payment` ADD COLUMN IF NOT EXISTS `charge_account` VARCHAR(64);
ALTER TABLE `payment` ADD COLUMN IF NOT EXISTS `consume_account` VARCHAR(64);
ALTER TABLE `payment` ADD COLUMN IF NOT EXISTS `istipping` INT DEFAULT 0;
ALTER TABLE `paymentrecords` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

-- 状态：0 启用 1 停用 2 删除
ALTER TABLE `periodschemetime` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;
ALTER TABLE `powergroup` ADD COLUMN IF NOT EXISTS `pgmaxchange` DOUBLE;
ALTER TABLE `printerinfobill` ADD COLUMN IF NOT EXISTS `pitguid` VARCHAR(64);
ALTER TABLE `printerinfobill` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;
ALTER TABLE `printerinfotype` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;

-- PMS打印任务：2 为发送失败待重发
ALTER TABLE `pmsprinterinfo` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;
ALTER TABLE `billlist_wx` ADD COLUMN IF NOT EXISTS `status` INT;
-- 微信点菜账单按 billid 唯一（首条明细时新建）
ALTER TABLE `billlist_wx` DROP INDEX IF EXISTS `PRIMARY`, ADD PRIMARY KEY (`billid`);

-- 打印设备的单据设置：每个设备按打印类型、单据类型各一行
ALTER TABLE `printerdevicetypebill` DROP INDEX IF EXISTS `PRIMARY`, ADD PRIMARY KEY (`pdguid`, `pitguid`, `pibguid`);
-- 菜品/做法出品设置与营业区域打印设置：guid 为打印设备，每个设备多行
ALTER TABLE `printerinfotypedishes` ADD COLUMN IF NOT EXISTS `rcid` INT;
ALTER TABLE `printerinfotypedishes` DROP INDEX IF EXISTS `PRIMARY`;
ALTER TABLE `printerinfotypedishes` ADD INDEX IF NOT EXISTS `idx_guid` (`guid`);
ALTER TABLE `printerinfotypedishespractice` ADD COLUMN IF NOT EXISTS `practiceid` INT;
ALTER TABLE `printerinfotypedishespractice` ADD COLUMN IF NOT EXISTS `dishesid` INT;
ALTER TABLE `printerinfotypedishespractice` DROP INDEX IF EXISTS `PRIMARY`;
ALTER TABLE `printerinfotypedishespractice` ADD INDEX IF NOT EXISTS `idx_guid` (`guid`);
ALTER TABLE `printersloc` DROP INDEX IF EXISTS `PRIMARY`;
ALTER TABLE `printersloc` ADD INDEX IF NOT EXISTS `idx_blid` (`blid`);

-- Tables and columns of the online-order, cloud-upload and kitchen-display jobs beyond the models

-- 上传任务的内容是整张账单的 JSON
ALTER TABLE `uploadtask` MODIFY `payload` MEDIUMTEXT;

-- Tables and columns that the SQL reads beyond the models (continued). A column that a table may
-- already have is added with ADD COLUMN IF NOT EXISTS.

-- 上传云端标记(0 未上传, 1 已上传)
ALTER TABLE `refundrecords` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;
ALTER TABLE `scrapdish` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

-- 备注(字典)所属的备注类别，0 未分类
ALTER TABLE `dictionary` ADD COLUMN IF NOT EXISTS `remarkid` INT DEFAULT 0;

-- 报表类别与备注(字典)的关系
CREATE TABLE IF NOT EXISTS `rcremark` (`rcid` INT, `dnid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `rcremark` ADD COLUMN IF NOT EXISTS `rcid` INT, ADD COLUMN IF NOT EXISTS `dnid` INT;

-- 提醒类别所属的报表类别
ALTER TABLE `remindcategory` ADD COLUMN IF NOT EXISTS `rcid` INT;

-- 重复支付记录(SaulPayRepeat)
CREATE TABLE IF NOT EXISTS `saulpayrepeat` (
  `id` INT AUTO_INCREMENT NOT NULL,
  `billid` VARCHAR(255),
  `billno` VARCHAR(255),
  `paydate` VARCHAR(32),
  `tableno` VARCHAR(255),
  `payinfo` TEXT,
  `createtime` DATETIME,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- 特殊事件设置所属门店
ALTER TABLE `specialeventssetting` ADD COLUMN IF NOT EXISTS `ognid` INT;

-- 门店 IP 列表(StaticSqlDao.getAllIp)，门店库中为空
CREATE TABLE IF NOT EXISTS `shopip` (`ip` VARCHAR(64)) DEFAULT CHARSET=utf8mb4;

-- 开关按 uuid 更新
ALTER TABLE `switchcontrol` ADD COLUMN IF NOT EXISTS `uuid` VARCHAR(64);
CREATE UNIQUE INDEX IF NOT EXISTS `uk_switchcontrol_uuid` ON `switchcontrol` (`uuid`);

-- 上传云端标记(0 未上传, 1 已上传)
ALTER TABLE `takeoutfoodbill` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;
ALTER TABLE `withdrawmoney` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;
ALTER TABLE `usersetting` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;
ALTER TABLE `yiding` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

-- 易订预订菜品：是否已加载到点单
ALTER TABLE `yidingdishes` ADD COLUMN IF NOT EXISTS `isloading` INT DEFAULT 0, ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

-- 易订预订押金
CREATE TABLE IF NOT EXISTS `yidingdeposit` (`id` INT AUTO_INCREMENT NOT NULL, PRIMARY KEY (`id`)) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `yidingdeposit` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

-- 桌台包含关系
CREATE TABLE IF NOT EXISTS `tablecontain` (`id` INT AUTO_INCREMENT NOT NULL, PRIMARY KEY (`id`)) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `tablecontain` ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

-- 外卖单菜品的配料
CREATE TABLE IF NOT EXISTS `tofbdt` (`outorderid` VARCHAR(255)) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `tofbdt` ADD COLUMN IF NOT EXISTS `outorderid` VARCHAR(255);

-- 配料所属的报表类别
ALTER TABLE `topping` ADD COLUMN IF NOT EXISTS `rcid` INT;

-- 主备节点心跳(TaskDao)
CREATE TABLE IF NOT EXISTS `taskalive` (
  `alivetype` VARCHAR(16) NOT NULL,
  `alivetime` DATETIME(3),
  PRIMARY KEY (`alivetype`)
) DEFAULT CHARSET=utf8mb4;

-- 会员全局标签
CREATE TABLE IF NOT EXISTS `viptag` (`id` INT NOT NULL, `name` VARCHAR(255), `category` INT, PRIMARY KEY (`id`)) DEFAULT CHARSET=utf8mb4;

-- 微信订单通知：写入时间(按先后重发)
ALTER TABLE `wxordernotice` ADD COLUMN IF NOT EXISTS `createtime` DATETIME DEFAULT CURRENT_TIMESTAMP;

-- 微信点餐待确认订单(WeixOrderInDb)
CREATE TABLE IF NOT EXISTS `weixorder` (
  `id` INT AUTO_INCREMENT NOT NULL,
  `tableno` VARCHAR(255),
  `orderinfo` MEDIUMTEXT,
  `status` INT DEFAULT 0,
  `msgid` VARCHAR(255),
  `msgfrom` VARCHAR(255),
  `createtime` DATETIME,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- 飞鹅打印机打印异常的单据(FeiePrintStatusReq)
CREATE TABLE IF NOT EXISTS `feieprintstatus` (
  `fdi_id` BIGINT AUTO_INCREMENT NOT NULL,
  `fdc_printersn` VARCHAR(255),
  `fdc_orderNo` VARCHAR(255),
  `fdd_printTime` VARCHAR(32),
  `fdc_dishesDetails` MEDIUMTEXT,
  `fdc_content` MEDIUMTEXT,
  PRIMARY KEY (`fdi_id`)
) DEFAULT CHARSET=utf8mb4;

-- 感应餐盘(canpan)：识别出的菜品、同步给餐盘的菜品和桌台、同步记录
CREATE TABLE IF NOT EXISTS `canpandishdetail` (
  `vid` INT AUTO_INCREMENT NOT NULL,
  `tableName` VARCHAR(255),
  `tip` VARCHAR(255),
  `cashMark` INT DEFAULT 0,
  `isDownload` INT DEFAULT 1,
  `updatetime` VARCHAR(32),
  `vno` VARCHAR(255),
  `vName` VARCHAR(255),
  `num` DOUBLE,
  `price` DOUBLE,
  `indate` VARCHAR(32),
  PRIMARY KEY (`vid`)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `canpandishs` (
  `vid` VARCHAR(64) NOT NULL,
  `name` VARCHAR(255),
  `unit` VARCHAR(255),
  `price` DOUBLE,
  `price1` DOUBLE,
  `price2` DOUBLE,
  `category` VARCHAR(255),
  `shortkey` VARCHAR(255),
  `shotkey` VARCHAR(255),
  `vno` VARCHAR(255),
  `name2` VARCHAR(255),
  `vname` VARCHAR(255),
  `deptname` VARCHAR(255),
  `status` VARCHAR(32),
  `code` INT,
  `md5` VARCHAR(64),
  PRIMARY KEY (`vid`)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `canpandtable` (
  `vid` INT NOT NULL,
  `tno` VARCHAR(255),
  `mno` VARCHAR(255),
  `vname` VARCHAR(255),
  `status` VARCHAR(32),
  `md5` VARCHAR(64),
  PRIMARY KEY (`vid`)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `canpanupdate` (
  `id` INT AUTO_INCREMENT NOT NULL,
  `time` VARCHAR(32),
  `status` INT,
  `type` INT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

-- 云端同步(SyncDataToStoreDao)写入的表：没有模型的表只建同步语句用到的列；删除语句用到的关联列
CREATE TABLE IF NOT EXISTS `readingcard` (`readingcardid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `readingcard` ADD COLUMN IF NOT EXISTS `readingcardid` INT;
CREATE TABLE IF NOT EXISTS `recommendcategory` (`recommendcategoryid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `recommendcategory` ADD COLUMN IF NOT EXISTS `recommendcategoryid` INT;
CREATE TABLE IF NOT EXISTS `computercategory` (`computercategoryid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `computercategory` ADD COLUMN IF NOT EXISTS `computercategoryid` INT;
CREATE TABLE IF NOT EXISTS `ids` (`idsid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `ids` ADD COLUMN IF NOT EXISTS `idsid` INT;
CREATE TABLE IF NOT EXISTS `shortcutkey` (`shortcutkeyid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `shortcutkey` ADD COLUMN IF NOT EXISTS `shortcutkeyid` INT;
CREATE TABLE IF NOT EXISTS `printertemplate` (`printertemplateid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `printertemplate` ADD COLUMN IF NOT EXISTS `printertemplateid` INT;
CREATE TABLE IF NOT EXISTS `license` (`license` TEXT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `license` ADD COLUMN IF NOT EXISTS `license` TEXT;
CREATE TABLE IF NOT EXISTS `electronicscale` (`electronicscaleid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `electronicscale` ADD COLUMN IF NOT EXISTS `electronicscaleid` INT;
CREATE TABLE IF NOT EXISTS `langdocname` (`langdocnameid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `langdocname` ADD COLUMN IF NOT EXISTS `langdocnameid` INT;
CREATE TABLE IF NOT EXISTS `kdslicense` (`kdslicenseid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `kdslicense` ADD COLUMN IF NOT EXISTS `kdslicenseid` INT;
CREATE TABLE IF NOT EXISTS `memberconsumercids` (`memberconsumeid` INT, `rcid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `memberconsumercids` ADD COLUMN IF NOT EXISTS `memberconsumeid` INT, ADD COLUMN IF NOT EXISTS `rcid` INT;
CREATE TABLE IF NOT EXISTS `menudishes` (`dishesid` INT, `menuid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `menudishes` ADD COLUMN IF NOT EXISTS `dishesid` INT, ADD COLUMN IF NOT EXISTS `menuid` INT;
CREATE TABLE IF NOT EXISTS `menuperiodtime` (`menuid` INT, `ptid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `menuperiodtime` ADD COLUMN IF NOT EXISTS `menuid` INT, ADD COLUMN IF NOT EXISTS `ptid` INT;
CREATE TABLE IF NOT EXISTS `businesslocmenu` (`menuid` INT, `blid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `businesslocmenu` ADD COLUMN IF NOT EXISTS `menuid` INT, ADD COLUMN IF NOT EXISTS `blid` INT;
CREATE TABLE IF NOT EXISTS `ognbasestationkds` (`kdsid` INT, `basestationid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `ognbasestationkds` ADD COLUMN IF NOT EXISTS `kdsid` INT, ADD COLUMN IF NOT EXISTS `basestationid` INT;
CREATE TABLE IF NOT EXISTS `benefit` (`programid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `benefit` ADD COLUMN IF NOT EXISTS `programid` INT;
CREATE TABLE IF NOT EXISTS `holiday` (`holidayid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `holiday` ADD COLUMN IF NOT EXISTS `holidayid` INT;
CREATE TABLE IF NOT EXISTS `ognholiday` (`holidayid` INT, `ognid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `ognholiday` ADD COLUMN IF NOT EXISTS `holidayid` INT, ADD COLUMN IF NOT EXISTS `ognid` INT;
CREATE TABLE IF NOT EXISTS `shifttype` (`stid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `shifttype` ADD COLUMN IF NOT EXISTS `stid` INT;
CREATE TABLE IF NOT EXISTS `ognshifttype` (`stid` INT, `ognid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `ognshifttype` ADD COLUMN IF NOT EXISTS `stid` INT, ADD COLUMN IF NOT EXISTS `ognid` INT;
ALTER TABLE `memberconsume` ADD COLUMN IF NOT EXISTS `memberconsumeid` INT;
ALTER TABLE `membergradebrandset` ADD COLUMN IF NOT EXISTS `dsid` INT;
ALTER TABLE `printerinfotypedishes` ADD COLUMN IF NOT EXISTS `pdguid` VARCHAR(255);
ALTER TABLE `printerinfotypedishespractice` ADD COLUMN IF NOT EXISTS `pdguid` VARCHAR(255);

-- Tables and columns of the table and ordering jobs beyond the models

-- 点菜宝点菜单标识(deviceinfokey)：每张点菜单按 infokey 去重；同一秒可有多张点菜单，下单时间(biktime)不能作主键
ALTER TABLE `deviceinfokey` DROP INDEX IF EXISTS `PRIMARY`;
