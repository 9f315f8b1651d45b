/*
 * Builds topping choices for a category and caps topping charges on bill lines. toppingGroupGet
 * translates topping names and groups the toppings by remark id under their RemarkType rows,
 * adding a built group for id 0. getTpreceivableamount updates bill toppings in place and reports
 * whether any reached the cap step.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.ToppingGroup;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.RemarkTypeDao;
import com.norsavan.dao.ToppingDao;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.RemarkType;
import com.norsavan.model.Topping;
import com.norsavan.service.CacheService;
import com.norsavan.service.IToppingService;
import com.norsavan.service.LanguageDicService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ToppingServiceImpl implements IToppingService {

    @Autowired
    private ToppingDao toppingDao;

    @Autowired
    private RemarkTypeDao remarkTypeDao;

    @Autowired
    private LanguageDicService languageDicService;

    @Autowired
    private CacheService cacheService;

    public List<ToppingGroup> toppingGroupGet(int rcid) {
        Map<String, Object> getTopMap = new HashMap<>();
        // Menu id is fixed at 0 here; only the category id and the cached new-dish flag vary the
        // query.
        getTopMap.put("menuId", 0);
        getTopMap.put("rcId", rcid);
        getTopMap.put("useNewDishFlag", this.cacheService.useNewDishFlag());
        List<Topping> toppings = toppingDao.getToppingByRcid(getTopMap);
        if (!Utils.isListNull(toppings)) {
            toppings.forEach(o -> o
                    .setTpname(this.languageDicService.baseDataTranslate("topping", o.getTpid(), o.getTpname())));
        }
        if (!Utils.isListNull(toppings)) {
            Map<Integer, List<Topping>> topGroups = toppings.stream().collect(Collectors.groupingBy(i -> i.getRemarkid()));
            // Groups follow the order and number of the RemarkType rows returned, so toppings
            // whose remark id matches no returned row are left out of the result.
            List<RemarkType> remarkTypes = remarkTypeDao.getByIds(new ArrayList<>(topGroups.keySet()));
            if (remarkTypes == null) {
                remarkTypes = new ArrayList<>();
            }
            // Toppings with remark id 0 get the group from getGroupBase, appended after the loaded
            // types.
            if (toppings.stream().filter(z -> z.getRemarkid() == 0).count() > 0) {
                RemarkType groupBase = getGroupBase();
                remarkTypes.add(groupBase);
            }
            List<ToppingGroup> toppingGroups = new ArrayList<>();
            remarkTypes.forEach(o -> {
                ToppingGroup toppingGroup = new ToppingGroup();
                toppingGroup.setGroupid(o.getRemarkid());
                toppingGroup.setSelectflag(o.getSelectflag());
                toppingGroup.setSelectcount(o.getSelectcount());
                toppingGroup.setBackcolor(StringUtils.isEmpty(o.getBackcolor()) ? "" : o.getBackcolor());
                toppingGroup.setOrder(o.getOrder());
                toppingGroup.setRemarktypename(o.getRemarktypename());
                toppingGroup.setToppings(topGroups.get(o.getRemarkid()));
                toppingGroups.add(toppingGroup);
            });
            return toppingGroups;
        }
        return new ArrayList<>();
    }

    /**
     * Group for remark id 0: select flag 2, a fixed colour, and a translated name that falls back
     * to the given default text.
     */
    RemarkType getGroupBase() {
        RemarkType remarkType = new RemarkType();
        remarkType.setRemarkid(0);
        remarkType.setSelectflag(2);
        remarkType.setBackcolor("#1fae92");
        remarkType.setRemarktypename(languageDicService.getMessageSourceName("unclassified", "未分类"));
        return remarkType;
    }

    @NotTransactional
    @Override
    public boolean getTpreceivableamount(List<BilldetailedTopping> billdetailedToppings) {
        boolean updateFlag = false;
        //计算理论商品价格
        for (BilldetailedTopping billdetailedTopping : billdetailedToppings) {
            // Each line first gets pricea times count, e.g. 3.5 × 2 = 7.0; the rules below may
            // then replace that amount.
            double receivablePrice = ComputeUtil.mul(billdetailedTopping.getPricea(), billdetailedTopping.getCount());
            billdetailedTopping.setTpreceivableamount(receivablePrice);

            //优惠券或不限最大加价时保持理论价格
            if (billdetailedTopping.getCouponflag() == 1 || billdetailedTopping.getMaxaddprice() == -1.0) {
                // Coupon lines and a max add price of -1 keep the full amount and leave updateFlag
                // unset.
                continue;
            }
            //最大加价为0时不收费
            if (billdetailedTopping.getMaxaddprice() == 0.0) {
                // A max add price of 0 zeroes the charge, but updateFlag stays unset.
                billdetailedTopping.setTpreceivableamount(0.0);
                continue;
            }
            //如果有最大加价
            if (billdetailedTopping.getTpreceivableamount() < 0.0 && Math.abs(billdetailedTopping.getTpreceivableamount()) > billdetailedTopping.getMaxaddprice()) {
                // Caps the magnitude at the max add price in both directions. With a max of 5, an
                // amount of 7 becomes 5 and -7 becomes -5, while 4 or -4 stays as it is.
                billdetailedTopping.setTpreceivableamount(-billdetailedTopping.getMaxaddprice());
            } else if (billdetailedTopping.getTpreceivableamount() > billdetailedTopping.getMaxaddprice()) {
                billdetailedTopping.setTpreceivableamount(billdetailedTopping.getMaxaddprice());
            }
            // Set for every line that reaches the cap check, whether or not its amount changed.
            updateFlag = true;
        }

        return updateFlag;
    }
}
