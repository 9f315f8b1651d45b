/*
 * Updates a bill's deposit record asynchronously after its payment method changes. When the
 * event's collect flag is set, the deposit is settled. Otherwise the deposit's current status
 * decides, and only status 1 writes anything, by cancelling the settlement for that bill ID.
 */
package com.norsavan.listener;

import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.dao.CafeteriaDepositDao;
import com.norsavan.event.UpdatePaymentListEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class UpdatePaymentListListener extends BaseListener {

    private Logger logger = LoggerFactory.getLogger(UpdatePaymentListListener.class);
    @Autowired
    private CafeteriaDepositDao cafeteriaDepositDao;

    @Async("asyncTask")
    @EventListener
    public void updatePaymentList(UpdatePaymentListEvent updatePaymentListEvent) {
        UpdatePaymentListEvent.PaymentListEventParam paymentListEventParam = updatePaymentListEvent.getPaymentListEventParam();
        CafeteriaDeposit cafeteriaDeposit = paymentListEventParam.getCafeteriaDeposit();
        logger.info(cafeteriaDeposit.getBillid() + "支付方式更新，押金记录变更开始");
        // The collect flag takes precedence, so settlement runs whatever the deposit's status is.
        if (paymentListEventParam.isCollectDepositFlag()) {
            // 押金结算
            cafeteriaDepositDao.collectDepositCheckout(cafeteriaDeposit);
            logger.info(cafeteriaDeposit.getBillid() + "支付方式更新，押金记录支付方式更新");
        } else {
            // 按押金状态处理
            if (cafeteriaDeposit.getStatus() == 0) {
                // An unpaid deposit has nothing to undo, so this case is only logged.
                logger.info(cafeteriaDeposit.getBillid() + "支付方式更新，押金未支付，不更新数据");
            } else if (cafeteriaDeposit.getStatus() == 1) {
                // 撤销押金结算
                cafeteriaDepositDao.cancelDepositCheckout(cafeteriaDeposit.getBillid());
                // Cancelling uses only the bill ID, not the rest of the deposit record.
                logger.info(cafeteriaDeposit.getBillid() + "支付方式更新，撤销押金支付，更新数据");
            } else if (cafeteriaDeposit.getStatus() == 2) {
                logger.info(cafeteriaDeposit.getBillid() + "支付方式更新，押金已退，不更新数据");
            } else if (cafeteriaDeposit.getStatus() == 3) {
                logger.info(cafeteriaDeposit.getBillid() + "支付方式更新，押金已罚没，不更新数据");
            }
        }
        // Statuses 2 and 3 are logged without a write. Any status outside 0 to 3 reaches this
        // point with no write and no branch message.
        logger.info(cafeteriaDeposit.getBillid() + "支付方式更新，押金记录变更结束");
    }

}
