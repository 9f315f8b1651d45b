package com.norsavan.cache;

import com.norsavan.bean.QueueVO;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.QueueDao;
import com.norsavan.dao.QueueItemDao;
import com.norsavan.model.QueueSetting;
import com.norsavan.service.QueueSettingService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @描述： 排队信息本地缓存
 */
@Component
public class QueueCache implements InitializingBean {

    /**
     * One shared lock guards reloading the settlement period, resetting the number generator,
     * creating the default setting and rebuilding the queue map.
     */
    private static final Object LOCK = new Object();

    @Autowired
    private QueueSettingService queueSettingService;
    @Autowired
    private DaycarryoverDao daycarryoverDao;
    @Autowired
    private QueueDao queueDao;
    @Autowired
    private QueueItemDao queueItemDao;

    /**
     * 取号时需要跳过的排队号集合
     */
    private Set<Integer> exclusionSet;

    /**
     * 用于生成下一张排队号
     */
    private AtomicInteger numberGenerator;

    /**
     * 人数与排队队列关联的缓存数据
     */
    private Map<Integer, String> memberQueueUuidMap = new ConcurrentHashMap<>();

    /**
     * 上一个结账时间
     */
    private volatile Date settlementTime;

    /**
     * 下一个结账时间
     */
    private volatile Date nextSettlementTime;

    /**
     * 设置数字号码跳过黑名单
     *
     * @param exclusionSet 取号时需要跳过的排队号集合
     */
    public void setExclusionSet(Set<Integer> exclusionSet) {
        this.exclusionSet = exclusionSet;
    }

    /**
     * 获取关联用餐人数的队列uuid
     *
     * @param memeber 用餐人数
     * @return String
     */
    public String getQueueUuid(Integer memeber) {
        return memberQueueUuidMap.get(memeber);
    }

    /**
     * @param force 是否强制覆盖
     * @描述： 尝试重新加载结账时间
     */
    public void tryLoadSettlementTime(Boolean force) {
        Date now = new Date();
        // The check is repeated inside the lock so only one thread reloads once the period has
        // passed. The others see the new end time and skip.
        if (force || now.after(nextSettlementTime)) {
            synchronized (LOCK) {
                if (force || now.after(nextSettlementTime)) {
                    try {
                        loadSettlementTime();
                    } catch (ParseException e) {
                        throw new RuntimeException("结转时间转换异常！排队系统将出现异常！");
                    }
                    // This must run after loadSettlementTime, because the generator is seeded from
                    // the highest number stored within the new period.
                    loadNumberGenerator();
                }
            }
        }
    }

    /**
     * @描述： 获取下一个取号
     */
    public Integer getNextNumber() {
        //检测是否跨日
        tryLoadSettlementTime(false);

        // Numbers run from 1 to 999, and excluded numbers are skipped. Past 999 the counter goes
        // back to 0 and the loop draws again.
        while (true) {
            Integer nextNumber = numberGenerator.incrementAndGet();
            //排除跳过的号码
            if (exclusionSet.contains(nextNumber)) {
                continue;
            }
            //超过上限则重置
            if (nextNumber > 999) {
                synchronized (LOCK) {
                    //重复检测避免多次执行set
                    if (numberGenerator.get() > 999) {
                        //重新设置
                        numberGenerator.set(0);
                    }
                }
            } else {
                return nextNumber;
            }
        }
    }

    /**
     * @描述： 获取当前结账时间区间
     */
    public Date[] getSettlementTimeRange() {
        tryLoadSettlementTime(false);
        return new Date[]{settlementTime, nextSettlementTime};
    }

