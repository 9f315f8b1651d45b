package com.norsavan.impl;
import com.norsavan.bean.HeadData;
import com.norsavan.model.Language;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds translated labels for printed receipts and reports, and wraps dish names to fit the
 * receipt paper width.
 */
@Service
public class PrintServiceImpl implements PrintService {
    Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);
    @Autowired
    private LanguageDicService languageDicService;

    // 封装打印表头文件
    void translateheadata(HeadData headData, Language language) {
    			// Every label is looked up with the same language and country, so language must
    			// not be null. Keys are passed exactly as written, including colons, asterisks and
    			// leading slashes, and must match the dictionary entries character for character.
    			headData.setStrTable(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table:"));
    			headData.setStrOperator(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Operator:"));
    			headData.setStrNumberofguests(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Numberofguests:"));
    			headData.setStrTime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Time:"));
    			headData.setStrPrinter(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printer:"));
    			headData.setStrSerialnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Serialnumber:"));
    			headData.setStrShiftreport(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shiftreport"));
    			headData.setStrOperationincomesummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Operationincomesummary***"));
    			headData.setStrOperationdiscountSummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***OperationdiscountSummary***"));
    			headData.setStrOperationreceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Operationreceivedamountsummary***"));
    			headData.setStrRechargereceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Rechargereceivedamountsummary***"));
    			headData.setStrPaymentmethodsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Paymentmethodsummary***"));
    			headData.setStrSignatureofthecashier(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Signatureofthecashier:"));
    			headData.setStrReceivedamountsummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "***Operationreceivedamountsummary***"));
    			headData.setStrPayer(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Payer:"));
    			headData.setStrCollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Collector:"));
    			headData.setStrCashier(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Cashier:"));
    			headData.setStrShift(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Shift:"));
    			headData.setStrReservefund(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Reservefund:"));
    			headData.setStrMergeinto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mergeinto"));
    			headData.setStrChangeto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Changeto"));
    			headData.setStrBanknotescollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Banknotescollector:"));
    			headData.setStrWithdrawlargesumbanknote(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Withdrawlargesumbanknote:"));
    			headData.setStrSignatureofbanknotecollector(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Signatureofbanknotecollector:"));
    			headData.setStrTransferto(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Transferto"));
    			headData.setStrDateofinquiry(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dateofinquiry:"));
    			headData.setStrPrintTime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "PrintTime:"));
    			headData.setStrDateofstatistics(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dateofstatistics:"));
    			headData.setStrHaveanicemeal(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Haveanicemeal!"));
    			headData.setStrPhone(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Phone:"));
    			headData.setStrAddress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Address:"));
    			headData.setStrMemberconsumptionconfirmation(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Memberconsumptionconfirmation"));
    			headData.setStrStationnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Stationnumber:"));
    			headData.setStrBillnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billnumber:"));
    			headData.setStrHandoversummary(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Handoversummary"));
    			headData.setStrAttandent(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Attandent:"));
    			headData.setStrOpentabletime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Opentabletime:"));
    			headData.setStrCheckouttime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Checkouttime:"));
    			headData.setStrTotalconsumption(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalconsumption:"));
    			headData.setStrReceivableamount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivableamount"));
    			headData.setStrTotalreceivables(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivables:"));
    			headData.setStrScanQRcodeforinvoicing(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ScanQRcodeforinvoicing"));
    			headData.setStrNumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Number"));
    			headData.setStrDishname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname"));
    			headData.setStrQuantity(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity"));
    			headData.setStrUnitprice(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unitprice"));
    			headData.setStrAmount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"));
    			headData.setStrCheckoutbill(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "//Checkoutbill"));
    			headData.setStrOrdermethod(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Ordermethod:"));
    			headData.setStrOrdernumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Ordernumber:"));
    			headData.setStrThirdpartyplatformorderID(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Third-partyplatformorderID:"));
    			headData.setStrContact(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contact:"));
    			headData.setStrContactnumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Contactnumber:"));
    			headData.setStrDeliveryaddress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Deliveryaddress:"));
    			headData.setStrInvoiceInformation(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "InvoiceInformation:"));
    			headData.setStrTaxpayerIdentificationNumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "TaxpayerIdentificationNumber:"));
    			headData.setStrOrdertime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Ordertime:"));
    			headData.setStrExpectingdeliverytime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Pre-deliverytime:"));
    			headData.setStrNotes(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Notes:"));
    			headData.setStrServiceline(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Serviceline:"));
    			headData.setStrHoteladdress(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Hoteladdress:"));
    			headData.setStrDiscount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Discount"));
    			headData.setStrTotalreceivedamount(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivedamount"));
    			headData.setStrPaymentmethod(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Paymentmethod"));
    			headData.setStrOperationDistrict(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "OperationDistrict:"));
    			headData.setStrMealsection(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mealsection"));
    			headData.setStrPresettlementtime(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Pre-settlementtime:"));
    			headData.setStrTasktypename(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Tasktypename"));
    			headData.setStrReceiptname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receiptname"));
    			headData.setStrPrinternumber(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printernumber:"));
    			headData.setStrPrintercode(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Printercode:"));
    			headData.setStrPayableamounts(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Payableamounts"));
    			headData.setStrCustomerbill(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "//Customerbill"));
    }
	
    /**
	 * 英文/菜品名称/属性换行
	 */
	public String newlineDishesname(String dishesname,int papertype, int ispackage, Language language){
		// Starts empty because the wrap loops append each line to it.
		String dishesName = "";
		// A null language falls through to the Chinese width rules. Any language code that does
		// not contain "zh" goes to the space-based wrap instead.
		if (language != null && !language.getLanguage().contains("zh")) {
			/**英文名称按空格换行，每行约18个字符**/
			dishesName = makelinefeed(dishesname);
		} else {
			/**中文名称 打印机纸张(80mm)**/
			if (papertype == 80) {
				/*** 以9为截取单位***/
				logger.info("名字长度"+dishesname.getBytes().length);
				// Line count comes from the byte length in the platform default charset, but cuts
				// are made in chars. With a 2-byte charset, 18 bytes is 9 Chinese chars, so a
				// 20-char name (40 bytes) gives linenum 2 and lines of 9, 9 and 2 chars.
				int linenum = dishesname.getBytes().length/18; //可换行数
				String dishesnamenew = dishesname;
				String otherstr = "";
				// Names of 18 bytes or fewer stay on one line. Longer ones get linenum cuts, each
				// followed by \r\n, and the remainder becomes the last line.
				if(dishesname.getBytes().length >18) {
					for (int m = 0; m <=linenum; m++) {
						if(m == linenum) {
							dishesName += dishesnamenew;
						}else {
							// Each cut takes 9 chars, so the remainder must still hold at least 9
							// chars at this point. Latin text or a 3-byte charset changes how many
							// chars 18 bytes stand for.
							otherstr = dishesnamenew.substring(0, 9);
							dishesnamenew = dishesnamenew.substring(9);
							dishesName += otherstr+"\r\n";
						}
					}
				}else{
					dishesName = dishesname;
				}
			} else if (papertype == 58) {
				/** 中文名称 打印机纸张(58mm)**/
				int linenum = dishesname.getBytes().length/18; //可换行数
				String dishesnamenew = dishesname;
				String otherstr = "";
				if(dishesname.getBytes().length >18) {
					for (int m = 0; m <=linenum; m++) {
						if(m == linenum) {
							dishesName += dishesnamenew;
						}else {
							otherstr = dishesnamenew.substring(0, 9);
							dishesnamenew = dishesnamenew.substring(9);
							dishesName += otherstr+"\r\n";
						}
					}
				}else{
					dishesName = dishesname;
				}
			} else {
				// Paper types other than 80 and 58 leave Chinese names unwrapped.
				dishesName = dishesname;
			}
		}
		return dishesName;
	}

	public String makelinefeed(String s){
		// Splitting is on single spaces, so a double space yields an empty word that still adds 1
		// to len. Every word, the last one too, is followed by a space, and lines break with \n,
		// not the \r\n used for Chinese names.
		String[] str = s.split(" ");
		StringBuffer buffer = new StringBuffer();
		int len = 0;//累计长度
		for (int i = 0; i < str.length; i++) {
			len += str[i].length();
			// len counts each word plus one for the space after it, and a word that pushes the
			// total past 18 opens a new line. "Fried rice with egg" gives 6, 11, 16, then 19 > 18,
			// so the result is "Fried rice with \negg ".
			if (len > 18) {
				buffer.append("\n" + str[i]+" ");
				// The new line already holds the moved word and its space, so the count restarts
				// from that word's length plus one.
				len = str[i].length() + 1;
			} else {
				buffer.append(str[i] + " ");
				len++;
			}
		}
		return buffer.toString();
	}

	public String makelinefeedend(String s) {
		String[] str = s.split(" ");
		StringBuffer buffer = new StringBuffer();
		String endbuffer =new String();
		int len = 0;//累计长度
		for (int i = 0; i < str.length; i++) {
			// This uses the same 18-char rule as makelinefeed, so both methods agree on where the
			// last line starts.
			len += str[i].length();
			if (len > 18) {
				buffer.append("\n" + str[i]+" ");
				len = str[i].length() + 1;
				// endbuffer restarts at each wrap, so the result holds only the words after the
				// last wrap. The word that opens that line is stored without a trailing space,
				// while the words after it each carry one.
				endbuffer = str[i];
			} else {
				buffer.append(str[i] + " ");
				len++;
				endbuffer = endbuffer + str[i] + " ";
			}
		}
		return endbuffer.toString();
	}

}
