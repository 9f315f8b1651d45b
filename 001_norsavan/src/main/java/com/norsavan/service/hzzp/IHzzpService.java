/*
 * Declares three calls that exchange beans: orderItem takes a ZpOrderDishesBean and returns a
 * ResultBean, getCanOrderDishes takes nothing, and tableVerify turns a ZpTableValidateBean into a
 * ZpTableBean.
 */
package com.norsavan.service.hzzp;

import com.norsavan.bean.hzzp.ResultBean;
import com.norsavan.bean.hzzp.ZpCanOrderDishes;
import com.norsavan.bean.hzzp.ZpOrderDishesBean;
import com.norsavan.bean.hzzp.ZpTableBean;
import com.norsavan.bean.hzzp.ZpTableValidateBean;

public interface IHzzpService {

    ResultBean orderItem(ZpOrderDishesBean zpOrderDishesBean);

    ZpCanOrderDishes getCanOrderDishes();

    ZpTableBean tableVerify(ZpTableValidateBean zpTableValidateBean);
}
