package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.model.BillUpload;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Configure;
import com.norsavan.model.Merchantsorgstatus;
import com.norsavan.service.DataToCloudService;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class DataToCloudServiceImpl implements DataToCloudService {

    @Autowired
    private ReportcategoryDao reportcategoryDao;

    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;

    @Autowired
    private ApplicationContext applicationContext;

    public JSONObject createOrderitem(Billdetailed d, int ognid, int tableid, Configure configure) {
        JSONObject rules = new JSONObject();
        rules.put("oiid", d.getBilldetailedid());//商品项目主键id
        rules.put("itemstatus", 2);//2出餐
        rules.put("oitype", 1);//1:菜品3.套餐主项组4.套餐子项
        // A package main item takes precedence over a non-empty packageitemid.
        if (d.getPackageflag() == 1) {
            rules.put("oitype", 3);    //3.套餐主项组
        } else if (!StringUtils.isEmpty(d.getPackageitemid())) {
            rules.put("oitype", 4); //4.套餐子项
        }
        rules.put("bgift", d.getFreeflag()); //是否赠送(1:赠送0:不赠送)
        rules.put("oimemo", "");//商品项目备注
        rules.put("price", d.getPricea());//商品项目单价
        // When isnoweighing is 1, czcount is used in place of count. oitotal below follows the
        // same rule.
        rules.put("amount", d.getIsnoweighing() == 1?d.getCzcount():d.getCount()); //商品项目数量
        //如果d.getPackageitemid() 为空则为非套餐子项,需要将做法金额计算在oitotal
        if(StringUtils.isEmpty(d.getPackageitemid())){
            // Only items that are not package sub-items add the practice surcharge. It is
            // multiplied by count when practicetype is 0, otherwise by czcount. For example, price
            // 10, count 2, practiceamount 1, type 0 gives 10*2+1*2 = 22.
            rules.put("oitotal", (d.getPricea() * (d.getIsnoweighing() == 1?d.getCzcount():d.getCount())
                    + ("0".equals(d.getPracticeid()) ? 0 : d.getPracticeamount() * (d.getPracticetype() == 0 ? d.getCount() : d.getCzcount()))));//商品项目总价
        }else {
            rules.put("oitotal", d.getPricea() * (d.getIsnoweighing() == 1?d.getCzcount():d.getCount()));//商品项目总价
        }
        if (d.getFreeflag() == 1) {
            rules.put("oicost", 0);//商品项目成本
        } else {
            rules.put("oicost", d.getRealprice());//商品项目成本
        }
        // These fields carry the text "null", not JSON null.
        rules.put("delivertime", "null"); //派送时间
        rules.put("did", d.getDishesid());
        rules.put("duid", d.getDnid());
        if (d.getCdid() != -1) {
            rules.put("dmid", d.getCdid());
        } else {
            // When the row has no cdid (-1), it is looked up. A null or 0 result is sent as
            // "null".
            Integer dmid = reportcategoryDao.getCdidForLogiscticsOrder(ognid, tableid, d.getRcid());           //查询分餐点,门面无分餐点，dmid传null
            if (dmid == null || dmid == 0) {
                rules.put("dmid", "null");//dmid 分餐点ID（--无分餐点--,传null）
            } else {
                rules.put("dmid", dmid);
            }
        }
        //做法 dpid 取逗号分隔的做法id中最小的那个
        if (configure.getLogisticspractice() != null && "1".equals(configure.getLogisticspractice())) {
            if ("0".equals(d.getPracticeid())) {
                rules.put("dpid", -1);  //做法
            } else {
                String minid = getminid(d.getPracticeid());
                rules.put("dpid", Integer.parseInt(minid));  //做法
            }
        }

        rules.put("oid", d.getBillid());//商品项目订单id
        rules.put("sid", ognid);
        rules.put("costmoney", "null");//具体成本物料金额数组
        rules.put("assistduid", "null");//辅助餐行标识(套餐主项分配辅助辅助给子项)
        rules.put("assistamount", "null");//辅助扣减数量
        return rules;
    }

    /**
     * Returns an empty array when the item has no toppings.
     */
    private JSONArray createTopping(Billdetailed d, int ognid, int tableid) {
        //查询是否有加小料信息
        JSONArray array = new JSONArray();
        JSONObject topping = null;
        List<Billdetailedtps> list = billdetailedToppingDao.getTpsByItem(d.getBilldetailedid());
        for (Billdetailedtps billdetailedtp : list) {
            // Toppings whose ismaterial is 0 are left out of the upload.
            if (billdetailedtp.getIsmaterial() == 0) continue;
            topping = new JSONObject();
            topping.put("oiid", billdetailedtp.getBilldetailedtpid());//商品项目主键id
            topping.put("itemstatus", 2);//2出餐
            topping.put("oitype", 1);//1:菜品
            topping.put("bgift", billdetailedtp.getBenefitflag() == 1 ? 1 : 0); //是否赠送(1:赠送0:不赠送)
            topping.put("oimemo", "");//商品项目备注
            topping.put("price", billdetailedtp.getTppricea());//商品项目单价
            topping.put("amount", billdetailedtp.getCount()); //商品项目数量
            topping.put("oitotal", billdetailedtp.getTpreceivableamount());//商品项目总价
            if (billdetailedtp.getBenefitflag() == 1) {
                topping.put("oicost", 0);//商品项目成本
            } else {
                topping.put("oicost", billdetailedtp.getRealprice());//商品项目成本
            }
            topping.put("delivertime", "null");
            topping.put("did", "tp_" + billdetailedtp.getTpid());
            topping.put("duid", -3);
            // A topping takes the dmid of its parent item, repeating the lookup once per topping.
            if (d.getCdid() != -1) {
                topping.put("dmid", d.getCdid());
            } else {
                Integer dmid = reportcategoryDao.getCdidForLogiscticsOrder(ognid, tableid, d.getRcid());           //查询分餐点,门面无分餐点，dmid传null
                if (dmid == null || dmid == 0) {
                    topping.put("dmid", "null");//dmid 分餐点ID
                } else {
                    topping.put("dmid", dmid);
                }
            }
            topping.put("dpid", -1);
            topping.put("oid", d.getBillid());//商品项目订单id
            topping.put("sid", ognid);
            topping.put("costmoney", "null");
            topping.put("assistduid", "null");//辅助餐行标识(套餐主项分配辅助辅助给子项)
            topping.put("assistamount", "null");//辅助扣减数量
            array.add(topping);
        }
        return array;

    }

    /**
     * Returns the numerically smallest id, so "12,3,7" gives "3", not the string-smallest "12".
     * Every entry must parse as an integer, or Integer.valueOf throws NumberFormatException.
     */
    String getminid(String pid) {
        String ret = "";
        String[] prs = pid.split(",");
        for (String p : prs) {
            if ("".equals(ret)) {
                ret = p;
            } else {
                if (Integer.valueOf(p) < Integer.valueOf(ret)) {
                    ret = p;
                }
            }
        }
        return ret;
    }

    //同一时间只允许一个上传执行
    private static final Object upObj = new Object();

    @NotTransactional
    public Map<String, Object> dataToCloud(String uuid, int commitType, Merchantsorgstatus merchantsorgstatus, String webAdd, String gatewayUrl,Collection<BillUpload> uploadBills){
        Map<String, Object>  result;
        // The lock is static, so only one upload runs at a time across every caller in this JVM. A
        // second upload waits until the first returns.
        synchronized(upObj)
        {
            // Fetch this bean from the Spring context rather than calling this.dataToCloudF, so
            // the call goes through the Spring proxy and its annotations apply. A self-call would
            // skip the proxy.
            result = applicationContext.getBean("dataToCloudServiceImpl", DataToCloudService.class).dataToCloudF(uuid, commitType,  merchantsorgstatus, webAdd, gatewayUrl,uploadBills);
        }
        return result;
    }
}