    /**
     * @描述： 加载结转时间
     */
    private void loadSettlementTime() throws ParseException {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String settlementTimeString = daycarryoverDao.getSettlementTime();
        if (settlementTimeString == null) {
            settlementTimeString = "00:00:00";
        }
        //获取当前系统时间和当前设置的结算时间
        Date currentTime = new Date();
        String currentTimeString = dateFormat.format(currentTime);
        //拼接当前时间的日期和设置的结算时间
        settlementTimeString = currentTimeString.substring(0, 11) + settlementTimeString;
        settlementTime = dateFormat.parse(settlementTimeString);
        // Example with a setting of 04:00:00. At 10:00 the period runs from today 04:00 to
        // tomorrow 04:00. At 02:00 it runs from yesterday 04:00 to today 04:00.
        if (currentTime.after(settlementTime)) {
			/*
			 *  如果当前时间在结算时间点的后面
			 * 则下一次结算时间是当前日期的下一天
			 */
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(settlementTime);
            calendar.add(calendar.DATE, 1);
            nextSettlementTime = calendar.getTime();
        }
        else{
			/*
			 * 如果当前时间在结算时间点的前面
			 * 则默认是上次的结算日期,也就是当前日期的前一天
			 */
            nextSettlementTime = settlementTime;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(settlementTime);
            calendar.add(calendar.DATE, -1);
            settlementTime = calendar.getTime();
        }
    }

    /**
     * @描述： 初始化队列配置数据
     */
    public void initQueueSetting() {
        QueueSetting queueSetting = queueSettingService.getQueueSetting();
        if (Objects.isNull(queueSetting)) {
            // The lookup is repeated under the lock so only one default setting is created within
            // this process.
            synchronized (LOCK) {
                queueSetting = queueSettingService.getQueueSetting();
                if (Objects.isNull(queueSetting)) {
                    queueSetting = new QueueSetting();
                    queueSetting.setUuid(UUID.randomUUID().toString());
                    queueSetting.setBell(false);
                    queueSetting.setShock(false);
                    queueSetting.setBroadcast(false);
                    queueSetting.setBroadcastMessage("请\"XXX\"号顾客到\"XXX\"号桌用餐");
                    queueSettingService.createQueueSetting(queueSetting);
                }
            }
        }
    }

    /**
     * @描述： 加载跳号配置数据
     */
    public void loadExclusionSet() {
        exclusionSet = queueSettingService.listExclusion();
    }

    /**
     * @描述： 加载当前号码产生器
     */
    private void loadNumberGenerator() {
        Integer maxNumber = queueItemDao.getMaxNumberBySettlementDate(settlementTime, nextSettlementTime);
        if (Objects.isNull(maxNumber)) {
            maxNumber = 0;
        }
        // With no numbers stored in the current period, the counter starts at 0 and the first
        // ticket is 1.
        numberGenerator = new AtomicInteger(maxNumber);
    }

    /**
     * @描述： 加载人数与排队队列关联的缓存数据
     */
    public void loadMemberQueueUuidMap() {
        synchronized (LOCK) {
            memberQueueUuidMap.clear();
            List<QueueVO> queueList = queueDao.listQueue();
            // An empty queue list leaves the map empty, so getQueueUuid returns null for every
            // count.
            if (!queueList.isEmpty()) {
                int min;
                int max = 0;
                String queueUuid = null;
                for (QueueVO queue : queueList) {
                    min = queue.getMin();
                    max = queue.getMax();
                    queueUuid = queue.getUuid();
                    // Ranges are inclusive. Where ranges overlap, the later queue in the list
                    // wins.
                    for (int i = min; i <= max; i++) {
                        memberQueueUuidMap.put(i, queueUuid);
                    }
                }
                //超过最大人数还没区间则归属到最后一个队列
                for (int i = max + 1; i <= 12; i++) {
                    memberQueueUuidMap.put(i, queueUuid);
                }
            }
        }
    }

    @Override
    public void afterPropertiesSet() throws ParseException {
        // The settlement period is loaded before the generator, which queries numbers within that
        // period.
        loadSettlementTime();
        initQueueSetting();
        loadExclusionSet();
        loadNumberGenerator();
        loadMemberQueueUuidMap();
    }
}
