package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.SaleReportBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.MemberprinterinfoDao;
import com.norsavan.dao.OgnbasestationprebilllocDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Memberprinterinfo;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.PrintService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;
	@Autowired
	private PrinterdeviceDao printerdeviceDao;
	@Autowired
	private BusinesslocDao businesslocDao;
	@Autowired
	private PrinterinfoDao printerinfoDao;
    @Autowired
    private OgnbasestationprebilllocDao ognbasestationprebilllocDao;
    @Autowired
    private MemberprinterinfoDao memberprinterinfoDao;

    private String setMemberPrinterinfo(Billlist billlist,Table table,Userinfo userinfo,Organizations organizations,String memberInfoStr,String otherConsumeStr,String preferentialStr,String memberInfoStr58,String otherConsumeStr58,String preferentialStr58,String computerip) throws JsonProcessingException {
        Printerinfo printerinfo = new Printerinfo();
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("pitguid", "1");
        map.put("pibguid", "17");
        map.put("pibguid58","57");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        List<Ognbasestationprebillloc> list = new ArrayList<>();
        // For the "dcb" caller, printers come from the list bound to this table number. For any
        // other value, each printer is looked up by its guid together with computerip.
        if (computerip != null && computerip.equals("dcb")) {
        	Map<String, Object> m = new HashMap<>();
        	m.put("tableno", table.getTableno());
        	m.put("pibguid", "17");
            m.put("pibguid58","57");
        	list = ognbasestationprebilllocDao.getByTableno(m);
		}
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
        	Printerdevice printerdevice = new Printerdevice();
        	if (computerip != null && computerip.equals("dcb")) {
				// A printer not bound to the table is skipped, even if its bill type matches.
				if (!list.stream().map(i -> {return i.getPdguid();}).collect(Collectors.toList()).contains(printerdevicetypebill.getPdguid())) {
					continue;
				}
				printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
				if (printerdevice == null) {
					continue;
				}
			}else {
				printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
				// Rows with localorremoteflag 0 are skipped on the computerip path only. The "dcb"
				// path does not check this flag.
				if(printerdevice == null || printerdevice.getLocalorremoteflag() == 0)continue;
			}
            printerinfo.setPdguid(printerdevice.getPdguid());
            // A null or empty bypdid becomes the all-zero GUID string, so the column is never
            // blank.
            printerinfo.setBypdguid(printerdevice.getBypdid()!=null&&!printerdevice.getBypdid().equals("")?printerdevice.getBypdid():"00000000-0000-0000-0000-000000000000");
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            // Each printer row gets its own task group.
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());

            HeadData headData = new HeadData();
            Businessloc businessloc = new Businessloc();
            businessloc = businesslocDao.get(table.getBlid());
            headData.setGuid(businessloc.getGuid());
            headData.setBlname(businessloc.getBlname());
            headData.setTableno(table.getTableno());
            headData.setTablename(table.getTablename());
            headData.setTime(sp.format(new Date()));
            headData.setMember(billlist.getMember());
            headData.setTaskname(printerdevicetypebill.getPitaliasname());
            headData.setPostagename(printerdevicetypebill.getPibaliasname());
            headData.setTargettableno("");
            headData.setTargettablename("");
            headData.setEpno(userinfo.getEpno());
            headData.setEpname(userinfo.getEpname());
            headData.setBillno(billlist.getBillno());
            headData.setMoneyepno("");
            headData.setMoneyepname("");
            headData.setUseepno(userinfo.getEpno());
            headData.setUseepname(userinfo.getEpname());
            // Only paper type 58 takes the narrow variants. Every other value uses the default
            // strings.
            if (printerdevice.getPapertype()==58) {
                headData.setMemberinfo(memberInfoStr58);
            headData.setOtherconsume(otherConsumeStr58);
            headData.setPreferential(preferentialStr58);
            }else {
            headData.setMemberinfo(memberInfoStr);
            headData.setOtherconsume(otherConsumeStr);
            headData.setPreferential(preferentialStr);
            }
            headData.setPayinfo("");
            headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());
            headData.setHoteltel(organizations.getOgntel()==null?"":organizations.getOgntel());
            headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());
            headData.setCloseshiftinfo("");
            headData.setPicdata(1);
            ObjectMapper mapper = new ObjectMapper();
            String headDataStr = mapper.writeValueAsString(headData);
            printerinfo.setHeaddata(headDataStr);

            printerinfo.setDishesdata("");

            printerinfoDao.insert(printerinfo);
        }
        // This runs after the loop and off the calling thread. printerinfo then holds the last
        // inserted printer row. If no printer matched, headdata is still null and no member record
        // is written.
        new Thread() {
            @Override
            public void run() {
                Memberprinterinfo m = new Memberprinterinfo();
                m.setBillid(billlist.getBillid());
                m.setCreatedate(new Date());
                m.setTaskgroup(UUID.randomUUID().toString());
                m.setMemberprinterinfoid(UUID.randomUUID().toString().replace("-", ""));
                getMemberprintinfos(m,printerinfo);
                if (m.getHeaddata() != null && !m.getHeaddata().equals("")) {
                    memberprinterinfoDao.insert(m);
                }
            }
        }.start();
        return null;
    }

    /**
     * Copies only these fields. pdguid, printercount, senderguid and createdate are not carried
     * over.
     */
    void getMemberprintinfos(Memberprinterinfo memberprinterinfo,Printerinfo printerinfo) {
        memberprinterinfo.setBypdguid(printerinfo.getBypdguid());
        memberprinterinfo.setCuttype(printerinfo.getCuttype());
        memberprinterinfo.setDishesdata(printerinfo.getDishesdata());
        memberprinterinfo.setHeaddata(printerinfo.getHeaddata());
        memberprinterinfo.setInfogroupname(printerinfo.getInfogroupname());
        memberprinterinfo.setPibguid(printerinfo.getPibguid());
        memberprinterinfo.setPitguid(printerinfo.getPitguid());
        memberprinterinfo.setStatus(printerinfo.getStatus());
    }

    @Override
    public List<DishesData> dishesReportPrint(List<SaleReportBean> resultList, int paperType) {
		List<DishesData> dishesDatas=new ArrayList<>();
		DishesData dishesData=new DishesData();
		int pageSize=41;
		int row1=19;
		int row2=7;
		int row3=6;
		int row4=9;
		// row34 spans the unit and amount columns, because subtotal rows have no unit. The default
		// is 6 + 9 = 15, and for 58 paper 6 + 7 = 13.
		int row34=15;
		int maxLength=9;
		if(paperType==58){
			//32个字符
			pageSize=32;
			row1=12;
			row2=7;
			row3=6;
			row4=7;
			row34=13;
			maxLength=6;
		}
		// Prints counts without trailing zeros: 2.0 gives "2" and 1.50 gives "1.5".
		DecimalFormat decimalFormat =new DecimalFormat("###################.###########");
		double totalCount=0;
		double totalPrice=0;
		double categoryCount=0;
		double categoryPrice=0;
		String f_rcname="";
		
		double categoryCount1=0;
		double categoryPrice1=0;
		String rcname="";
		
		String dishesDataStr="";
		String dishesName="";
		String blankStr="";
		// The name is left-aligned with padding after it. The other columns are right-aligned with
		// padding before them.
		blankStr=ComputeUtil.getBlank("菜品名称",row1);
		dishesDataStr+="菜品名称";
		dishesDataStr+=blankStr;
		blankStr=ComputeUtil.getBlank("数量",row2);
		dishesDataStr+=blankStr;
		dishesDataStr+="数量";
		blankStr=ComputeUtil.getBlank("单位",row3);
		dishesDataStr+=blankStr;
		dishesDataStr+="单位";
		blankStr=ComputeUtil.getBlank("金额",row4);
		dishesDataStr+=blankStr;
		dishesDataStr+="金额";
		dishesDataStr+="\r\n";
		// The rule is as wide as one line: 41 dashes by default, 32 on 58 paper.
		for(int i=0;i<pageSize;i++){
			dishesDataStr+="-";
		}
		dishesDataStr+="\r\n";
		for(SaleReportBean saleReportBean:resultList){
			// An empty rcname means no row has been read yet. The subtotal for the previous group
			// is printed before the first row of the next one.
			if(!rcname.equals("")&&!rcname.equals(saleReportBean.getRcname())){
				// Labels longer than maxLength are cut, which can drop the colon or part of the
				// suffix.
				dishesName=(rcname+"小计"+":").length()>maxLength?(rcname+"小计"+":").substring(0,maxLength):(rcname+"小计"+":");
				blankStr=ComputeUtil.getBlank(dishesName,row1);
				dishesDataStr+=dishesName;
				dishesDataStr+=blankStr;
				blankStr=ComputeUtil.getBlank(decimalFormat.format(categoryCount1),row2);
				dishesDataStr+=blankStr;
				dishesDataStr+=decimalFormat.format(categoryCount1);
				blankStr=ComputeUtil.getBlank(String.format("%.2f",categoryPrice1),row34);
				dishesDataStr+=blankStr;
				dishesDataStr+=String.format("%.2f",categoryPrice1);
				dishesDataStr+="\r\n";
				categoryCount1=0;
				categoryPrice1=0;
			}
			// Checked after the subtotal, so a child group's subtotal always comes before its
			// parent's total.
			if(!f_rcname.equals("")&&!f_rcname.equals(saleReportBean.getFatherrcname())){
				dishesName=(f_rcname+"合计"+":").length()>maxLength?(f_rcname+"合计"+":").substring(0,maxLength):(f_rcname+"合计"+":");
				blankStr=ComputeUtil.getBlank(dishesName,row1);
				dishesDataStr+=dishesName;
				dishesDataStr+=blankStr;
				blankStr=ComputeUtil.getBlank(decimalFormat.format(categoryCount),row2);
				dishesDataStr+=blankStr;
				dishesDataStr+=decimalFormat.format(categoryCount);
				blankStr=ComputeUtil.getBlank(String.format("%.2f",categoryPrice),row34);
				dishesDataStr+=blankStr;
				dishesDataStr+=String.format("%.2f",categoryPrice);
				dishesDataStr+="\r\n";
				dishesDataStr+="\r\n";
				categoryCount=0;
				categoryPrice=0;
			}
			// Group names and sums are updated only after the boundary checks, so the current row
			// counts toward its new group.
			f_rcname=saleReportBean.getFatherrcname();
			categoryCount+=saleReportBean.getCount();
			categoryPrice+=saleReportBean.getPrice();
			rcname=saleReportBean.getRcname();
			categoryCount1+=saleReportBean.getCount();
			categoryPrice1+=saleReportBean.getPrice();
			totalCount+=saleReportBean.getCount();
			totalPrice+=saleReportBean.getPrice();
			// The unweighed marker is removed before truncation, so it does not use up name width.
			dishesName=saleReportBean.getDishesname().replace("(未称重)", "").trim();
			dishesName=dishesName.length()>maxLength?dishesName.substring(0,maxLength):dishesName;
			blankStr=ComputeUtil.getBlank(dishesName,row1);
			dishesDataStr+=dishesName;
			dishesDataStr+=blankStr;
			blankStr=ComputeUtil.getBlank(decimalFormat.format(saleReportBean.getCount()),row2);
			dishesDataStr+=blankStr;
			dishesDataStr+=decimalFormat.format(saleReportBean.getCount());
			blankStr=ComputeUtil.getBlank(saleReportBean.getDnname(),row3);
			dishesDataStr+=blankStr;
			dishesDataStr+=saleReportBean.getDnname();
			blankStr=ComputeUtil.getBlank(String.format("%.2f",saleReportBean.getPrice()),row4);
			dishesDataStr+=blankStr;
			dishesDataStr+=String.format("%.2f",saleReportBean.getPrice());
			dishesDataStr+="\r\n";
		}
		// The last subtotal and total are flushed here. With an empty resultList, they still print
		// with an empty name and zero sums, for example "小计:" and 0.00.
		dishesName=(rcname+"小计"+":").length()>maxLength?(rcname+"小计"+":").substring(0,maxLength):(rcname+"小计"+":");
		blankStr=ComputeUtil.getBlank(dishesName,row1);
		dishesDataStr+=dishesName;
		dishesDataStr+=blankStr;
		blankStr=ComputeUtil.getBlank(decimalFormat.format(categoryCount1),row2);
		dishesDataStr+=blankStr;
		dishesDataStr+=decimalFormat.format(categoryCount1);
		blankStr=ComputeUtil.getBlank(String.format("%.2f",categoryPrice1),row34);
		dishesDataStr+=blankStr;
		dishesDataStr+=String.format("%.2f",categoryPrice1);
		dishesDataStr+="\r\n";
		categoryCount1=0;
		categoryPrice1=0;

		dishesName=(f_rcname+"合计"+":").length()>maxLength?(f_rcname+"合计"+":").substring(0,maxLength):(f_rcname+"合计"+":");
		blankStr=ComputeUtil.getBlank(dishesName,row1);
		dishesDataStr+=dishesName;
		dishesDataStr+=blankStr;
		blankStr=ComputeUtil.getBlank(decimalFormat.format(categoryCount),row2);
		dishesDataStr+=blankStr;
		dishesDataStr+=decimalFormat.format(categoryCount);
		blankStr=ComputeUtil.getBlank(String.format("%.2f",categoryPrice),row34);
		dishesDataStr+=blankStr;
		dishesDataStr+=String.format("%.2f",categoryPrice);
		dishesDataStr+="\r\n";
		dishesDataStr+="\r\n";

		// The grand total line has no trailing line break, unlike the group lines.
		dishesName="总计:";
		blankStr=ComputeUtil.getBlank(dishesName,row1);
		dishesDataStr+=dishesName;
		dishesDataStr+=blankStr;
		blankStr=ComputeUtil.getBlank(decimalFormat.format(totalCount),row2);
		dishesDataStr+=blankStr;
		dishesDataStr+=decimalFormat.format(totalCount);
		blankStr=ComputeUtil.getBlank(String.format("%.2f",totalPrice),row34);
		dishesDataStr+=blankStr;
		dishesDataStr+=String.format("%.2f",totalPrice);
		
		dishesData.setRemark(dishesDataStr);
		dishesDatas.add(dishesData);
		return dishesDatas;
	}


}
