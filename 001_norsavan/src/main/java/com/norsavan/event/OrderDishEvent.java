/*
 * Carries the state of one dish-ordering action to Spring event listeners. The event wraps a
 * single OrderDishParams holder that bundles the incoming request, the table, the bill and its
 * detail lines, separate Pms and Eco copies of the detail data, topping rows, user info and mode
 * flags. The holder is filled only through setters and is read through getParams. The event keeps
 * references and copies nothing, so every listener sees, and can change, the same objects.
 */
package com.norsavan.event;

import com.norsavan.bean.OrderDishesReq;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;

import java.util.List;

import org.springframework.context.ApplicationEvent;

public class OrderDishEvent extends ApplicationEvent {

    private OrderDishParams params;

    /**
     * The source goes to ApplicationEvent, which rejects a null source with
     * IllegalArgumentException; params is not checked, so getParams can return null.
     */
    public OrderDishEvent(Object source, OrderDishParams params) {
        super(source);
        this.params = params;
    }

    public OrderDishParams getParams() {
        return params;
    }

    /**
     * Swaps the holder after construction; anything reading the event afterwards sees the new
     * holder rather than the one passed to the constructor.
     */
    public void setParams(OrderDishParams params) {
        this.params = params;
    }

    /**
     * Mutable holder with only a no-argument constructor: every object field starts null and each
     * boolean flag starts false until its setter is called.
     */
    public static class OrderDishParams{

        private OrderDishesReq orderDishesReq;

        private Table table;

        private Billlist billlist;

        /**
         * Stored as given, so adding to or removing from this list after publishing is visible to
         * every listener holding the same params.
         */
        private List<Billdetailedlist> billdetailedlistLists;

        /**
         * pms订单数据
         */
        private Billlist billlistPms;


        private List<Billdetailedlist> billdetailedlistListsPms;

        //eco订单数据
        private List<Billdetailedlist> billdetailedlistListsEco;

        //加料信息
        private List<BilldetailedTopping> billdetailedTopping;

        /**
         * Exposed through getIsNewOrder and setIsNewOrder, so JavaBeans introspection names this
         * property isNewOrder, while the wx flag is exposed through isWxOrder and setWxOrder and
         * appears as wxOrder.
         */
        private boolean isNewOrder;

        //封装回去给主表的用户信息
        private Userinfo userinfoPms;

        /**
         * 是否是快餐模式的判断
         */
        private boolean isFastfood;

        //是否是微信或者闪惠
        private boolean isWxOrder;

        public boolean isWxOrder() {
            return isWxOrder;
        }

        public void setWxOrder(boolean wxOrder) {
            isWxOrder = wxOrder;
        }

        public List<BilldetailedTopping> getBilldetailedTopping() {
            return billdetailedTopping;
        }

        public void setBilldetailedTopping(List<BilldetailedTopping> billdetailedTopping) {
            this.billdetailedTopping = billdetailedTopping;
        }

        public List<Billdetailedlist> getBilldetailedlistListsEco() {
            return billdetailedlistListsEco;
        }

        public void setBilldetailedlistListsEco(List<Billdetailedlist> billdetailedlistListsEco) {
            this.billdetailedlistListsEco = billdetailedlistListsEco;
        }

        public Userinfo getUserinfoPms() {
            return userinfoPms;
        }

        public void setUserinfoPms(Userinfo userinfoPms) {
            this.userinfoPms = userinfoPms;
        }

        public Billlist getBilllist() {
            return billlist;
        }

        public void setBilllist(Billlist billlist) {
            this.billlist = billlist;
        }

        public List<Billdetailedlist> getBilldetailedlistLists() {
            return billdetailedlistLists;
        }

        public void setBilldetailedlistLists(List<Billdetailedlist> billdetailedlistLists) {
            this.billdetailedlistLists = billdetailedlistLists;
        }

        public Table getTable() {
            return table;
        }

        public void setTable(Table table) {
            this.table = table;
        }

        public OrderDishesReq getOrderDishesReq() {
            return orderDishesReq;
        }

        public void setOrderDishesReq(OrderDishesReq orderDishesReq) {
            this.orderDishesReq = orderDishesReq;
        }

        public void setIsNewOrder(boolean isNewOrder) {
            this.isNewOrder = isNewOrder;
        }

        public boolean getIsNewOrder() {
            return isNewOrder;
        }

        public boolean getIsFastfood() {
            return isFastfood;
        }

        public void setIsFastfood(boolean isFastfood) {
            this.isFastfood = isFastfood;
        }

        public Billlist getBilllistPms() {
            return billlistPms;
        }

        public void setBilllistPms(Billlist billlistPms) {
            this.billlistPms = billlistPms;
        }

        public List<Billdetailedlist> getBilldetailedlistListsPms() {
            return billdetailedlistListsPms;
        }

        public void setBilldetailedlistListsPms(List<Billdetailedlist> billdetailedlistListsPms) {
            this.billdetailedlistListsPms = billdetailedlistListsPms;
        }
    }
}
