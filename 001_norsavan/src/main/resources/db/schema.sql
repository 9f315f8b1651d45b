-- The store database: one table per model (the class name in lower case), one column per field,
-- keys as the models' @TableId.

CREATE TABLE IF NOT EXISTS `accountaccuracy` (
  `accountaccuracyid` INT AUTO_INCREMENT NOT NULL,
  `isdownload` INT,
  `platformtype` INT,
  `jejdvalue` INT,
  PRIMARY KEY (`accountaccuracyid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `acewillparamset` (
  `id` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `advertisingsettings` (
  `advertisingid` INT AUTO_INCREMENT NOT NULL,
  `ognid` INT,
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
  `speed` INT,
  `billshowflag` INT,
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
  `count` INT,
  `rpdtype` INT,
  `rpdname` VARCHAR(255),
  PRIMARY KEY (`rpdid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `backtakeoutfoodbill` (
  `outorderid` VARCHAR(255),
  `refundId` VARCHAR(255) NOT NULL,
  `atype` INT,
  `orderid` VARCHAR(255),
  `refundPrice` DOUBLE,
  `ognid` INT,
  PRIMARY KEY (`refundId`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `backtakeoutfoodbilldetailed` (
  `properties` VARCHAR(255),
  `itemname` VARCHAR(255),
  `refundprice` DOUBLE,
  `partcount` DOUBLE,
  `refundId` VARCHAR(255),
  `orderid` VARCHAR(255),
  `outorderid` VARCHAR(255),
  `originalprice` DOUBLE,
  `itemmemo` TEXT,
  `dishsno` VARCHAR(255),
  `nature` VARCHAR(255),
  `ognid` INT,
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
  `consume` DOUBLE,
  `buffetbillids` VARCHAR(255),
  `buffetbillid` VARCHAR(255),
  `bufferbillno` VARCHAR(255),
  `billno` VARCHAR(255),
  `grantinvoice` DOUBLE,
  `invoicecode` VARCHAR(255),
  `invoiceflag` INT,
  `invoicelsh` VARCHAR(255),
  `uploadstatus` INT,
  `paytime` DATETIME,
  `paylines` INT,
  `tableid` INT,
  `choosepayment` INT,
  `fatherbillid` INT,
  `usingtype` INT,
  `payshift` INT,
  `payuserid` INT,
  `payflag` INT,
  `pricediff` DOUBLE,
  `memberpriceflag` INT,
  `memberno` VARCHAR(255),
  `expandid` VARCHAR(255),
  `expandtempletid` VARCHAR(255),
  `invoiceheader` VARCHAR(255),
  `changeamount` DOUBLE,
  `group` INT,
  `fanjieepid` INT,
  `ognid` INT,
  `totalconsume` DOUBLE,
  `member` INT,
  `source` INT,
  `ispzwexin` INT,
  `outorderid` VARCHAR(255),
  `datetime` DATETIME,
  `payptid` INT,
  `serviceamount` DOUBLE,
  `teaamount` DOUBLE,
  `noconsume` DOUBLE,
  `vouchernoconsume` DOUBLE,
  `realprice` DOUBLE,
  `freeAmount` DOUBLE,
  `dandiscountamount` DOUBLE,
  `discountamount` DOUBLE,
  `specialoffer` DOUBLE,
  `serviceflag` INT,
  `service` DOUBLE,
  `discount` DOUBLE,
  `tables` INT,
  `percentchangeamount` DOUBLE,
  `message` TEXT,
  `dayIndex` VARCHAR(255),
  `useepid` INT,
  `notype` INT,
  `packing` DOUBLE,
  `buyagainamount` DOUBLE,
  `dsid` INT,
  `dstype` INT,
  `unfavorableamount` DOUBLE,
  `favorableamount` DOUBLE,
  `printedlines` INT,
  `billremark` TEXT,
  `evaluateurl` TEXT,
  `fastfoodno` VARCHAR(255),
  `tablename` VARCHAR(255),
  `tableno` VARCHAR(255),
  `receivedprice` DOUBLE,
  `nsrsbh` VARCHAR(255),
  `alipayprice` DOUBLE,
  `couponsprice` DOUBLE,
  `membercouponsprice` DOUBLE,
  `papercouponsprice` DOUBLE,
  `otherdiscountprice` DOUBLE,
  `invoice` DOUBLE,
  `printflag` INT,
  `membername` VARCHAR(255),
  `membertype` VARCHAR(255),
  `lowest` VARCHAR(255),
  `wuseepid` INT,
  `gratuity` DOUBLE,
  `timeoutprice` DOUBLE,
  `billNum` VARCHAR(255),
  `isnoopentable` INT,
  `blid` INT,
  `openptid` INT,
  `stid` INT,
  `cleantime` DATETIME,
  `boxtotalamount` DOUBLE,
  `rbillno` VARCHAR(255),
  `tainumber` VARCHAR(255),
  `omporderuuid` VARCHAR(255),
  `timeoutrealprice` DOUBLE,
  `servicerealprice` DOUBLE,
  `tearealprice` DOUBLE,
  `gratuityrealprice` DOUBLE,
  `noconsumerealprice` DOUBLE,
  `packingrealprice` DOUBLE,
  `possn` VARCHAR(255),
  `pretime` DATETIME,
  `mealmarkflag` INT,
  `iscleantable` INT,
  `invoiceuserid` INT,
  `meituanAllinPayId` BIGINT,
  PRIMARY KEY (`billid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billaccountinfo` (
  `member` INT,
  `tables` INT,
  `paidtables` INT,
  `amount` DOUBLE,
  `paidamount` DOUBLE,
  `unpaidamount` DOUBLE,
  `realincome` DOUBLE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdiscount` (
  `uuid` VARCHAR(255) NOT NULL,
  `paydate` VARCHAR(255),
  `billid` VARCHAR(255),
  `bill_num` VARCHAR(255),
  `discount_id` INT,
  `discount_type` VARCHAR(255),
  `discount_mode` VARCHAR(255),
  `discount_label` VARCHAR(255),
  `discount_amount` DOUBLE,
  `discount_count` DOUBLE,
  `payment_uid` VARCHAR(255),
  `opt_num` VARCHAR(255),
  `last_updatetime` DATETIME,
  `order_source` VARCHAR(255),
  `operation_mode` INT,
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billformatsetting` (
  `papertype` INT,
  `indiscountspayment` VARCHAR(255),
  `ispaymentsplit` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billvalidate` (
  `ognid` INT AUTO_INCREMENT NOT NULL,
  `billCount` INT,
  `date` VARCHAR(255),
  `flag` INT,
  PRIMARY KEY (`ognid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billbackdetailed` (
  `billdetailedinvolveid` INT,
  `count` DOUBLE,
  `ognid` INT,
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `czcount` DOUBLE,
  `dbacktime` DATETIME,
  `remark` TEXT,
  `waiterepid` INT,
  `grantepid` INT,
  `useepid` INT,
  `printbackflag` INT,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billbackdetailedlist` (
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailed` (
  `spellfooddetailedid` INT,
  `billid` VARCHAR(255),
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `dishesid` INT,
  `dishesname` VARCHAR(255),
  `dishesno` VARCHAR(255),
  `count` DOUBLE,
  `packageflag` INT,
  `dnid` INT,
  `packdetailprice` DOUBLE,
  `remark` TEXT,
  `isnoweighing` INT,
  `rpjiajiaamount` DOUBLE,
  `involveid` VARCHAR(255),
  `packing` DOUBLE,
  `practiceid` INT,
  `discount` DOUBLE,
  `sendtime` DATETIME,
  `detailopentime` TEXT,
  `detailstatustime` TEXT,
  `mposrunnerend` DATETIME,
  `callend` DATETIME,
  `useepid` INT,
  `waiterepid` INT,
  `rcid` INT,
  `menuid` VARCHAR(255),
  `backflag` INT,
  `sourcetableno` VARCHAR(255),
  `freeflag` INT,
  `dandiscountflag` INT,
  `dandiscountreason` VARCHAR(255),
  `specialOffer` INT,
  `specialGrade` VARCHAR(255),
  `packageitemid` INT,
  `packagezfflag` INT,
  `czcount` DOUBLE,
  `price` DOUBLE,
  `pricea` DOUBLE,
  `memberprice` DOUBLE,
  `expandflag` INT,
  `valuationcount` DOUBLE,
  `practiceamount` DOUBLE,
  `practicetype` INT,
  `realprice` INT,
  `cdid` INT,
  `ognid` INT,
  `weightprice` DOUBLE,
  `mealmark` INT,
  `fullcutprice` DOUBLE,
  `useepname` VARCHAR(255),
  `fullcutflag` INT,
  `billdetailedmemberuuid` TEXT,
  `changnameflag` INT,
  `deviceno` VARCHAR(255),
  `buyagainflag` INT,
  `buyagaindiscount` DOUBLE,
  `weightpricea` DOUBLE,
  `weightpricediscount` DOUBLE,
  `receivableprice` DOUBLE,
  `freeafterprice` DOUBLE,
  `detailstatus` INT,
  `ratedcost` DOUBLE,
  `devicetype` INT,
  `discountamount` DOUBLE,
  `weighdnid` VARCHAR(255),
  `toppingflag` INT,
  `changpriceflag` INT,
  `originalprice` INT,
  `acceptuser` VARCHAR(255),
  `dsid` INT,
  `norealprice` INT,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedmember` (
  `uuid` VARCHAR(255) NOT NULL,
  `ognid` INT,
  `billdetailedid` INT,
  `billid` VARCHAR(255),
  `tableid` INT,
  `mealmarkid` INT,
  `membertype` INT,
  `membernum` INT,
  `price` DOUBLE,
  `pricea` DOUBLE,
  `memberprice` DOUBLE,
  `discount` DOUBLE,
  `ctime` VARCHAR(255),
  `membername` VARCHAR(255),
  `epid` INT,
  `grantepid` INT,
  `reason` VARCHAR(255),
  `payflag` INT,
  `freeflag` INT,
  `dandiscountflag` INT,
  `memberspecialoffer` INT,
  `isback` INT,
  `specialoffer` INT,
  `givereason` VARCHAR(255),
  `acceptuser` INT,
  `freetime` DATETIME,
  `fullcutflag` INT,
  `fullcutprice` DOUBLE,
  `memberid` INT,
  `norealprice` DOUBLE,
  `realprice` DOUBLE,
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedpractice` (
  `practiceid` INT,
  `practicetype` INT,
  `practiceamount` DOUBLE,
  `ognid` INT,
  `billdetailid` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedtopping` (
  `pricea` DOUBLE,
  `count` INT,
  `tpreceivableamount` DOUBLE,
  `couponflag` INT,
  `maxaddprice` DOUBLE,
  `billdetailedid` INT,
  `tpid` INT,
  `discount` DOUBLE,
  `isfree` INT,
  `tpname` VARCHAR(255),
  `price` DOUBLE,
  `tpno` VARCHAR(255),
  `order` VARCHAR(255),
  `dandiscountflag` INT,
  `isbuyagainflag` INT,
  `isback` INT,
  `billid` VARCHAR(255),
  `freetime` VARCHAR(255),
  `reason` VARCHAR(255),
  `grantepid` INT,
  `epid` INT,
  `expandflag` INT,
  `reasonid` INT,
  `btid` VARCHAR(255) NOT NULL,
  `ctime` VARCHAR(255),
  `dnid` INT,
  `realprice` DOUBLE,
  `involveid` VARCHAR(255),
  `remarkid` INT,
  `isbuyfreeflag` INT,
  `omporderitemtpsuuid` VARCHAR(255),
  `rcid` INT,
  `fullcutflag` INT,
  `fullcutprice` DOUBLE,
  PRIMARY KEY (`btid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedbackcount` (
  `bdbcid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`bdbcid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedhurrylog` (
  `bdhlid` INT AUTO_INCREMENT NOT NULL,
  `ognid` INT,
  `billdetailedid` INT,
  `tableno` VARCHAR(255),
  `group` INT,
  `dishesname` INT,
  `dordertime` DATETIME,
  `dtime` DATETIME,
  `waiterepid` INT,
  PRIMARY KEY (`bdhlid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedkds` (
  `ognid` INT,
  `billid` VARCHAR(255),
  `billdetailedorder` INT,
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `dishescount` DOUBLE,
  `iskdsserve` INT,
  `cookfirstid` INT,
  `cookstart` DATETIME,
  `kdsrunnerstart` VARCHAR(255),
  `cooktime` VARCHAR(255),
  `opendishestime` DATETIME,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedlist` (
  `dishesno` VARCHAR(255),
  `isnoweighing` INT,
  `count` DOUBLE,
  `czcount` DOUBLE,
  `dishesname` VARCHAR(255),
  `pricea` DOUBLE,
  `dnname` VARCHAR(255),
  `involveid` INT,
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `mealmark` INT,
  `dishesid` INT,
  `sourcetableno` VARCHAR(255),
  `price` DOUBLE,
  `packdetailprice` DOUBLE,
  `practiceid` INT,
  `practiceamount` DOUBLE,
  `freeflag` INT,
  `remark` TEXT,
  `detailstatus` INT,
  `valuationcount` DOUBLE,
  `packageflag` INT,
  `packagezfflag` INT,
  `rpjiajiaamount` DOUBLE,
  `changnameflag` INT,
  `lowestflag` INT,
  `serviceflag` INT,
  `orderprice` DOUBLE,
  `deliveryprice` DOUBLE,
  `takeawayprice` DOUBLE,
  `chefprice` DOUBLE,
  `ratedcost` DOUBLE,
  `lengthtime` INT,
  `changpriceflag` INT,
  `packing` DOUBLE,
  `chefepid` INT,
  `deviceno` VARCHAR(255),
  `rpdid` INT,
  `dnid` INT,
  `menuid` INT,
  `packageitemid` INT,
  `sendtime` DATETIME,
  `practicetype` INT,
  `rcid` INT,
  `rcno` VARCHAR(255),
  `rcfid` INT,
  `rcfno` VARCHAR(255),
  `specialOffer` INT,
  `detailstatustime` DATETIME,
  `byDishesId` INT,
  `byDishesNo` VARCHAR(255),
  `discount` DOUBLE,
  `byFreeFlag` INT,
  `fullcutflag` INT,
  `backbilldetailedid` INT,
  `backflag` INT,
  `memberprice` DOUBLE,
  `buyagainflag` INT,
  `buyagaindiscount` DOUBLE,
  `alreadyorderdishes` INT,
  `buyAgainID` VARCHAR(255),
  `buyAgainA` VARCHAR(255),
  `buyAgainB` VARCHAR(255),
  `dandiscountflag` INT,
  `dandiscountreason` VARCHAR(255),
  `dishesPackageOnlyZhuCaiBool` VARCHAR(255),
  `packagedetailedid` INT,
  `isduodanwei` TINYINT(1),
  `remarkZheng` TEXT,
  `taoCanDetailBiaoZhunCount` INT,
  `specialGrade` VARCHAR(255),
  `toppingflag` INT,
  `weighdnid` INT,
  `weighdnname` VARCHAR(255),
  `useepid` INT,
  `useepname` VARCHAR(255),
  `waiterepid` INT,
  `waiterepname` VARCHAR(255),
  `cdid` INT,
  `isnotakeaway` INT,
  `orderbatch` VARCHAR(255),
  `openid` VARCHAR(255),
  `rcname` VARCHAR(255),
  `practicename` VARCHAR(255),
  `freememo` TEXT,
  `originalprice` DOUBLE,
  `tpids` VARCHAR(255),
  `toppingpricea` DOUBLE,
  `weightpricea` DOUBLE,
  `spellfooddetailedid` INT,
  `wholenote` TEXT,
  `acceptuser` INT,
  `billid` VARCHAR(255),
  `sourcebillid` VARCHAR(255),
  `ognid` INT,
  `sendflag` INT,
  `cookercommission` DOUBLE,
  `programid` INT,
  `dsid` INT,
  `expandflag` INT,
  `isautoloadingpeople` INT,
  `isautoloadingtable` INT,
  `isguqing` INT,
  `realprice` DOUBLE,
  `rcInformation` TEXT,
  `unitprice` DOUBLE,
  `itemorder` INT,
  `detailopentime` TEXT,
  `mposrunnerend` DATETIME,
  `callend` DATETIME,
  `weightprice` DOUBLE,
  `omporderitemuuid` VARCHAR(255),
  `fullcutprice` DOUBLE,
  `billdetailedmemberuuid` TEXT,
  `czyepname` VARCHAR(255),
  `czyepid` INT,
  `isCheckout` INT,
  `receivableprice` DOUBLE,
  `freeafterprice` DOUBLE,
  `packid` VARCHAR(255),
  `packname` VARCHAR(255),
  `isstatisticspepoledishes` INT,
  `weightpricediscount` DOUBLE,
  `pricediff` DOUBLE,
  `discountprice` DOUBLE,
  `memberDiscountSale` DOUBLE,
  `mergebilldetailedid` TEXT,
  `discountamount` DOUBLE,
  `norealprice` DOUBLE,
  `ismobileposserve` INT,
  `isatwillpack` INT,
  `ismorepractice` INT,
  `ismoredictionary` INT,
  `paytime` DATETIME,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedlistpms` (
  `isAll` TINYINT(1),
  `billdetailedidOld` INT,
  `billdetailedidNew` INT,
  `billdetailedid` TEXT,
  `count` DOUBLE,
  `sendtime` DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdetailedtmp` (
  `dishesname` VARCHAR(255),
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `dishesid` INT,
  `ognid` INT,
  `price` DOUBLE,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billdishesdoneinfo` (
  `validrecord` INT,
  `billid` VARCHAR(255) NOT NULL,
  `billno` VARCHAR(255),
  `blid` INT,
  `ognid` INT,
  `paydate` VARCHAR(255),
  `openptid` INT,
  `payptid` INT,
  `tableid` INT,
  `datetime` VARCHAR(255),
  `paytime` VARCHAR(255),
  `cleantime` VARCHAR(255),
  `member` INT,
  `tables` INT,
  `count` DOUBLE,
  `typecount` INT,
  `hurrycount` INT,
  `cdid` INT,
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
  `bcltypeid` INT,
  `billid` VARCHAR(255),
  `billid2` VARCHAR(255),
  `useepid` INT,
  `bcltime` DATETIME,
  `tableid` INT,
  `sourcetableid` INT,
  `billdetailedid` TEXT,
  `preflag` INT,
  `sourcepretime` VARCHAR(255),
  `targetpretime` VARCHAR(255),
  PRIMARY KEY (`belid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billfreedetailed` (
  `ognid` INT,
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `count` DOUBLE,
  `freetime` DATETIME,
  `waiterepid` INT,
  `useepid` INT,
  `printbackflag` INT,
  `grantepid` INT,
  `remark` TEXT,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billfreedetailedlist` (
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billgrantlog` (
  `bglid` INT AUTO_INCREMENT NOT NULL,
  `billid` VARCHAR(255),
  `ognid` INT,
  `billdetailedid` INT,
  `useepid` INT,
  `managerepid` INT,
  `remark` TEXT,
  `bgltime` DATETIME,
  `bgltype` VARCHAR(255),
  `bgltypeid` INT,
  PRIMARY KEY (`bglid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billingsetting` (
  `validityperiodflag` INT,
  `validityperiod` VARCHAR(255),
  `billingsettingname` VARCHAR(255),
  `usedateflag` INT,
  `usedate` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billlist` (
  `billid` VARCHAR(255) NOT NULL,
  `meituanAllinPayId` BIGINT,
  `billno` VARCHAR(255),
  `tableno` VARCHAR(255),
  `datetime` DATETIME,
  `paytime` DATETIME,
  `member` INT,
  `memberphone` VARCHAR(255),
  `consume` DOUBLE,
  `teaamount` DOUBLE,
  `gratuity` DOUBLE,
  `serviceamount` DOUBLE,
  `realprice` DOUBLE,
  `source` INT,
  `tatype` INT,
  `outorderid` VARCHAR(255),
  `mealmarkid` INT,
  `mealmarkflag` INT,
  `invoiceflag` INT,
  `lowest` VARCHAR(255),
  `tables` INT,
  `printflag` INT,
  `printedlines` INT,
  `paylines` INT,
  `message` TEXT,
  `membername` VARCHAR(255),
  `memberno` VARCHAR(255),
  `membertype` VARCHAR(255),
  `membertypeid` INT,
  `memberpriceflag` INT,
  `dstype` INT,
  `discountreason` VARCHAR(255),
  `computerip` VARCHAR(255),
  `tableid` INT,
  `omporderuuid` VARCHAR(255),
  `serviceflag` INT,
  `dsid` INT,
  `memberpricetype` INT,
  `openid` VARCHAR(255),
  `orderid` VARCHAR(255),
  `packing` DOUBLE,
  `recoveuserid` INT,
  `buyagainamount` DOUBLE,
  `usingtype` INT,
  `devicetype` INT,
  `fatherbillid` INT,
  `choosepayment` INT,
  `ognid` INT,
  `setmember` INT,
  `lowestflag` INT,
  `teaflag` INT,
  `tea` DOUBLE,
  `service` DOUBLE,
  `discount` DOUBLE,
  `wuseepid` INT,
  `useepid` INT,
  `payshift` INT,
  `billshiftid` INT,
  `stid` INT,
  `openptid` INT,
  `notype` INT,
  `fanjieepid` INT,
  `group` INT,
  `paydate` VARCHAR(255),
  `pretime` DATETIME,
  `blid` INT,
  `noconsume` DOUBLE,
  `dandiscountamount` DOUBLE,
  `changeamount` DOUBLE,
  `unfavorableamount` DOUBLE,
  `favorableamount` DOUBLE,
  `otherdiscountprice` DOUBLE,
  `membercouponsprice` DOUBLE,
  `integralcashprice` DOUBLE,
  `couponsprice` DOUBLE,
  `alipayprice` DOUBLE,
  `billremark` TEXT,
  `grantinvoice` DOUBLE,
  `specialoffer` DOUBLE,
  `pricediff` DOUBLE,
  `timeoutprice` DOUBLE,
  `freeAmount` DOUBLE,
  `payuserid` INT,
  `discountamount` DOUBLE,
  `totalconsume` DOUBLE,
  `fastfoodno` VARCHAR(255),
  `qrcode` VARCHAR(255),
  `invoicecode` VARCHAR(255),
  `invoicelsh` VARCHAR(255),
  `percentchangeamount` DOUBLE,
  `evaluateurl` TEXT,
  `remark` TEXT,
  `tablename` VARCHAR(255),
  `vouchernoconsume` DOUBLE,
  `receivedprice` DOUBLE,
  `nsrsbh` VARCHAR(255),
  `papercouponsprice` DOUBLE,
  `invoice` DOUBLE,
  `staffmealflag` INT,
  `checkertime` DATETIME,
  `possn` VARCHAR(255),
  `deviceno` VARCHAR(255),
  `mealtotalnum` INT,
  `buffetbillids` VARCHAR(255),
  `mealflag` INT,
  `dayIndex` VARCHAR(255),
  `preferentialmMemberprice` DOUBLE,
  `teacdid` INT,
  `servicecdid` INT,
  `noconsumecdid` INT,
  `packingcdid` INT,
  `gratuitycdid` INT,
  `timeoutcdid` INT,
  `expandid` VARCHAR(255),
  `expandtempletid` VARCHAR(255),
  `recovetime` DATETIME,
  `channels` INT,
  `servicerealprice` DOUBLE,
  `pmtype` INT,
  `packingrealprice` DOUBLE,
  `packingnorealprice` DOUBLE,
  `invoiceheader` VARCHAR(255),
  `group2` VARCHAR(255),
  `dinningTime` VARCHAR(255),
  `nodisamount` DOUBLE,
  `posBillPreFlag` VARCHAR(255),
  `ispzwexin` INT,
  `iscleantable` INT,
  `candisamount` DOUBLE,
  `meituanAllinPayCode` VARCHAR(255),
  `payptid` INT,
  `cleantime` DATETIME,
  `credit_amount` DOUBLE,
  `payflag` INT,
  `invoiceuserid` INT,
  `payopenid` VARCHAR(255),
  `tickdelay` VARCHAR(255),
  `ispayconfirmed` INT,
  PRIMARY KEY (`billid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billlist_wx` (
  `tea` DOUBLE,
  `discountamount` DOUBLE,
  `dandiscountamount` DOUBLE,
  `nodisamount` DOUBLE,
  `candisamount` DOUBLE,
  `lowcandisamount` DOUBLE,
  `lownodisamount` DOUBLE,
  `consume` VARCHAR(255),
  `lowest` VARCHAR(255),
  `service` DOUBLE,
  `serviceamount` DOUBLE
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
  `passages` INT,
  `billpayid` VARCHAR(255) NOT NULL,
  `billid` VARCHAR(255),
  `amount` DOUBLE,
  `sourceamount` DOUBLE,
  `pmid` INT,
  `memberno` VARCHAR(255),
  `membername` VARCHAR(255),
  `membertype` VARCHAR(255),
  `memberphone` VARCHAR(255),
  `serialno` VARCHAR(255),
  `remark` TEXT,
  `paymode` INT,
  `shishoupercent` DOUBLE,
  `paydate` VARCHAR(255),
  `paytime` DATETIME,
  `payshift` INT,
  `changeamount` DOUBLE,
  `pmtype` INT,
  `isnochangeflag` INT,
  `isnoCashboxflag` INT,
  `isnointegralflag` INT,
  `isnoshishouflag` INT,
  `storedpay` INT,
  `storedsalepay` INT,
  `freepay` INT,
  `gzphone` VARCHAR(255),
  `gzcompany` VARCHAR(255),
  `gzcustom` VARCHAR(255),
  `couponAmount` DOUBLE,
  `couponId` VARCHAR(255),
  `couponName` VARCHAR(255),
  `tcid` VARCHAR(255),
  `consumeid` INT,
  `checktime` VARCHAR(255),
  `ismustinput` INT,
  `buluflag` INT,
  `paymenttime` VARCHAR(255),
  `issplit` INT,
  `invoiceprice` INT,
  `payuserid` INT,
  `isnoinvoiceflag` INT,
  `pmname` VARCHAR(255),
  `ognid` INT,
  `ratio` DOUBLE,
  `serialid` INT,
  `pmnum` INT,
  `platformDiscount` INT,
  `gratuity` DOUBLE,
  `payremark` TEXT,
  `paysubchannel` VARCHAR(255),
  PRIMARY KEY (`billpayid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billpaylist` (
  `billpayid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`billpayid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billrecove` (
  `type` INT,
  `detailedinfo` TEXT,
  `recovetime` DATETIME,
  `recoveuserid` INT,
  `recoveid` INT AUTO_INCREMENT NOT NULL,
  `billid` VARCHAR(255),
  `boxtotalamount` VARCHAR(255),
  `packing` VARCHAR(255),
  `payinfo` TEXT,
  `printedlines` INT,
  `fatherbillid` INT,
  PRIMARY KEY (`recoveid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billrecoverlog` (
  `paydate` DATETIME,
  `paytime` DATETIME,
  `payshift` INT,
  `waiterepid` INT,
  `remark` TEXT,
  `billid` VARCHAR(255),
  `billno` VARCHAR(255),
  `ognid` INT,
  `consume` DOUBLE,
  `member` INT,
  `billrecovertime` DATETIME,
  `managerepid` INT,
  `tableid` INT,
  `billrecoverlogid` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`billrecoverlogid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billselfhelp` (
  `billid` VARCHAR(255),
  `blid` INT,
  `paydate` VARCHAR(255),
  `ognid` INT,
  `openptid` INT,
  `payptid` INT,
  `stid` INT,
  `tableid` INT,
  `payshift` INT,
  `liushui` VARCHAR(255),
  `realamount` DOUBLE,
  `businesstype` INT,
  `iszzdd` INT,
  `iszzjz` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billshift` (
  `useepid` INT,
  `shift` INT,
  `active` INT,
  `intime` VARCHAR(255),
  `ognid` INT,
  `paydate` VARCHAR(255),
  `billshiftid` INT AUTO_INCREMENT NOT NULL,
  `stid` INT,
  `epno` VARCHAR(255),
  `epname` VARCHAR(255),
  `outtime` VARCHAR(255),
  PRIMARY KEY (`billshiftid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billshiftamount` (
  `ognid` INT,
  `billshiftid` INT,
  `amount` DOUBLE,
  `pmid` INT,
  `chackamount` DOUBLE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `billtableusing` (
  `useflag` INT,
  `useepname` VARCHAR(255),
  `useepid` INT,
  `computername` VARCHAR(255),
  `group` VARCHAR(255),
  `tableno` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`tableno`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `brand` (
  `brandname` VARCHAR(255),
  `status` INT,
  `brandid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`brandid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `brandparameterset` (
  `pmsid` INT AUTO_INCREMENT NOT NULL,
  `value3` VARCHAR(255),
  `value4` VARCHAR(255),
  `value5` VARCHAR(255),
  `lengthtime` INT,
  `remarkcustom` TEXT,
  `parentchildflag` INT,
  `brandid` INT,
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
  `status` INT,
  `ognid` INT,
  `order` INT,
  PRIMARY KEY (`blid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cashbox` (
  `cashboxid` INT AUTO_INCREMENT NOT NULL,
  `ognid` INT,
  `time` DATETIME,
  `waiterepid` INT,
  PRIMARY KEY (`cashboxid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `changeordervo` (
  `dishFlag` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `changepricerecords` (
  `acceptuser` VARCHAR(255),
  `billdetailedid` INT AUTO_INCREMENT NOT NULL,
  `dishesid` INT,
  `count` DOUBLE,
  `billid` VARCHAR(255),
  `billno` VARCHAR(255),
  `changnameflag` INT,
  `dishesname` VARCHAR(255),
  `dishesno` VARCHAR(255),
  `checktime` DATETIME,
  `opentime` DATETIME,
  `ognid` INT,
  `pricea` DOUBLE,
  `price` INT,
  `createuser` INT,
  `tableid` INT,
  `totalprice` DOUBLE,
  PRIMARY KEY (`billdetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `checkoutpreview` (
  `teaname` VARCHAR(255),
  `servicename` VARCHAR(255),
  `djqflag` INT,
  `zdydjqflag` INT,
  `tgqflag` INT,
  `cpqflag` INT,
  `discountid` INT,
  `discountname` VARCHAR(255),
  `tableno` VARCHAR(255),
  `lowest` VARCHAR(255),
  `member` INT,
  `tables` INT,
  `printflag` INT,
  `printlines` INT,
  `paylines` INT,
  `status` INT,
  `payinfo` TEXT,
  `billmessage` TEXT,
  `billid` VARCHAR(255),
  `billno` VARCHAR(255),
  `useepid` INT,
  `useepno` VARCHAR(255),
  `useepname` VARCHAR(255),
  `useepphone` VARCHAR(255),
  `useepphoto` TEXT,
  `senduserid` INT,
  `senduserno` VARCHAR(255),
  `sendusername` VARCHAR(255),
  `memberprice` DOUBLE,
  `memberno` VARCHAR(255),
  `membername` VARCHAR(255),
  `membertype` VARCHAR(255),
  `memberphone` VARCHAR(255),
  `membertypeid` INT,
  `packageitemid` VARCHAR(255),
  `dishescount` INT,
  `customPrint` INT,
  `computerip` VARCHAR(255),
  `menuid` INT,
  `epno` VARCHAR(255),
  `dstype` INT,
  `memberpriceflag` INT,
  `consume` DOUBLE,
  `totalconsume` DOUBLE,
  `changeamount` DOUBLE,
  `discountamount` DOUBLE,
  `lackamount` DOUBLE,
  `discountreason` VARCHAR(255),
  `discountscheme` DOUBLE,
  `teaamount` DOUBLE,
  `serviceamount` DOUBLE,
  `freeamount` DOUBLE,
  `specialoffer` DOUBLE,
  `alipayprice` DOUBLE,
  `couponsprice` DOUBLE,
  `membercouponsprice` DOUBLE,
  `papercouponsprice` DOUBLE,
  `otherdiscountprice` DOUBLE,
  `buyagainsale` DOUBLE,
  `dningtype` INT,
  `memberconsumecouponflag` INT,
  `memberconsumeacreditflag` INT,
  `memberconsumecouponprice` DOUBLE,
  `memberconsumeacreditprice` DOUBLE,
  `memberconsumecouponoutflag` INT,
  `memberconsumeacreditoutflag` INT,
  `outstandingamount` DOUBLE,
  `packing` DOUBLE,
  `datetime` VARCHAR(255),
  `tablename` VARCHAR(255),
  `tableid` INT,
  `fastfoodno` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `citypayment` (
  `amount` DOUBLE,
  `invoiceflag` INT,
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
  `freemoney` INT,
  `payamount` DOUBLE,
  `freecoin` INT,
  `freecash` VARCHAR(255),
  `coinop` INT,
  `storeop` INT,
  `computerip` VARCHAR(255),
  `epno` VARCHAR(255),
  `pmid` INT,
  `isnoinvoiceflag` INT,
  `ognid` INT,
  `salespersonid` INT,
  `buluflag` INT,
  `billshiftid` INT,
  `stid` INT,
  `freecashmoney` INT,
  `payshift` INT,
  `pmname` VARCHAR(255),
  `chargeremark` TEXT,
  PRIMARY KEY (`paymentid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cloudwrongbill` (
  `billid` VARCHAR(255) NOT NULL,
  `payinfo` TEXT,
  `tableno` VARCHAR(255),
  `tablename` VARCHAR(255),
  `meetmoney` DOUBLE,
  `receivemoney` DOUBLE,
  `status` INT,
  `validatetype` INT,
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
  `zeroreasonflag` INT,
  `givecustom` VARCHAR(255),
  `freecustom` VARCHAR(255),
  `discountcustom` VARCHAR(255),
  `logotype` INT,
  `multilingual` INT,
  `tipping` INT,
  `logisticsbaseurl` TEXT,
  `logisticsapipwd` VARCHAR(255),
  `logisticsapikey` TEXT,
  `logisticspractice` VARCHAR(255),
  `ecoappkey` TEXT,
  `ecoappsecret` VARCHAR(255),
  `tablepayqrcodeurl` TEXT,
  `logisticstype` INT,
  `saulpayurl` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `costdepartment` (
  `cdid` INT AUTO_INCREMENT NOT NULL,
  `cdname` VARCHAR(255),
  `status` INT,
  `cdno` VARCHAR(255),
  `istimeout` INT,
  `isservicecost` INT,
  `isteacost` INT,
  `istipping` INT,
  `isbusinessincome` INT,
  `isboxcost` INT,
  PRIMARY KEY (`cdid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `countercheckout` (
  `orderdata` TEXT,
  `uploadstaus` INT,
  `id` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `crmsystem` (
  `type` INT,
  `isopentiktok` INT,
  `tiktokappid` VARCHAR(255),
  `tiktokappsecret` VARCHAR(255),
  `tiktokurl` TEXT,
  `appsecret` VARCHAR(255),
  `url` TEXT,
  `appid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `cxjkdssynchro` (
  `fdbtype` INT,
  `fdcinfo` TEXT,
  `ts` BIGINT,
  `fdicxjid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`fdicxjid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `databilltooss` (
  `ognId` INT,
  `omsId` INT,
  `prefix` VARCHAR(255),
  `uploadType` VARCHAR(255),
  `dateList` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `databaseinfo` (
  `type` INT,
  `did` VARCHAR(255) NOT NULL,
  `backuppath` VARCHAR(255),
  `descinfo` TEXT,
  `epno` VARCHAR(255),
  `createdate` VARCHAR(255),
  PRIMARY KEY (`did`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `daycarryover` (
  `isday` INT,
  `dayvalue` VARCHAR(255),
  `daycarryoverno` VARCHAR(255),
  `daycarryoverid` INT AUTO_INCREMENT NOT NULL,
  `daycarryovername` VARCHAR(255),
  `isdownload` INT,
  PRIMARY KEY (`daycarryoverid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dayoverdate` (
  `paydate` VARCHAR(255),
  `id` VARCHAR(255) NOT NULL,
  `starttime` VARCHAR(255),
  `endtime` VARCHAR(255),
  `status` INT,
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
  `dntype` INT,
  `brandid` INT,
  `order` INT,
  `fatherid` INT,
  `status` INT,
  `isdownload` INT,
  `brandnames` VARCHAR(255),
  PRIMARY KEY (`dnid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dictionarybrand` (
  `brandid` INT,
  `dnid` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `discountscheme` (
  `dsid` INT AUTO_INCREMENT NOT NULL,
  `dsname` VARCHAR(255),
  `djqflag` INT,
  `zdydjqflag` INT,
  `tgqflag` INT,
  `cpqflag` INT,
  `grade` INT,
  `dstype` INT,
  `discounttype` INT,
  `alldiscount` DOUBLE,
  `memberflag` INT,
  `validityperiodflag` INT,
  `validityperiod` VARCHAR(255),
  `applytimes` VARCHAR(255),
  `dsdatetype` INT,
  `dsdate` VARCHAR(255),
  `dnflag` INT,
  `usememberflag` INT,
  `usediscounttypeflag` INT,
  `usebenefitflag` INT,
  `mutualpmid` VARCHAR(255),
  PRIMARY KEY (`dsid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dishstatus` (
  `billDetailId` INT,
  `dishName` VARCHAR(255),
  `dishCount` DOUBLE,
  `dishCZCount` DOUBLE,
  `packageFlag` INT,
  `packageItemId` INT,
  `waitingTime` INT,
  `dishStatus` INT,
  `dishTime` DATETIME,
  `practicename` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dishes` (
  `isstatisticspepoledishes` INT,
  `dishesid` INT AUTO_INCREMENT NOT NULL,
  `lengthtime` INT,
  `rcid` INT,
  `dishesno` VARCHAR(255),
  `mnemonic` VARCHAR(255),
  `dishesname` VARCHAR(255),
  `packflag` INT,
  `changnameflag` INT,
  `isnoweighing` INT,
  `mealmarkflag` INT,
  `picurl` TEXT,
  `changpriceflag` INT,
  `cookcommission` DOUBLE,
  `takeawaycommission` DOUBLE,
  `deliverycommission` DOUBLE,
  `ordercommission` DOUBLE,
  `isnotakeaway` INT,
  `isnominimum` INT,
  `packing` DOUBLE,
  `isnoproportionservice` INT,
  PRIMARY KEY (`dishesid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `dishespractice` (
  `price` INT,
  `startweight` DOUBLE,
  `practicetype` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `easyset` (
  `yuding` INT,
  `easysettype` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ecosetting` (
  `isonline` INT,
  `isautoreceive` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `einvoice` (
  `baseurl` TEXT,
  `appid` VARCHAR(255),
  `password` VARCHAR(255),
  `servicename` VARCHAR(255)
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
  `printinfoendnum` INT,
  `printinfostartnum` INT,
  `cuttype` INT,
  `infogroupname` TEXT,
  `senderguid` VARCHAR(255),
  `status` INT,
  `createdate` VARCHAR(255),
  `repairnum` INT,
  PRIMARY KEY (`printerinfoid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `groupprivilege` (
  `pgid` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `guqing` (
  `value` VARCHAR(255),
  `value2` VARCHAR(255),
  `dishesid` INT,
  `value3` VARCHAR(255),
  `guqingid` VARCHAR(255) NOT NULL,
  `guqingflag` INT,
  `guqingtype` INT,
  `waiterepid` INT,
  `guqingMsg` TEXT,
  `createdate` DATETIME,
  `guqingno` BIGINT,
  `dnid` INT,
  `dishesno` VARCHAR(255),
  PRIMARY KEY (`guqingid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `guqinglog` (
  `ognid` INT,
  `guqinglogid` VARCHAR(255) NOT NULL,
  `dishesid` INT,
  `dnid` INT,
  `guqingflag` INT,
  `waiterepid` INT,
  `guqingMsg` TEXT,
  `guqingtype` INT,
  `guqingno` BIGINT,
  `value` VARCHAR(255),
  `value2` VARCHAR(255),
  `guqingid` VARCHAR(255),
  `time` DATETIME,
  `isupload` INT,
  PRIMARY KEY (`guqinglogid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `invoicedel` (
  `FPQQLSH` VARCHAR(255),
  `XSF_NSRSBH` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `invoicedetail` (
  `FPHXZ` INT,
  `XMMC` VARCHAR(255),
  `GGXH` VARCHAR(255),
  `DW` VARCHAR(255),
  `XMSL` DOUBLE,
  `XMJSHJ` DOUBLE,
  `SL` DOUBLE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `invoicehead` (
  `FPQQLSH` VARCHAR(255),
  `XSF_NSRSBH` VARCHAR(255),
  `BZ` VARCHAR(255),
  `ORGCODE` VARCHAR(255),
  `SHMC` VARCHAR(255),
  `URL` TEXT,
  `RQSJ` VARCHAR(255),
  `JSHJ` DOUBLE,
  `LYID` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `invoiceinfo` (
  `ognid` INT,
  `billid` VARCHAR(255),
  `invoicecode` VARCHAR(255),
  `businesstype` INT,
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
  `dishNo` INT,
  `count` DOUBLE,
  `dishId` INT,
  `unitId` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `language` (
  `language` VARCHAR(255),
  `country` VARCHAR(255),
  `languageid` INT AUTO_INCREMENT NOT NULL,
  `orgFile` VARCHAR(255),
  PRIMARY KEY (`languageid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `languagedic` (
  `langid` INT,
  `type` VARCHAR(255),
  `docid` INT,
  `name` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `languagejsonfile` (
  `propertyKey` TEXT,
  `propertyValue` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `logisticsdayend` (
  `isok` INT,
  `createdate` DATETIME,
  `date` VARCHAR(255),
  `epno` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mandatoryitem` (
  `number` DOUBLE,
  `id` VARCHAR(255) NOT NULL,
  `duid` VARCHAR(255),
  `rpdid` VARCHAR(255),
  `aprice` DOUBLE,
  `practiceid` INT,
  `name` VARCHAR(255),
  `dishsno` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `marketingprogram` (
  `programid` INT AUTO_INCREMENT NOT NULL,
  `programname` VARCHAR(255),
  `djqflag` INT,
  `zdydjqflag` INT,
  `tgqflag` INT,
  `cpqflag` INT,
  `favourabletype` INT,
  `validtime` VARCHAR(255),
  `applytimes` VARCHAR(255),
  `timeflag` INT,
  `applytime` VARCHAR(255),
  `fullamount` DOUBLE,
  `idmutualpmid` VARCHAR(255),
  PRIMARY KEY (`programid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `marketingprogramdetail` (
  `programid` INT AUTO_INCREMENT NOT NULL,
  `type` INT,
  `value1` INT,
  `value2` VARCHAR(255),
  `unlimited` DOUBLE,
  PRIMARY KEY (`programid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mdecofailretry` (
  `id` VARCHAR(255) NOT NULL,
  `url` TEXT,
  `checkoutReq` VARCHAR(255),
  `status` INT,
  `createTime` DATETIME,
  `changeitemReq` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mdwxdc` (
  `ognid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`ognid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mealmarkdetailed` (
  `dishesid` INT,
  `dishmaxcount` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mealmarkdishes` (
  `dishesid` INT,
  `dishesname` VARCHAR(255),
  `order` INT,
  `price` DOUBLE,
  `dishesinfo` TEXT,
  `dishesnum` INT,
  `historydate` DATETIME,
  `mealtotalnum` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `meituanydtablestatus` (
  `bizOrderId` VARCHAR(255),
  `startTime` VARCHAR(255),
  `endTime` INT,
  `status` INT,
  `payment` DOUBLE,
  `tableId` VARCHAR(255),
  `orderSerializedId` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `memberconsume` (
  `memberconsumetype` INT,
  `rewardmethod` INT,
  `outsideincome` INT,
  `covercharge` INT,
  `servicecharge` INT,
  `rcids` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `membergrade` (
  `brandid` INT,
  `mbgid` INT AUTO_INCREMENT NOT NULL,
  `status` INT,
  `mbgname` VARCHAR(255),
  `mbgmode` VARCHAR(255),
  `mbgnum` INT,
  `mbgtitle` VARCHAR(255),
  `mbgprivileges` VARCHAR(255),
  `mbgsummaries` VARCHAR(255),
  `mbgchargeflag` INT,
  `mbgcreditflag` INT,
  `mbgcreditprice` DOUBLE,
  `mbgmemberdiscount` INT,
  PRIMARY KEY (`mbgid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `membergradebrandset` (
  `brandid` INT,
  `mbgid` INT,
  `type` INT,
  `zdydjqflag` INT,
  `tgqflag` INT,
  `cpqflag` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `memberprinterinfo` (
  `billid` VARCHAR(255),
  `createdate` DATETIME,
  `taskgroup` VARCHAR(255),
  `memberprinterinfoid` VARCHAR(255) NOT NULL,
  `bypdguid` VARCHAR(255),
  `cuttype` INT,
  `dishesdata` TEXT,
  `headdata` TEXT,
  `infogroupname` TEXT,
  `pibguid` VARCHAR(255),
  `pitguid` VARCHAR(255),
  `status` INT,
  PRIMARY KEY (`memberprinterinfoid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menu` (
  `brandid` INT,
  `menuid` INT AUTO_INCREMENT NOT NULL,
  `menuname` VARCHAR(255),
  PRIMARY KEY (`menuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menucrowdprice` (
  `specialoffer` INT,
  `crowdid` INT,
  `dishesid` INT,
  `specialprice` DOUBLE,
  `peoplename` VARCHAR(255),
  `count` INT,
  `memberprice` DOUBLE,
  `price` DOUBLE,
  `payflag` INT,
  `isback` INT,
  `freeflag` INT,
  `dandiscountflag` INT,
  `memberspecialoffer` INT,
  `discount` DOUBLE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menudishescost` (
  `dnid` INT,
  `dishesid` INT,
  `dishesidprice` DOUBLE,
  `dnname` VARCHAR(255),
  `ratedcost` DOUBLE,
  `type` INT,
  `salenum` INT,
  `guqingstaus` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menudishesprice` (
  `boxtotal` DOUBLE,
  `ratedcost` DOUBLE,
  `price` DOUBLE,
  `dishalias` VARCHAR(255),
  `dishesid` INT,
  `dnid` INT,
  `menuid` INT,
  `pricea` DOUBLE,
  `specialOffer` INT,
  `ordercommission` DOUBLE,
  `deliverycommission` DOUBLE,
  `cookcommission` DOUBLE,
  `memberprice` DOUBLE,
  `cookercommission` DOUBLE,
  `dishshorthand` VARCHAR(255),
  `packflag` INT,
  `gid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `menuprice` (
  `mpid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`mpid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `merchants` (
  `monthvalue` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `merchantsorgstatus` (
  `paymentid` INT,
  `type` INT AUTO_INCREMENT NOT NULL,
  `orgstatus` INT,
  `merchantsstatus` VARCHAR(255),
  `paytime` VARCHAR(255),
  `guqingtime` VARCHAR(255),
  `couponFlag` TINYINT(1),
  `ognid` INT,
  PRIMARY KEY (`type`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `merchantsregion` (
  `mrid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`mrid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `mobilepayment` (
  `alipaymentchannel` VARCHAR(255),
  `paymentchannel` VARCHAR(255),
  `wxpaymentgateway` INT,
  `alipaymentgateway` INT,
  `isotherpay` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `monthcarryover` (
  `mcid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`mcid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `navigationbar` (
  `code` INT,
  `type` INT,
  `sort` INT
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
  `accountaccuracyid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`accountaccuracyid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ognbasestation` (
  `basestationno` VARCHAR(255),
  `basestationtype` INT,
  `porttype` INT,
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
  `isdownload` INT,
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
  `rcid` INT,
  `dishesid` INT,
  `discount` DOUBLE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ognmarketingprogram` (
  `programid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`programid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ognpayment` (
  `ognpaymentid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`ognpaymentid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `ognperiodscheme` (
  `pstid` INT,
  `ognid` INT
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
  `ognId` INT,
  `payDate` VARCHAR(255),
  `billCount` INT,
  `billMoney` DOUBLE,
  `rechargeCount` INT,
  `rechargeMoney` DOUBLE,
  `rechargeBackCount` INT,
  `rechargeBackMoney` DOUBLE,
  `largeCount` INT,
  `largeMoney` DOUBLE,
  `spareCount` INT,
  `spareMoney` DOUBLE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `organizations` (
  `ognid` INT AUTO_INCREMENT NOT NULL,
  `omsid` INT,
  `yidingamounttype` INT,
  `onlineofflinesync` INT,
  `ognname` VARCHAR(255),
  `ognno` VARCHAR(255),
  `lon` VARCHAR(255),
  `lat` VARCHAR(255),
  `brandid` INT,
  `ognadd` VARCHAR(255),
  `brandglobalid` INT,
  `merchantglobalid` INT,
  `ognglobalid` INT,
  `uuid` VARCHAR(255),
  `ogntel` VARCHAR(255),
  `state` INT,
  `isonline` INT,
  `choosedishesflag` INT,
  `padpicurl` TEXT,
  `checkoutdefautcheck` VARCHAR(255),
  `preformdefautcheck` VARCHAR(255),
  `closeaccountsrefunt` INT,
  `orglogintype` INT,
  `weighingdishes` VARCHAR(255),
  `isdepositmanage` INT,
  `deposittype` INT,
  `depositmoney` DOUBLE,
  `ispaymentsplit` INT,
  `reasontype` INT,
  `iscardencrypted` INT,
  `defaultorderer` VARCHAR(255),
  `invoicedefautcheck` VARCHAR(255),
  `mealOrderLimit` VARCHAR(255),
  `automaticcheckout` VARCHAR(255),
  `chinesemealtype` INT,
  `istakeout` INT,
  `timestamp` BIGINT,
  `merchantname` VARCHAR(255),
  `reservationtime` INT,
  `checkoutqr` VARCHAR(255),
  `ognmobile` VARCHAR(255),
  `takefoodprefix` VARCHAR(255),
  `preqr` VARCHAR(255),
  `dnregionid` INT,
  `invoiceautomaticcheck` INT,
  `checkordertype` INT,
  `automaticpayment` VARCHAR(255),
  `orgtaxnumber` VARCHAR(255),
  `billbottominfo` TEXT,
  `ognguid` VARCHAR(255),
  `ogncontract` VARCHAR(255),
  PRIMARY KEY (`ognid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `organizationstype` (
  `rtid` INT AUTO_INCREMENT NOT NULL,
  `isdownload` INT,
  PRIMARY KEY (`rtid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgdaycarryover` (
  `ognid` INT,
  `daycarryoverid` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgeinvoicestore` (
  `taxpayerId` VARCHAR(255),
  `taxpayerKey` TEXT,
  `taxrate` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgganyingstore` (
  `isopen` INT,
  `type` INT,
  `intelligencetype` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgmeituanstore` (
  `token` TEXT,
  `qbtoken` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgmemberstore` (
  `ognid` INT AUTO_INCREMENT NOT NULL,
  `memberstoreid` VARCHAR(255),
  `acewillparamid` INT,
  `openwshstorecard` INT,
  `wshstoreid` VARCHAR(255),
  `wshtype` INT,
  `wshappid` VARCHAR(255),
  `wshappsecret` VARCHAR(255),
  `wshurl` TEXT,
  PRIMARY KEY (`ognid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgpos` (
  `orgposid` INT AUTO_INCREMENT NOT NULL,
  `deviceno` VARCHAR(255),
  `orgpospwd` VARCHAR(255),
  `ognid` INT,
  `orgposno` VARCHAR(255),
  PRIMARY KEY (`orgposid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `orgweixinoralipay` (
  `ognid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`ognid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `packdefault` (
  `number` DOUBLE,
  `id` VARCHAR(255) NOT NULL,
  `duid` VARCHAR(255),
  `practiceid` INT,
  `name` VARCHAR(255),
  `dishsno` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `packmandatory` (
  `selnum` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `packoptional` (
  `number` DOUBLE,
  `id` VARCHAR(255) NOT NULL,
  `duid` VARCHAR(255),
  `rpdid` VARCHAR(255),
  `aprice` DOUBLE,
  `practiceid` INT,
  `name` VARCHAR(255),
  `dishsno` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `packagedetailed` (
  `dishesid` INT,
  `pdtype` INT,
  `dnid` INT,
  `dishesname` VARCHAR(255),
  `guqingflag` INT,
  `packaged` INT AUTO_INCREMENT NOT NULL,
  `pdid` INT,
  `czcount` DOUBLE,
  `rpjiajiaamount` DOUBLE,
  `rpdid` INT,
  `count` DOUBLE,
  `price` DOUBLE,
  `practiceid` INT,
  `maxcount` INT,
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
  `key` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `parametersetting` (
  `pmsid` INT AUTO_INCREMENT NOT NULL,
  `kds` INT,
  `kdstype` INT,
  `saulpay` INT,
  `printertype` INT,
  `choosepayment` INT,
  `isopentable` INT,
  `suid` VARCHAR(255),
  `islogisticsopen` INT,
  `choosedishesflag` INT,
  `meituansplit` INT,
  `maxonline` VARCHAR(255),
  `preform` INT,
  `takeoutstatus` INT,
  `checkoutinvoice` INT,
  `ecotype` INT,
  `sqmarley` INT,
  `queueflag` INT,
  `value11` INT,
  `shopkey` TEXT,
  `isprint` INT,
  `prelocktable` INT,
  `tablepaymentcode` INT,
  `isopenkds` INT,
  `ognid` INT,
  `calculated` INT,
  `value10` INT,
  `dirtytable` INT,
  `checkoutogn` INT,
  `iswuye` INT,
  `isbillAB` INT,
  `checkoutvaluate` INT,
  `preformogn` INT,
  `printcustomerorrecoverflag` INT,
  `iswaiterconfirm` INT,
  `ispayconfirm` VARCHAR(255),
  PRIMARY KEY (`pmsid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `payment` (
  `status` INT,
  `pmname` VARCHAR(255),
  `pmid` INT AUTO_INCREMENT NOT NULL,
  `isnoinvoiceflag` INT,
  `isnoshishouflag` INT,
  `pmtype` INT,
  `ismustinput` INT,
  `pmno` VARCHAR(255),
  `shishoupercent` DOUBLE,
  `isnointegralflag` INT,
  `isnochangeflag` INT,
  `isnocashboxflag` INT,
  PRIMARY KEY (`pmid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `paymentextends` (
  `pmid` INT,
  `istipping` INT,
  `pmname` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `paymentrecords` (
  `paybillno` VARCHAR(255),
  `trade_no` VARCHAR(255),
  `amount` DOUBLE,
  `pid` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`pid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `periodschemetime` (
  `dailytype` INT,
  `handtime` VARCHAR(255),
  `isnoenable` INT,
  `isnoenable2` INT,
  `isnoenable3` INT,
  `isnoenable4` INT,
  `isnoenable5` INT,
  `ptid` INT,
  `ptstarttime` VARCHAR(255),
  `ptid2` INT,
  `ptstarttime2` VARCHAR(255),
  `ptid3` INT,
  `ptstarttime3` VARCHAR(255),
  `ptid4` INT,
  `ptstarttime4` VARCHAR(255),
  `ptid5` INT,
  `ptstarttime5` VARCHAR(255),
  `pstno` VARCHAR(255),
  `dayvalue` VARCHAR(255),
  `pstid` INT AUTO_INCREMENT NOT NULL,
  `pstname` VARCHAR(255),
  `ognnames` VARCHAR(255),
  `isdownload` INT,
  PRIMARY KEY (`pstid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `pmsprinterinfo` (
  `printIp` VARCHAR(255),
  `printName` VARCHAR(255),
  `printType` VARCHAR(255),
  `workstationName` VARCHAR(255),
  `rawData` TEXT,
  `id` BIGINT AUTO_INCREMENT NOT NULL,
  `printerInfoId` INT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `possn` (
  `sn` VARCHAR(255) NOT NULL,
  `drrq` DATETIME,
  PRIMARY KEY (`sn`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `post` (
  `postid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`postid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `powergroup` (
  `discountceiling` VARCHAR(255),
  `grade` INT,
  `status` INT,
  `isdownload` INT,
  `pgno` VARCHAR(255),
  `pgname` VARCHAR(255),
  `pgid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`pgid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `practice` (
  `practiceid` INT AUTO_INCREMENT NOT NULL,
  `practicename` VARCHAR(255),
  `practiceno` VARCHAR(255),
  `guqingtype` INT,
  PRIMARY KEY (`practiceid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `preprintinfo` (
  `paytime` VARCHAR(255),
  `billid` VARCHAR(255),
  `source` INT,
  `computerip` VARCHAR(255),
  `orderid` VARCHAR(255),
  `pid` VARCHAR(255) NOT NULL,
  `createdate` DATETIME,
  `status` INT,
  `epno` VARCHAR(255),
  `ognid` INT,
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
  `localorremoteflag` INT,
  `papertype` INT,
  `pdguid` VARCHAR(255) NOT NULL,
  `bypdid` VARCHAR(255),
  `computerip` VARCHAR(255),
  `langid` INT,
  `pdtype` INT,
  `status` INT,
  `ognid` INT,
  `ognname` VARCHAR(255),
  `pdno` VARCHAR(255),
  `pdname` VARCHAR(255),
  `printbrand` VARCHAR(255),
  `printbrandname` VARCHAR(255),
  `porttype` INT,
  `porttypename` VARCHAR(255),
  `port` VARCHAR(255),
  `notice` VARCHAR(255),
  `bypdname` VARCHAR(255),
  `order` INT,
  `isdownload` INT,
  `baudrate` VARCHAR(255),
  `isnostatus` INT,
  `md5` VARCHAR(255),
  `pitguid` VARCHAR(255),
  PRIMARY KEY (`pdguid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `printerdevicetypebill` (
  `customertype` INT,
  `pdguid` VARCHAR(255) NOT NULL,
  `pitaliasname` VARCHAR(255),
  `pibaliasname` VARCHAR(255),
  `langid` INT,
  `pibguid` VARCHAR(255),
  `pitguid` VARCHAR(255),
  `pitcuttype` INT,
  `printercount` INT,
  `langidtype` INT,
  `secondlangid` INT,
  `format` VARCHAR(255),
  `printbackdishes` INT,
  `printcategorysub` INT,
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
  `printercount` INT,
  `taskgroup` VARCHAR(255),
  `senderguid` VARCHAR(255),
  `infogroupname` TEXT,
  `status` INT,
  `createdate` DATETIME,
  `biz_id` VARCHAR(255),
  `cuttype` INT,
  `repairnum` INT,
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
  `dishesid` INT,
  `isnopractice` INT,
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
  PRIMARY KEY (`pdguid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `privilege` (
  `pvname` VARCHAR(255),
  `pvid` INT AUTO_INCREMENT NOT NULL,
  `pvno` VARCHAR(255),
  PRIMARY KEY (`pvid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `property` (
  `switchs` INT,
  `billAB` INT,
  `user` VARCHAR(255),
  `password` VARCHAR(255),
  `url` TEXT,
  `transactionnumber` VARCHAR(255),
  `shopnumber` VARCHAR(255),
  `propertyname` VARCHAR(255),
  `propertyno` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `queue` (
  `uuid` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `queueitem` (
  `member` INT,
  `uuid` VARCHAR(255) NOT NULL,
  `queueUuid` VARCHAR(255),
  `number` INT,
  `status` INT,
  `createTime` DATETIME,
  `epid` INT,
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `queuesetting` (
  `uuid` VARCHAR(255) NOT NULL,
  `bell` TINYINT(1),
  `shock` TINYINT(1),
  `broadcast` TINYINT(1),
  `broadcastMessage` TEXT,
  `exclusions` VARCHAR(255),
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `refundrecords` (
  `passages` INT,
  `billno` VARCHAR(255),
  `pmtype` INT,
  `amount` DOUBLE,
  `billid` VARCHAR(255),
  `ognid` INT,
  `payuserid` INT,
  `payshift` INT,
  `paydate` VARCHAR(255),
  `paytime` DATETIME,
  `refundtype` INT,
  `paylines` INT,
  `pmid` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `remarktype` (
  `remarkid` INT AUTO_INCREMENT NOT NULL,
  `selectflag` INT,
  `selectcount` INT,
  `backcolor` VARCHAR(255),
  `order` INT,
  `remarktypename` TEXT,
  PRIMARY KEY (`remarkid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `remindcategory` (
  `remindcid` INT AUTO_INCREMENT NOT NULL,
  PRIMARY KEY (`remindcid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `reportcategory` (
  `fatherid` INT,
  `rcname` VARCHAR(255),
  `rcno` VARCHAR(255),
  `rcid` INT AUTO_INCREMENT NOT NULL,
  `fathername` VARCHAR(255),
  PRIMARY KEY (`rcid`)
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
  `coupon_type` INT,
  `discount_acmount` DOUBLE,
  `activity_desc` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `srtakeoutfoodbillmergepay` (
  `wpaytype` INT,
  `pay_money` DOUBLE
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
  `isnoopentable` INT,
  `ratedcostamount` DOUBLE,
  `billtypes` VARCHAR(255),
  `specialoffercount` INT,
  `dandiscount` INT,
  `freecount` INT,
  `buyagaincount` INT,
  `ismemberbill` INT,
  `calendate` VARCHAR(255),
  `billbackflag` INT,
  `haschangenameflag` INT,
  `billfreeflag` INT,
  `businesstype` INT,
  `return_amount` DOUBLE,
  `bill_amount` DOUBLE,
  `iswxorder` INT,
  `omp_billid` VARCHAR(255),
  `omp_billno` VARCHAR(255),
  `billid` VARCHAR(255),
  `fatherbillid` VARCHAR(255),
  `dstype` INT,
  `discountamount` DOUBLE,
  `tableid` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbillbackdetailed` (
  `billid` VARCHAR(255),
  `paydate` VARCHAR(255),
  `dishesid` INT,
  `dnid` INT,
  `rcid` INT,
  `practiceid` INT,
  `dishesname` VARCHAR(255),
  `isnoweighing` INT,
  `weighdnid` VARCHAR(255),
  `changnameflag` INT,
  `sendtime` DATETIME,
  `cdid` INT,
  `packageflag` INT,
  `packageitemid` VARCHAR(255),
  `billdetailedinvolveid` TEXT,
  `dbacktime` DATETIME,
  `mposrunnerend` DATETIME,
  `dishesamount` DOUBLE,
  `tpamount` DOUBLE,
  `recovetime` DATETIME,
  `billdetailedid` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbilldetailed` (
  `remark` TEXT,
  `wholenote` TEXT,
  `receivableprice` DOUBLE,
  `freeafterprice` DOUBLE,
  `isnoweighing` INT,
  `count` DOUBLE,
  `czcount` DOUBLE,
  `billid` VARCHAR(255),
  `backflag` INT,
  `fullcutprice` DOUBLE,
  `appoffersprice` DOUBLE,
  `billno` VARCHAR(255),
  `bill_num` VARCHAR(255),
  `freeflag` INT,
  `dandiscountflag` INT,
  `buyagainflag` INT,
  `fullcutflag` INT,
  `specialOffer` INT,
  `price` DOUBLE,
  `packageflag` INT,
  `packageitemid` VARCHAR(255),
  `dishesamount` DOUBLE,
  `pricea` DOUBLE,
  `billdetailedid` TEXT,
  `rpjiajiaamount` DOUBLE,
  `ratedcost` DOUBLE,
  `benefitflag` INT,
  `benefitamount` DOUBLE,
  `freebillamount` DOUBLE,
  `toppingflag` INT,
  `tpamount` DOUBLE,
  `involveid` VARCHAR(255),
  `sourcebillid` VARCHAR(255),
  `originalprice` DOUBLE,
  `mealmark` INT,
  `staffmealprice` DOUBLE,
  `spellfooddetailedid` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbilldetailedmember` (
  `dnid` INT,
  `rcid` INT,
  `dishesname` VARCHAR(255),
  `sendtime` DATETIME,
  `pricea` DOUBLE,
  `membernum` INT,
  `billid` VARCHAR(255),
  `paydate` DATETIME,
  `discount` DOUBLE,
  `price` DOUBLE,
  `fullcutprice` DOUBLE,
  `freeflag` INT,
  `dandiscountflag` INT,
  `fullcutflag` INT,
  `specialoffer` INT,
  `memberspecialoffer` INT,
  `benefitflag` INT,
  `benefitamount` DOUBLE,
  `freebillamount` DOUBLE,
  `billdetailedid` TEXT,
  `uuid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbilldetailedlist` (
  `remark` TEXT,
  `wholenote` TEXT,
  `receivableprice` DOUBLE,
  `freeafterprice` DOUBLE,
  `isnoweighing` INT,
  `count` DOUBLE,
  `czcount` DOUBLE,
  `backflag` INT,
  `billid` VARCHAR(255),
  `fullcutprice` DOUBLE,
  `appoffersprice` DOUBLE,
  `billno` VARCHAR(255),
  `freeflag` INT,
  `dandiscountflag` INT,
  `buyagainflag` INT,
  `fullcutflag` INT,
  `specialOffer` INT,
  `packageflag` INT,
  `packageitemid` VARCHAR(255),
  `dishesamount` DOUBLE,
  `pricea` DOUBLE,
  `billdetailedid` INT,
  `rpjiajiaamount` DOUBLE,
  `ratedcost` DOUBLE,
  `toppingflag` INT,
  `tpamount` DOUBLE,
  `benefitflag` INT,
  `benefitamount` DOUBLE,
  `freebillamount` DOUBLE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbilldetailedtpinfo` (
  `billid` VARCHAR(255),
  `isfree` INT,
  `freebillamount` DOUBLE,
  `price` DOUBLE,
  `benefitamount` DOUBLE,
  `billdetailedid` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbilldetailedtps` (
  `billid` VARCHAR(255),
  `benefitflag` INT,
  `tpprice` DOUBLE,
  `count` DOUBLE,
  `benefitamount` DOUBLE,
  `freebillamount` DOUBLE,
  `billdetailedid` TEXT,
  `billdetailedtpid` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbillfreedetailed` (
  `billid` VARCHAR(255),
  `paydate` VARCHAR(255),
  `czcount` DOUBLE,
  `dishesid` INT,
  `dnid` INT,
  `rcid` INT,
  `practiceid` INT,
  `dishesname` VARCHAR(255),
  `isnoweighing` INT,
  `weighdnid` VARCHAR(255),
  `changnameflag` INT,
  `sendtime` DATETIME,
  `cdid` INT,
  `packageflag` INT,
  `packageitemid` VARCHAR(255),
  `dishesamount` DOUBLE,
  `billdetailedid` TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbilllist` (
  `isnoopentable` INT,
  `ratedcostamount` DOUBLE,
  `billtypes` VARCHAR(255),
  `calendate` VARCHAR(255),
  `paydate` VARCHAR(255),
  `businesstype` INT,
  `bill_amount` DOUBLE,
  `fatherbillid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `shbillpay` (
  `billno` VARCHAR(255),
  `bill_num` VARCHAR(255),
  `pmid` INT,
  `paysubchannel` VARCHAR(255),
  `payplatform` INT,
  `storedpay` VARCHAR(255),
  `storedsalepay` VARCHAR(255),
  `billid` VARCHAR(255),
  `billpayid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `specialeventssetting` (
  `specialeventsNo` VARCHAR(255),
  `specialeventsName` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `specialdishes` (
  `dishesid` INT,
  `dnid` INT,
  `specialofferprice` DOUBLE,
  `crowdid` INT,
  `limitnum` INT,
  `menuid` INT,
  `validtime` VARCHAR(255),
  `applytimes` VARCHAR(255),
  `timeflag` INT,
  `applytime` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `spellfooddetailed` (
  `involveid` VARCHAR(255),
  `billid` VARCHAR(255),
  `spellfooddetailedid` INT AUTO_INCREMENT NOT NULL,
  `spellfoodname` VARCHAR(255),
  `spellfoodno` VARCHAR(255),
  `remark` TEXT,
  `order` INT,
  PRIMARY KEY (`spellfooddetailedid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `switchcontrol` (
  `fkey` TEXT,
  `fvalue` DOUBLE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `table` (
  `tableno` VARCHAR(255),
  `fatherid` INT,
  `resv_order` VARCHAR(255),
  `blid` INT,
  `tableid` INT AUTO_INCREMENT NOT NULL,
  `tablestatus` INT,
  `islock` INT,
  `tablename` VARCHAR(255),
  `contain` INT,
  `isweix` INT,
  `value1` INT,
  `tea` DOUBLE,
  `value3` INT,
  `quotaservice` DOUBLE,
  `status` INT,
  `isnoopentable` INT,
  `rtid` INT,
  `iserror` INT,
  `teausedate` VARCHAR(255),
  `serviceusedate` VARCHAR(255),
  `tablecode` VARCHAR(255),
  `value2` INT,
  `ognid` VARCHAR(255),
  `minimum` VARCHAR(255),
  `teaname` VARCHAR(255),
  `servicename` VARCHAR(255),
  `order` INT,
  PRIMARY KEY (`tableid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tablecall` (
  `cid` VARCHAR(255) NOT NULL,
  `createdate` DATETIME,
  `deviceno` VARCHAR(255),
  `ognid` INT,
  `tableno` VARCHAR(255),
  `computerip` VARCHAR(255),
  `status` INT,
  PRIMARY KEY (`cid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tablepricechange` (
  `controltime` VARCHAR(255),
  `after` DOUBLE,
  `epid` INT,
  `accredituser` INT,
  `billid` VARCHAR(255),
  `billno` VARCHAR(255),
  `tableid` INT,
  `type` INT,
  `before` DOUBLE,
  `ognid` INT,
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
  `waiterepid` INT,
  `paytype` INT,
  `money` BIGINT,
  `createtime` VARCHAR(255),
  `remark` TEXT,
  `orderid` VARCHAR(255),
  `type` INT,
  `baid` INT,
  `billid` VARCHAR(255),
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodnotice` (
  `id` VARCHAR(255) NOT NULL,
  `outorderid` VARCHAR(255),
  `type` INT,
  `status` INT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodbill` (
  `tofbid` VARCHAR(255) NOT NULL,
  `deliverytype` INT,
  `dayIndex` VARCHAR(255),
  `dinners_number` INT,
  `payamount` DOUBLE,
  `total` DOUBLE,
  `deliverypay` DOUBLE,
  `backamount` DOUBLE,
  `source` INT,
  `orderid` VARCHAR(255),
  `outorderid` VARCHAR(255),
  `paydate` VARCHAR(255),
  `tofbstatur` INT,
  `isnotificationdelivery` INT,
  `billid` VARCHAR(255),
  `orderstatus` VARCHAR(255),
  `billno` VARCHAR(255),
  `tableid` VARCHAR(255),
  `group` VARCHAR(255),
  `invoiceinfo` TEXT,
  `comment` VARCHAR(255),
  `totalprice` DOUBLE,
  `endprice` DOUBLE,
  `servicemoney` DOUBLE,
  `ordertype` INT,
  `picktime` VARCHAR(255),
  `diningtime` VARCHAR(255),
  `isfarodd` INT,
  `taxerid` VARCHAR(255),
  `send_delivery_status` INT,
  `createtime` VARCHAR(255),
  `yudingdan` TINYINT(1),
  `daytofbid` INT,
  `ognid` INT,
  `address` TEXT,
  `is_book` INT,
  `printlines` INT,
  `checkprintlines` INT,
  `ispaid` INT,
  `contact` VARCHAR(255),
  `mobile` VARCHAR(255),
  `paysno` VARCHAR(255),
  PRIMARY KEY (`tofbid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodbillactivityitems` (
  `coupon_type` INT,
  `discount_acmount` DOUBLE,
  `sale_money` DOUBLE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodbilldelivery` (
  `uuid` VARCHAR(255) NOT NULL,
  `deliveryName` VARCHAR(255),
  `deliveryType` INT,
  `orderid` VARCHAR(255),
  `outorderid` VARCHAR(255),
  PRIMARY KEY (`uuid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodbilldetailed` (
  `itemname` VARCHAR(255),
  `price` DOUBLE,
  `pricea` DOUBLE,
  `tofbdid` VARCHAR(255) NOT NULL,
  `outorderid` VARCHAR(255),
  `orderid` VARCHAR(255),
  `ognid` INT,
  `itemcount` DOUBLE,
  `markupprice` DOUBLE,
  `packageitemid` VARCHAR(255),
  `packid` VARCHAR(255),
  `freedish` INT,
  `dishsno` VARCHAR(255),
  `dnId` INT,
  `dishesid` INT,
  `orderPrice` DOUBLE,
  `deliveryPrice` DOUBLE,
  `takeawayPrice` DOUBLE,
  `chefPrice` DOUBLE,
  `ratedcost` DOUBLE,
  `lengthtime` INT,
  `rcid` INT,
  `practiceid` INT,
  `practiceAmount` DOUBLE,
  `serviceFlag` INT,
  `lowestFlag` INT,
  `packflag` INT,
  `noorname` INT,
  `memberprice` DOUBLE,
  `nature` VARCHAR(255),
  `itemid` VARCHAR(255),
  `properties` VARCHAR(255),
  `bsetmeal` INT,
  PRIMARY KEY (`tofbdid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodbillmergepay` (
  `wpaytype` INT,
  `pay_money` DOUBLE,
  `stored_sale_pay` DOUBLE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `takeoutfoodbillnotice` (
  `type` INT,
  `outorderid` VARCHAR(255),
  `id` VARCHAR(255) NOT NULL,
  `orderid` VARCHAR(255),
  `data` TEXT,
  `reason` VARCHAR(255),
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `terracepaymentrecords` (
  `paybillno` VARCHAR(255),
  `payStatus` INT,
  `amount` DOUBLE,
  `tatype` INT,
  `createdate` DATETIME,
  `paytime` DATETIME,
  `service` DOUBLE,
  `platformamount` DOUBLE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `thirdmorginfo` (
  `merchantid` VARCHAR(255),
  `thirdbrandid` VARCHAR(255),
  `thridognid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `topping` (
  `tpname` VARCHAR(255),
  `tpid` INT AUTO_INCREMENT NOT NULL,
  `remarkid` INT,
  `addprice` DOUBLE,
  `tpno` VARCHAR(255),
  `order` VARCHAR(255),
  PRIMARY KEY (`tpid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `upgradeinfo` (
  `jsonStr` TEXT,
  `ognStr` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `uploaddatavalidate` (
  `uploadType` INT,
  `encryptedValue` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `uploadtask` (
  `type` INT,
  `payload` VARCHAR(255),
  `status` INT,
  `createTime` DATETIME,
  `bizId` VARCHAR(255),
  `bizTime` DATETIME,
  `ext1` VARCHAR(255),
  `ext2` VARCHAR(255),
  `id` VARCHAR(255) NOT NULL,
  `executeTime` DATETIME,
  `retry` INT,
  `ts` BIGINT,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `userquickkeys` (
  `epno` VARCHAR(255),
  `epid` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `usersetting` (
  `epid` INT AUTO_INCREMENT NOT NULL,
  `usermode` INT,
  `languageid` INT,
  PRIMARY KEY (`epid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `uservalidate` (
  `type` INT,
  `epno` VARCHAR(255),
  `password` VARCHAR(255),
  `cardno` VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `userinfo` (
  `epno` VARCHAR(255),
  `epid` INT AUTO_INCREMENT NOT NULL,
  `epname` VARCHAR(255),
  `eptel` VARCHAR(255),
  `userPhotoUrl` TEXT,
  `account` VARCHAR(255),
  `status` INT,
  `omp_id` INT,
  `epcardno` VARCHAR(255),
  `usermode` INT,
  `languageid` INT,
  `language` VARCHAR(255),
  `contury` VARCHAR(255),
  `snkey` TEXT,
  `userstate` INT,
  `userpwd` VARCHAR(255),
  PRIMARY KEY (`epid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `wsmsg` (
  `id` VARCHAR(255) NOT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `wdcgzh` (
  `wxdctype` INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `weixguqinginfo` (
  `guqingtype` INT,
  `dishs` VARCHAR(255),
  `online` INT,
  `wid` VARCHAR(255) NOT NULL,
  `status` INT,
  `createdate` DATETIME,
  `shopid` VARCHAR(255),
  `shopkey` TEXT,
  `means` VARCHAR(255),
  PRIMARY KEY (`wid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `withdrawmoney` (
  `withdrawmoneyid` INT AUTO_INCREMENT NOT NULL,
  `wmtype` INT,
  `payshift` INT,
  `amount` DOUBLE,
  `waiterepid` INT,
  `date` DATETIME,
  `time` DATETIME,
  `ognid` INT,
  `grantepid` INT,
  PRIMARY KEY (`withdrawmoneyid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `wxordernotice` (
  `outorderid` VARCHAR(255) NOT NULL,
  `source` INT,
  `status` INT,
  `grantinvoice` DOUBLE,
  `qch` VARCHAR(255),
  PRIMARY KEY (`outorderid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `yiding` (
  `resv_order` VARCHAR(255),
  `status` INT,
  `cancleresvtime` DATETIME,
  `changetable_code` VARCHAR(255),
  `table_code` VARCHAR(255),
  `resv_num` INT,
  `remark` TEXT,
  `ognid` INT,
  `confirmcode` INT,
  `confirmstatus` INT,
  `vip_phone` VARCHAR(255),
  `is_dish` INT,
  `sitnum` INT,
  `sittime` DATETIME,
  `created_at` DATETIME,
  `paytime` DATETIME,
  `payamount` DOUBLE,
  `billid` INT,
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
  PRIMARY KEY (`yidingdishesid`)
) DEFAULT CHARSET=utf8mb4;
