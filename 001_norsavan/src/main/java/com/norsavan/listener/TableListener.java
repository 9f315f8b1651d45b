/*
 * Reacts on the asyncTask executor to open, clear and change table events, and pushes each table
 * change to a remote service when online-offline sync is on. Each handler first checks
 * isOnlineofflinesync, and the open and clear handlers also need a usable table number from
 * isFastFood. The remote call is then handed to the inherited handleRetry as a callback, together
 * with a label and the event. Opening also records deposits before any of these checks run.
 */
package com.norsavan.listener;

import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.TableDao;
import com.norsavan.event.ChangeTableEvent;
import com.norsavan.event.ClearTableEvent;
import com.norsavan.event.OpenTableEvent;
import com.norsavan.impl.CacheServiceImpl;
import com.norsavan.impl.oss.OssService;
import com.norsavan.model.Organizations;
import com.norsavan.service.CacheService;
import com.norsavan.service.CafeteriaDepositService;
import com.norsavan.service.EcoService;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class TableListener extends BaseListener {

    private static final Logger log = LoggerFactory.getLogger(TableListener.class);

    @Autowired
    private OssService ossService;
    @Autowired
    private EcoService ecoService;
    @Autowired
    private ParametersettingDao parametersettingDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private CafeteriaDepositService cafeteriaDepositService;

    //是否开启联网状态
    private boolean isOnlineofflinesync() {
        // Schemas 0 and 2 return false before any organization lookup. For any other schema, the
        // result depends on the organization's onlineofflinesync flag being exactly 1.
        if (CacheServiceImpl.OMP_SCHEMA == 0 || CacheServiceImpl.OMP_SCHEMA == 2) {
            return false;
        }

        // A null organization counts as sync being off.
        Organizations organizations = cacheService.getNoCacheOrganizations();
        if (null == organizations) {
            return false;
        }
        if (organizations.getOnlineofflinesync() == 1) {
            return true;
        }
        return false;
    }

    //桌台编号是否有效（非空且不为0000）
    private boolean isFastFood(String tableNo) {
        // For example, "A12" passes, while null, "", "  " and "0000" all return false.
        if (!StringUtils.isBlank(tableNo) && !"0000".equals(tableNo)) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the asyncTask executor, so the thread that publishes the event is not blocked.
     */
    @Async("asyncTask")
    @EventListener
    public void listenOpenTable(OpenTableEvent event) {

        //开台时处理押金记录
        cafeteriaDepositService.openTableCafeteriaDeposit(event.getParams().getBilllist(), event.getParams().getOpenTableReq());

        // The deposit handling above runs even when sync is off or the table number is 0000. Only
        // the upload depends on these checks.
        if (isOnlineofflinesync() && isFastFood(event.getParams().getTable().getTableno())) {
            handleRetry("开台", event, unused -> {
                Integer tableId = event.getParams().getTable().getTableid();
                String tableNo = event.getParams().getTable().getTableno();
                // Opening always uploads status 1 with an empty order ID. Clearing instead takes
                // both the status and the order ID from the event.
                String status = "1";
                String oid = "";
                ossService.uploadTable(tableId, tableNo, status, oid);
            });
        }
    }

    @Async("asyncTask")
    @EventListener
    public void listenClearTable(ClearTableEvent event) {
        if (isOnlineofflinesync() && isFastFood(event.getTableNo())) {
            log.info("清除桌台 桌台编号为:" + event.getTableNo() + "订单ID为:" + event.getOid());
            handleRetry("清台", event, unused -> {
                ossService.uploadTable(event.getTableId(), event.getTableNo(), event.getStatus(), event.getOid());
            });
        }
    }

    @Async("asyncTask")
    @EventListener
    public void listenChangeTable(ChangeTableEvent event) {
        // Changing tables checks only the sync flag, not the table number.
        if (isOnlineofflinesync()) {
            handleRetry("换台", event, unused -> {
                ecoService.changeTable(event.getTid(), event.getSourceTid());
            });
        }
    }

}
