/*
 * Mirrors POS order actions (lock, order, return, cancel, checkout, reverse, transfer, pre-bill,
 * free dish) to EcoService, each on an async executor. Each handler first checks the
 * organization's online/offline sync flag, read uncached on every event. Ordering and checkout
 * also require a table number that is not blank and not "0000". Each action goes to handleRetry
 * with a label, the event and a lambda that makes the EcoService call.
 */
package com.norsavan.listener;

import com.norsavan.event.BillPreEvent;
import com.norsavan.event.DishFreeEvent;
import com.norsavan.event.InvalidOrderEvent;
import com.norsavan.event.LockOrderEvent;
import com.norsavan.event.OrderDishEvent;
import com.norsavan.event.PosBackDishesEvent;
import com.norsavan.event.PosBillReverseEvent;
import com.norsavan.event.PosCheckOutEvent;
import com.norsavan.event.TurnFoodEvent;
import com.norsavan.model.Organizations;
import com.norsavan.service.CacheService;
import com.norsavan.service.EcoService;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class PosOrderListener extends BaseListener {
	private static final Logger log = Logger.getLogger(PosOrderListener.class);
	@Autowired
	private EcoService ecoService;
	@Autowired
	private CacheService cacheService;
	
	/**
	 * True for every source except 2 and 3. A null source throws when it is unboxed.
	 */
	private boolean isSyncEco(final Integer source) {
		return source != 2 && source != 3;
	}
	
	/**
	 * A WeChat order always counts as synced, whatever its source. Otherwise the rule is the same
	 * as the one-argument version.
	 */
	private boolean isSyncEco(final Integer source, boolean wxOrder) {
		if (wxOrder) {
			//微信渠道不判断云POS
			return true;
		}
		return source != 2 && source != 3;
	}

	/**
	 * Reads the organization without the cache, so a changed flag takes effect on the next event.
	 * No organization means false, and only the value 1 enables sync.
	 */
	private boolean isOnlineofflinesync() {
		Organizations noCacheOrganizations = cacheService.getNoCacheOrganizations();
		if (null == noCacheOrganizations) {
			return false;
		}
		if (noCacheOrganizations.getOnlineofflinesync() == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false for a blank table number or "0000" and true for any other. Ordering and
	 * checkout are skipped when this is false.
	 */
	private boolean isFastFood(String tableNo) {
		if (StringUtils.isBlank(tableNo) || "0000".equals(tableNo)) {
			return false;
		}
		return true;
	}
	
	@Async("asyncTask")
	@EventListener
	public void listenLockOrder(LockOrderEvent event){
		handleRetry("Pos锁单/释放锁单", event, e -> ecoService.lockOrder(event.getBilllist(), event.isFlag()));
	}
	
	@Async("asyncTask")
	@EventListener
	public void listenCreateOrder(OrderDishEvent event){
		if (!isOnlineofflinesync() || !isFastFood(event.getParams().getTable().getTableno())) {
			return;
		}
		
		// Sources other than 2 and 3, and all WeChat orders, sync directly. A new non-WeChat order
		// uses the eco detail list and flag 1, and a WeChat order always goes to the append path.
		// Non-WeChat sources 2 and 3 go through shopConfirm with "newOrder" or "appendOrder".
		if (isSyncEco(event.getParams().getBilllist().getSource(), event.getParams().isWxOrder())) {
			if (event.getParams().getIsNewOrder() && !event.getParams().isWxOrder()) {
				handleRetry("POS下单", event, e -> ecoService.syncNewOrder(event.getParams().getBilllist(),
						event.getParams().getBilldetailedlistListsEco(), event.getParams().getTable(), 1));
			} else {
				handleRetry("POS加菜", event, e -> ecoService.syncAppendOrder(event.getParams().getBilllist(),
						event.getParams().getBilldetailedlistLists(), event.getParams().getTable()));
			}
		} else {
			if (event.getParams().getIsNewOrder()) {
				handleRetry("eco下单", event, e -> ecoService.shopConfirm("newOrder", event.getParams().getOrderDishesReq(),
						event.getParams().getBilllist(), event.getParams().getBilldetailedlistLists()));
			} else {
				handleRetry("eco加菜", event, e -> ecoService.shopConfirm("appendOrder", event.getParams().getOrderDishesReq(),
						event.getParams().getBilllist(), event.getParams().getBilldetailedlistLists()));
			}
		}
	}

	@Async("asyncTask")
	@EventListener
	public void listenBackDish(PosBackDishesEvent event){
		if (!isOnlineofflinesync()) {
			return;
		}
		handleRetry("Pos退菜", event, e -> ecoService.backDish(event.getPosBackDishesBeanReq()));
	}

	@Async
	@EventListener
	public void listenInvalidOrder(InvalidOrderEvent event) {
		if (!isOnlineofflinesync()) {
			return;
		}
		handleRetry("Pos取消订单", event, e -> ecoService.InvalidOrder(event.getOid()));
	}
	
	@Async("asyncTask")
	@EventListener
	public void listenCheckOut(PosCheckOutEvent event) {
		if (!isOnlineofflinesync() || !isFastFood(event.getPosCheckOutReq().getTable().getTableno())) {
			return;
		}
		// Uses the one-argument check, so WeChat orders get no exemption here: a checkout from
		// source 2 or 3 is never synced.
		if (isSyncEco(event.getPosCheckOutReq().getBilllist().getSource())) {
			handleRetry("Pos结账", event, e -> ecoService.checkOut(event.getPosCheckOutReq()));
		}
	}

	@Async("asyncTask")
	@EventListener
	public void listenBillReverse(PosBillReverseEvent event) {
		if (!isOnlineofflinesync()) {
			return;
		}
		handleRetry("Pos退单", event, e -> ecoService.billReverse(event.getReq()));
	}

	@Async("asyncTask")
	@EventListener
	public void listenTurnFood(TurnFoodEvent event) {
		if (!isOnlineofflinesync()) {
			return;
		}
		// Combines the return request from one inner event with the bill, detail lines, toppings
		// and table from the other.
		handleRetry("Pos转菜", event, e -> ecoService.TurnFood(event.getEvent().getPosBackDishesBeanReq(), event.getEventT().getParams().getBilllist(), event.getEventT().getParams().getBilldetailedlistLists(), event.getEventT().getParams().getBilldetailedTopping(), event.getEventT().getParams().getTable()));
	}

	@Async("asyncTask")
	@EventListener
	public void listenBillPre(BillPreEvent event) {
		if (!isOnlineofflinesync()) {
			return;
		}
		handleRetry("Pos预结", event, e -> ecoService.billPre(event.getBilllist()));
	}
	
	@Async("asyncTask")
	@EventListener
	public void listenDishFree(DishFreeEvent event) {
		if (!isOnlineofflinesync()) {
			return;
		}
		handleRetry("Pos赠送/单品折扣", event, e -> ecoService.dishFree(event.getDishFree(), event.getDishFlag(), event.getBilllist()));
	}

}
