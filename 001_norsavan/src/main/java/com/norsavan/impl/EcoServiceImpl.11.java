/*
 * Resolves takeout bill detail lines against a dish catalog list: a line is matched first by dish
 * number or else by name, and the first matching catalog entry's price, commission, cost, duration
 * and option fields are copied onto it. Both matchers count the line's child items in the full
 * detail list, and a line with children only matches catalog entries whose packflag is 1. The
 * noorname field then records how the line was matched. Separate helpers build an open-table
 * request from a bill and print a delivery slip for a bill.
 */
package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.OrderDishesBean;
import com.norsavan.bean.TakeOutFoodBillPrintReq;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.PrePrintinfoDao;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.service.BillPrintService;
import com.norsavan.service.EcoService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class EcoServiceImpl implements EcoService, ApplicationContextAware {
    @Autowired
    private PrePrintinfoDao prePrintinfoDao;

	@Resource(name = "billPrintServiceImpl")
	private BillPrintService billPrintService;

    /**
     * Prints at most once per bill per server: the key pairs the server IP from PathUtil with the
     * bill id, and printing is skipped whenever the DAO returns a record for that key.
     */
    private void createDeliveryPrint(Takeoutfoodbill takeoutfoodbill) throws JsonProcessingException {
        Map<String, Object> getPrePrintMap = new HashMap<>();
        getPrePrintMap.put("serverIp", PathUtil.getOmpApiServerIp());
        getPrePrintMap.put("billId", takeoutfoodbill.getBillid());
        if (prePrintinfoDao.getByServerIpAndBillId(getPrePrintMap) == null) {
            TakeOutFoodBillPrintReq takeOutFoodBillPrintReq = new TakeOutFoodBillPrintReq();
            takeOutFoodBillPrintReq.setOrderid(takeoutfoodbill.getOrderid());
            takeOutFoodBillPrintReq.setComputerip("dcb");
            takeOutFoodBillPrintReq.setType(2);
            billPrintService.takeOutFoodBillDeliveryPrint(takeOutFoodBillPrintReq);
        }
    }

	/**
	 * 获取开台请求对象
	 */
	private OpenTableReq getOpenTableReq(Takeoutfoodbill takeoutfoodbill) {
		OpenTableReq openTableReq = new OpenTableReq();
		openTableReq.setEpno("-999");
		openTableReq.setMember(Integer.valueOf(takeoutfoodbill.getDinners_number()));
		openTableReq.setTableno("000");
		openTableReq.setTables(0);
		openTableReq.setUserepno("-999");
		// A null or empty comment becomes "", so the request message is never null.
		openTableReq.setMessage(StringUtils.isEmpty(takeoutfoodbill.getComment()) ? "" : takeoutfoodbill.getComment());
		// The bill's delivery pay is sent as the packing amount.
		openTableReq.setPacking(Double.valueOf(takeoutfoodbill.getDeliverypay()));
		openTableReq.setDayIndex(takeoutfoodbill.getDayIndex());
		return openTableReq;
	}

	/**
	 * 校验菜品编号
	 */
	public boolean validateDishesno(StringBuffer canhefeino, Takeoutfoodbilldetailed takeoutfoodbilldetailed, List<OrderDishesBean> orderDishesBeans, List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList) {
		boolean flag =false;
		// A null or empty catalog returns false before the detail list or the buffer is touched.
		if(Utils.isListNull(orderDishesBeans)){
			return flag;
		}
		long itemCount = takeoutfoodbilldetailedList.stream().filter(t -> takeoutfoodbilldetailed.getTofbdid().equals(t.getPackageitemid())).count();
		for(OrderDishesBean orderDishesBean : orderDishesBeans){
			// This runs before the match test, but the loop stops at the first match, so entries
			// after it are never appended; calling again with the same buffer appends the numbers
			// again.
			if("\u9910\u76d2\u8d39".equals(orderDishesBean.getDishesname())){
				canhefeino.append(orderDishesBean.getDishesno());
			}
			//单品直接匹配；带子项的套餐只匹配套餐菜品
			if((itemCount>0 && orderDishesBean.getPackflag()== 1)
					||(itemCount == 0)){
				// A catalog entry with a null dish number throws NullPointerException here.
				if(orderDishesBean.getDishesno().equals(takeoutfoodbilldetailed.getDishsno())){
					takeoutfoodbilldetailed.setDnId(orderDishesBean.getDnid());
					takeoutfoodbilldetailed.setDishesid(orderDishesBean.getDishesid());
					takeoutfoodbilldetailed.setPricea(orderDishesBean.getPrice());
					takeoutfoodbilldetailed.setOrderPrice(orderDishesBean.getOrdercommission());
					takeoutfoodbilldetailed.setDeliveryPrice(orderDishesBean.getDeliverycommission());
					takeoutfoodbilldetailed.setTakeawayPrice(orderDishesBean.getTakeawaycommission());
					takeoutfoodbilldetailed.setChefPrice(orderDishesBean.getCookcommission());
					takeoutfoodbilldetailed.setRatedcost(orderDishesBean.getRatedcost());
					takeoutfoodbilldetailed.setLengthtime(orderDishesBean.getLengthtime());
					takeoutfoodbilldetailed.setRcid(orderDishesBean.getRcid());
					takeoutfoodbilldetailed.setPracticeid(orderDishesBean.getPracticeid());
					takeoutfoodbilldetailed.setPracticeAmount(orderDishesBean.getPracticeprice());
					takeoutfoodbilldetailed.setServiceFlag(orderDishesBean.getIsnoproportionservice());
					takeoutfoodbilldetailed.setLowestFlag(orderDishesBean.getIsnominimum());
					takeoutfoodbilldetailed.setPackflag(orderDishesBean.getPackflag());
					//1:菜品编号
					takeoutfoodbilldetailed.setNoorname(1);
					flag = true;
					// The first matching catalog entry wins; later entries with the same number
					// are ignored.
					break;
				}
			}
		}
		return  flag;
	}

	/**
	 * 校验菜品名称
	 */
	public boolean validateDishesname(Takeoutfoodbilldetailed takeoutfoodbilldetailed, List<OrderDishesBean> orderDishesBeans, List<Takeoutfoodbilldetailed> takeoutfoodbilldetailedList) {
		boolean flag =false;
		long itemCount = takeoutfoodbilldetailedList.stream().filter(t -> takeoutfoodbilldetailed.getTofbdid().equals(t.getPackageitemid())).count();
		for(OrderDishesBean orderDishesBean : orderDishesBeans){
			//单品直接匹配；带子项的套餐只匹配套餐菜品
			if((itemCount>0 && orderDishesBean.getPackflag()==1)
					||(itemCount==0)){
				// Both names are trimmed, so surrounding spaces are ignored, while case and inner
				// spaces must match exactly; a null name on either side throws
				// NullPointerException.
				if(takeoutfoodbilldetailed.getItemname().trim().equals(orderDishesBean.getDishesname().trim())){
					takeoutfoodbilldetailed.setDishsno(orderDishesBean.getDishesno());
					takeoutfoodbilldetailed.setDishesid(orderDishesBean.getDishesid());
					takeoutfoodbilldetailed.setDnId(orderDishesBean.getDnid());
					takeoutfoodbilldetailed.setPricea(orderDishesBean.getPrice());
					takeoutfoodbilldetailed.setOrderPrice(orderDishesBean.getOrdercommission());
					takeoutfoodbilldetailed.setDeliveryPrice(orderDishesBean.getDeliverycommission());
					takeoutfoodbilldetailed.setTakeawayPrice(orderDishesBean.getTakeawaycommission());
					takeoutfoodbilldetailed.setChefPrice(orderDishesBean.getCookcommission());
					takeoutfoodbilldetailed.setRatedcost(orderDishesBean.getRatedcost());
					takeoutfoodbilldetailed.setLengthtime(orderDishesBean.getLengthtime());
					takeoutfoodbilldetailed.setRcid(orderDishesBean.getRcid());
					takeoutfoodbilldetailed.setPracticeid(orderDishesBean.getPracticeid());
					takeoutfoodbilldetailed.setPracticeAmount(orderDishesBean.getPracticeprice());
					takeoutfoodbilldetailed.setServiceFlag(orderDishesBean.getIsnoproportionservice());
					takeoutfoodbilldetailed.setLowestFlag(orderDishesBean.getIsnominimum());
					takeoutfoodbilldetailed.setPackflag(orderDishesBean.getPackflag());
					//2:菜品名称
					takeoutfoodbilldetailed.setNoorname(2);
					flag = true;
					break;
				}
			}
		}
		return  flag;
	}

}
