package com.norsavan.impl;

import com.norsavan.dao.PracticeDao;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Language;
import com.norsavan.model.Practice;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PreCheckPrintService;

import java.io.UnsupportedEncodingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Wraps dish and package names onto several lines for printing, builds
 * practice name strings for pre-checkout output, and copies bill detail values
 * from a member record into a bill detail entry.
 */
@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {
	Logger logger = LoggerFactory.getLogger(PreCheckPrintServiceImpl.class);
	@Autowired
	private PracticeDao practiceDao;
	
	@Autowired
    private LanguageDicService languageDicService;
	
	@Override
	public String newlineDishesname(String dishesname,int papertype,int ispackage,Language language,int pdtype) {
		String dishesName="";
		// A null language falls through to the GBK byte-length branch.
		if(language!=null&&!language.getLanguage().contains("zh")){
			dishesName = makelinefeed(dishesname);
		}else{
			int gbkLen=0;
			try {
				// GBK counts a Chinese character as 2 bytes and ASCII as 1, so 18 bytes is a line
				// of about 9 Chinese characters. If the encoding call fails, gbkLen stays 0 and
				// the name is returned unchanged.
				gbkLen = dishesname.getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			logger.info("打印纸格式:"+papertype+";名字长度:"+gbkLen);
			// Each line before the last takes 9 characters. For example, 20 Chinese characters
			// give 40 bytes and linenum 2, so the lines hold 9, 9 and 2 characters.
			int linenum = gbkLen/18;
			String dishesnamenew = dishesname;
			String otherstr="";
				if(gbkLen>18){
				for (int m = 0; m <= linenum; m++) {
					if(m==linenum){
						dishesName+=dishesnamenew;
					}else{
						otherstr=dishesnamenew.substring(0, 9);
						dishesnamenew=dishesnamenew.substring(9);
						dishesName+=otherstr+"\r\n";
					}
				}
			}else if(pdtype==2&&(gbkLen==17||gbkLen==18)){
				otherstr=dishesnamenew.substring(0, 9);
				dishesnamenew=dishesnamenew.substring(9);
				dishesName+=otherstr+"\r\n"+dishesnamenew;
			}else{
				dishesName = dishesname;
			}
		}
		return dishesName;
	}
	
	@Override
	public String newlineDishesnameforpackage(String dishesname,int papertype,int ispackage,Language language,int size,int length) {
		String dishesName="";
		if(language!=null&&!language.getLanguage().contains("zh")){
			dishesName = makelinefeed(dishesname);
		}else{
			int gbkLen=0;
			try {
				gbkLen = dishesname.getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			logger.info("打印纸格式:"+papertype+";名字长度:"+gbkLen);
			// The line count is always based on 18 bytes. The wrap threshold uses size and each
			// chunk uses length.
			int linenum = gbkLen/18;
			String dishesnamenew = dishesname;
			String otherstr="";
			if(gbkLen>size){
					for (int m = 0; m <= linenum; m++) {
						if(m==linenum){
							dishesName+="    "+dishesnamenew;
						}else{
							// Only continuation lines are indented by four spaces.
							if(m==0){
								otherstr=dishesnamenew.substring(0,length);
							}else{
								otherstr="    "+dishesnamenew.substring(0,length);
							}
							dishesnamenew=dishesnamenew.substring(length);
							dishesName+=otherstr+"\r\n";
						}
					}
			}else{
				dishesName = dishesname;
			}
			
		}
		return dishesName;
	}
	
	/**
	 * @return 直接返回英文大于 18个字母进行换行;
	 * */
	public String makelinefeed(String s){;
		// Each word adds its letters plus 1 for the space. "Kung Pao Chicken Rice" reaches 21 at
		// "Rice", so the result is "Kung Pao Chicken \nRice ". Output always ends with a space.
		String[] str = s.split(" ");
		StringBuffer buffer = new StringBuffer();
		int len=0;
		for(int i=0;i<str.length;i++){
			len+=str[i].length();
			if(len>18){
				buffer.append("\n"+str[i]+" ");
				len = str[i].length()+1;
			}else{
				buffer.append(str[i]+" ");
				len=len+1;
			}
		}
		return buffer.toString();
	};
	
	/**
	 * @return 按18个字母换行后的最后一行;
	 * */
	public String makelinefeedend(String s){;
		String[] str = s.split(" ");
		StringBuffer buffer = new StringBuffer();
		String endbuffer="";
		int len=0;
		for(int i=0;i<str.length;i++){
			len+=str[i].length();
			if(len>18){
				buffer.append("\n"+str[i]+" ");
				len = str[i].length()+1;
				// After a wrap, the last line restarts as the bare word with no trailing space.
				// The example above returns "Rice".
				endbuffer=str[i];
			}else{
				buffer.append(str[i]+" ");
				len=len+1;
				endbuffer+=str[i]+" ";
			}
			
		}
		return endbuffer;
	};

	@Override
	public String getPraticenamesForPreOrCheckout(String pratices,Language language,String enlish) {
		// Every id must parse as an integer. Ids with no Practice are skipped. The label is added
		// only before the first name found.
		String[] practiceids = pratices.split(",");
		String praticename = "";
		for(String prc:practiceids){
			Practice practice = practiceDao.get(Integer.valueOf(prc));
			if(practice!=null){
				if("".equals(praticename)){
					praticename = praticename+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),enlish)+languageDicService.baseDataTranslate(language.getLanguageid(), "practice", Integer.valueOf(prc), practice.getPracticename()); 
				}else{
					praticename+=","+languageDicService.baseDataTranslate(language.getLanguageid(), "practice", Integer.valueOf(prc), practice.getPracticename());
				}
			}
		}
		return praticename;
	}

	String getpraticenamesforname(String practiceid) {
		String[] practiceids = practiceid.split(",");
		String praticenames = "";
		for(String prc:practiceids){
			Practice practice = practiceDao.get(Integer.valueOf(prc));
			if(practice!=null){
				if("".equals(praticenames)){
					praticenames += practice.getPracticename();
				}else{
					praticenames+=","+practice.getPracticename();
				}
			}
		}
		return praticenames;
	}
	
	void getBilldetaillist(int rcid,BilldetailedMember b,Billdetailedlist billdetailedlist,int ispackageflag,int menuid,int dnid,String sourcetable) {
		// 由BilldetailedMember填充账单明细
		billdetailedlist.setDishesid(b.getMealmarkid());
		billdetailedlist.setCount(b.getMembernum());
		billdetailedlist.setPackageflag(ispackageflag);
		billdetailedlist.setPrice(b.getPrice());
		billdetailedlist.setDiscount(b.getDiscount());
		billdetailedlist.setFreeflag(b.getFreeflag());
		billdetailedlist.setBackflag(0);
		billdetailedlist.setIsnoweighing(0);
		billdetailedlist.setCzcount(0.0);;
		billdetailedlist.setPackageitemid(null);
		billdetailedlist.setBilldetailedid(b.getBilldetailedid());
		billdetailedlist.setMenuid(menuid);
		billdetailedlist.setSpecialOffer(0);
		billdetailedlist.setDnid(dnid);
		billdetailedlist.setSourcetableno(sourcetable);
		billdetailedlist.setPricea(b.getPricea());
		billdetailedlist.setRcid(rcid);
		billdetailedlist.setRpjiajiaamount(0.0);
		billdetailedlist.setPracticeid("0");
		billdetailedlist.setPracticetype(0);
		billdetailedlist.setPracticeamount(0.0);
		billdetailedlist.setFullcutflag(b.getFullcutflag());
		// This overrides the 0 set earlier, so the member's special-offer value is what remains.
		billdetailedlist.setSpecialOffer(b.getSpecialoffer());
		billdetailedlist.setDandiscountflag(b.getDandiscountflag());
	}
	
}
