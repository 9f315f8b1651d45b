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
  `realprice` DOUBLE,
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
  `originalprice` DOUBLE,
  `acceptuser` VARCHAR(255),
  `dsid` INT,
  `norealprice` DOUBLE,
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
  `billdetailedid` INT,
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
  `liushui` DOUBLE,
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
  `price` DOUBLE,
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

CREATE TABLE IF NOT EXISTS `crowd` (
  `crowdid` INT AUTO_INCREMENT NOT NULL,
  `ismemberflag` INT,
  `isdiscountflag` INT,
  `isfullcutflag` INT,
  PRIMARY KEY (`crowdid`)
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
  `price` DOUBLE,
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
  `servicecharge` INT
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

CREATE TABLE IF NOT EXISTS `networkinterfacecall` (
  `id` INT AUTO_INCREMENT NOT NULL,
  `type` INT,
  `method` VARCHAR(255),
  `params` TEXT,
  `msg` TEXT,
  `success` INT,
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
  `omp_billno` VARCHAR(255)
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
  PRIMARY KEY (`yidingdishesid`)
) DEFAULT CHARSET=utf8mb4;

-- Tables and columns that the SQL reads beyond the models

-- Tables and columns that the SQL of the DAOs A..B reads beyond the models

-- 记账精度：启用状态、删除标记；门店关联
ALTER TABLE `accountaccuracy` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 1, ADD COLUMN IF NOT EXISTS `isdelete` INT DEFAULT 0;
ALTER TABLE `ognaccountaccuracy` ADD COLUMN IF NOT EXISTS `ognid` INT;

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

-- 营业区域与出品部门、菜谱（模型无字段；与 c-m、q-z 中的定义相同）
CREATE TABLE IF NOT EXISTS `businessloccdm` (`blid` INT, `cdid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `businessloccdm` ADD COLUMN IF NOT EXISTS `blid` INT, ADD COLUMN IF NOT EXISTS `cdid` INT;
CREATE TABLE IF NOT EXISTS `businesslocmenu` (`menuid` INT, `blid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `businesslocmenu` ADD COLUMN IF NOT EXISTS `menuid` INT, ADD COLUMN IF NOT EXISTS `blid` INT;
CREATE TABLE IF NOT EXISTS `reportcategorycdm` (`rcid` INT, `cdid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `reportcategorycdm` ADD COLUMN IF NOT EXISTS `rcid` INT, ADD COLUMN IF NOT EXISTS `cdid` INT;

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

-- Tables and columns that the SQL of the DAOs C..M reads beyond the models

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

-- 营业区与出品部门 (the model Businessloccdm has no fields)
CREATE TABLE IF NOT EXISTS `businessloccdm` (
  `blid` INT,
  `cdid` INT
) DEFAULT CHARSET=utf8mb4;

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
CREATE TABLE IF NOT EXISTS `ogndiscountschemert` (
  `dsid` INT
) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `ogndiscountschemert` ADD COLUMN IF NOT EXISTS `dsid` INT;
ALTER TABLE `ogndiscountschemert` ADD COLUMN IF NOT EXISTS `rtid` INT;
ALTER TABLE `ogndiscountschemedishes` ADD COLUMN IF NOT EXISTS `dsid` INT;

-- 菜品：状态 (0 启用 1 停用 2 删除)、品牌、排序、开台自动带出
ALTER TABLE `dishes` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;
ALTER TABLE `dishes` ADD COLUMN IF NOT EXISTS `brandid` INT;
ALTER TABLE `dishes` ADD COLUMN IF NOT EXISTS `order` INT;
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

-- 员工与机构、员工与岗位
CREATE TABLE IF NOT EXISTS `emporg` (`epid` INT, `ognid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `emporg` ADD COLUMN IF NOT EXISTS `epid` INT, ADD COLUMN IF NOT EXISTS `ognid` INT;
CREATE TABLE IF NOT EXISTS `eppost` (`epid` INT, `postid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `eppost` ADD COLUMN IF NOT EXISTS `epid` INT, ADD COLUMN IF NOT EXISTS `postid` INT;

-- 权限组的权限
ALTER TABLE `groupprivilege` ADD COLUMN IF NOT EXISTS `pvid` INT;

-- 元数据表 (IdDao.listId，上传云端)
CREATE TABLE IF NOT EXISTS `id` (`guid` VARCHAR(64) NOT NULL, PRIMARY KEY (`guid`)) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `id` ADD COLUMN IF NOT EXISTS `date` DATETIME;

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

-- 营销方案：门店关联、会员等级关联、特价菜所属方案；明细按 programid 可有多条
ALTER TABLE `ognmarketingprogram` ADD COLUMN IF NOT EXISTS `ognid` INT;
CREATE TABLE IF NOT EXISTS `marketingprogramguesttype` (`programid` INT, `guestno` VARCHAR(64)) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `marketingprogramguesttype` ADD COLUMN IF NOT EXISTS `programid` INT, ADD COLUMN IF NOT EXISTS `guestno` VARCHAR(64);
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

-- 账单的会员预结参数 (model Memberpreview has no fields)
CREATE TABLE IF NOT EXISTS `memberpreview` (`id` INT AUTO_INCREMENT NOT NULL, PRIMARY KEY (`id`)) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `memberpreview` ADD COLUMN IF NOT EXISTS `billid` VARCHAR(255);

-- 菜谱：状态、有效期、外卖菜谱标记、所属节假日；菜谱与营业区、餐段；节假日
ALTER TABLE `menu` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0, ADD COLUMN IF NOT EXISTS `menustarttime` DATE,
  ADD COLUMN IF NOT EXISTS `menuendtime` DATE, ADD COLUMN IF NOT EXISTS `takeoutfoodflag` INT DEFAULT 0,
  ADD COLUMN IF NOT EXISTS `holidayid` INT;
CREATE TABLE IF NOT EXISTS `businesslocmenu` (`menuid` INT, `blid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `businesslocmenu` ADD COLUMN IF NOT EXISTS `menuid` INT, ADD COLUMN IF NOT EXISTS `blid` INT;
CREATE TABLE IF NOT EXISTS `menuperiodtime` (`menuid` INT, `ptid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `menuperiodtime` ADD COLUMN IF NOT EXISTS `menuid` INT, ADD COLUMN IF NOT EXISTS `ptid` INT;
CREATE TABLE IF NOT EXISTS `holiday` (`holidayid` INT NOT NULL, PRIMARY KEY (`holidayid`)) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `holiday` ADD COLUMN IF NOT EXISTS `holidayname` VARCHAR(255), ADD COLUMN IF NOT EXISTS `startdate` DATE,
  ADD COLUMN IF NOT EXISTS `enddate` DATE;
CREATE TABLE IF NOT EXISTS `takeoutmenuogn` (`menuid` INT, `ognid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `takeoutmenuogn` ADD COLUMN IF NOT EXISTS `menuid` INT, ADD COLUMN IF NOT EXISTS `ognid` INT;

-- 菜谱中的人群价格、菜品提成、价格
ALTER TABLE `menucrowdprice` ADD COLUMN IF NOT EXISTS `menuid` INT;
CREATE TABLE IF NOT EXISTS `menudishes` (`menuid` INT, `dishesid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `menudishes` ADD COLUMN IF NOT EXISTS `menuid` INT, ADD COLUMN IF NOT EXISTS `dishesid` INT;
ALTER TABLE `menuprice` ADD COLUMN IF NOT EXISTS `menuid` INT, ADD COLUMN IF NOT EXISTS `dishesid` INT;

-- 仅限套餐的菜品
ALTER TABLE `dishes` ADD COLUMN IF NOT EXISTS `onlypackflag` INT DEFAULT 0;

-- 商户区域状态 (0 启用 1 停用 2 删除)；月结所属品牌
ALTER TABLE `merchantsregion` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;
ALTER TABLE `monthcarryover` ADD COLUMN IF NOT EXISTS `brandid` INT;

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

-- Tables and columns that the SQL of the DAOs N..P reads beyond the models

-- 导航栏：每次保存的一批设置带同一保存时间，读取最近一批
ALTER TABLE `navigationbar` ADD COLUMN IF NOT EXISTS `savetime` DATETIME(6);

-- 机构关联表
ALTER TABLE `nobenefitreportcategory` ADD COLUMN IF NOT EXISTS `programid` INT;
ALTER TABLE `ognaccountaccuracy` ADD COLUMN IF NOT EXISTS `ognid` INT;
ALTER TABLE `ogncostdepartment` ADD COLUMN IF NOT EXISTS `ognid` INT;
ALTER TABLE `ogncostdepartment` ADD COLUMN IF NOT EXISTS `cdid` INT;
ALTER TABLE `ognmarketingprogram` ADD COLUMN IF NOT EXISTS `ognid` INT;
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
ALTER TABLE `ogndiscountscheme` ADD COLUMN IF NOT EXISTS `ognid` INT;
ALTER TABLE `ogndiscountscheme` ADD COLUMN IF NOT EXISTS `dsid` INT;
ALTER TABLE `ogndiscountscheme` ADD COLUMN IF NOT EXISTS `status` INT DEFAULT 0;
ALTER TABLE `ogndiscountschemedishes` ADD COLUMN IF NOT EXISTS `dsid` INT;
CREATE TABLE IF NOT EXISTS `ogndiscountschemeguesttype` (
  `dsid` INT,
  `guesttype` VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `ogndiscountschemeperiodtime` (
  `ogndiscountschemeid` INT,
  `dsid` INT,
  `ptid` INT
) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `ogndiscountschemeperiodtime` ADD COLUMN IF NOT EXISTS `ogndiscountschemeid` INT;
ALTER TABLE `ogndiscountschemeperiodtime` ADD COLUMN IF NOT EXISTS `dsid` INT;
ALTER TABLE `ogndiscountschemeperiodtime` ADD COLUMN IF NOT EXISTS `ptid` INT;
CREATE TABLE IF NOT EXISTS `ogndiscountschemert` (
  `ogndiscountschemeid` INT,
  `dsid` INT,
  `rtid` INT
) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `ogndiscountschemert` ADD COLUMN IF NOT EXISTS `ogndiscountschemeid` INT;
ALTER TABLE `ogndiscountschemert` ADD COLUMN IF NOT EXISTS `rtid` INT;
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

-- 参数配置：ext2 为分组，按参数键唯一
ALTER TABLE `parameterconfig` ADD COLUMN IF NOT EXISTS `ext2` VARCHAR(64);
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
-- 外卖预打印记录对应的云中台服务器IP
ALTER TABLE `preprintinfo` ADD COLUMN IF NOT EXISTS `serverip` VARCHAR(64);
ALTER TABLE `billlist_wx` ADD COLUMN IF NOT EXISTS `billid` VARCHAR(64);
ALTER TABLE `billlist_wx` ADD COLUMN IF NOT EXISTS `status` INT;

-- 权限组拥有的权限
ALTER TABLE `groupprivilege` ADD COLUMN IF NOT EXISTS `pvid` INT;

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
ALTER TABLE `printersloc` ADD COLUMN IF NOT EXISTS `blid` INT;
ALTER TABLE `printersloc` DROP INDEX IF EXISTS `PRIMARY`;
ALTER TABLE `printersloc` ADD INDEX IF NOT EXISTS `idx_blid` (`blid`);

-- 省市
CREATE TABLE IF NOT EXISTS `province` (
  `provinceid` INT NOT NULL,
  `provincename` VARCHAR(255),
  `fatherid` INT,
  PRIMARY KEY (`provinceid`)
) DEFAULT CHARSET=utf8mb4;

-- Tables and columns that the SQL of the DAOs Q..Z (with feie.FeieDao and the canpan DAOs) reads beyond the models.
-- A column on a table that a model (or another range) already makes is added with ADD COLUMN IF NOT EXISTS.

-- 排队队列：名称及人数区间(QueueVO.min/max, QueueSizeVO.name)
CREATE TABLE IF NOT EXISTS `queue` (`uuid` VARCHAR(255) NOT NULL, PRIMARY KEY (`uuid`)) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `queue` ADD COLUMN IF NOT EXISTS `name` VARCHAR(255), ADD COLUMN IF NOT EXISTS `min` INT,
  ADD COLUMN IF NOT EXISTS `max` INT;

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

-- 报表类别/营业区与出品部门的关系
CREATE TABLE IF NOT EXISTS `reportcategorycdm` (`rcid` INT, `cdid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `reportcategorycdm` ADD COLUMN IF NOT EXISTS `rcid` INT, ADD COLUMN IF NOT EXISTS `cdid` INT;
CREATE TABLE IF NOT EXISTS `businessloccdm` (`blid` INT, `cdid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `businessloccdm` ADD COLUMN IF NOT EXISTS `blid` INT, ADD COLUMN IF NOT EXISTS `cdid` INT;

-- 默认快捷键(云端下发)
CREATE TABLE IF NOT EXISTS `quickkeys` (`quickkeysid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `quickkeys` ADD COLUMN IF NOT EXISTS `quickkeysid` INT;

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

-- 易订预订菜品：所属预订单、是否已加载到点单
ALTER TABLE `yidingdishes` ADD COLUMN IF NOT EXISTS `resv_order` VARCHAR(64), ADD COLUMN IF NOT EXISTS `isloading` INT DEFAULT 0,
  ADD COLUMN IF NOT EXISTS `uploadstatus` INT DEFAULT 0;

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

-- 外卖菜谱适用门店、员工品牌、员工角色、员工门店
CREATE TABLE IF NOT EXISTS `takeoutmenuogn` (`menuid` INT, `ognid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `takeoutmenuogn` ADD COLUMN IF NOT EXISTS `menuid` INT, ADD COLUMN IF NOT EXISTS `ognid` INT;
CREATE TABLE IF NOT EXISTS `userbrand` (`userid` INT, `brandid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `userbrand` ADD COLUMN IF NOT EXISTS `userid` INT, ADD COLUMN IF NOT EXISTS `brandid` INT;
CREATE TABLE IF NOT EXISTS `usergroup` (`epid` INT, `pgid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `usergroup` ADD COLUMN IF NOT EXISTS `epid` INT, ADD COLUMN IF NOT EXISTS `pgid` INT;
CREATE TABLE IF NOT EXISTS `userorg` (`epid` INT, `ognid` INT) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `userorg` ADD COLUMN IF NOT EXISTS `epid` INT, ADD COLUMN IF NOT EXISTS `ognid` INT;

-- 主备节点心跳(TaskDao)
CREATE TABLE IF NOT EXISTS `taskalive` (
  `alivetype` VARCHAR(16) NOT NULL,
  `alivetime` DATETIME(3),
  PRIMARY KEY (`alivetype`)
) DEFAULT CHARSET=utf8mb4;

-- 银联支付记录
CREATE TABLE IF NOT EXISTS `unionpay` (`id` INT AUTO_INCREMENT NOT NULL, PRIMARY KEY (`id`)) DEFAULT CHARSET=utf8mb4;
ALTER TABLE `unionpay` ADD COLUMN IF NOT EXISTS `outTradeNo` VARCHAR(64);

-- 会员全局标签
CREATE TABLE IF NOT EXISTS `viptag` (`id` INT AUTO_INCREMENT NOT NULL, PRIMARY KEY (`id`)) DEFAULT CHARSET=utf8mb4;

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

-- BEGIN sync tables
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
-- END sync tables
