/*
 * Hands out increasing dish and package numbers from two in-memory atomic counters. Spring seeds
 * both counters once at startup from the current maximums that the DAO reads from storage. Each
 * counter starts at the stored maximum, so the first number it issues is one above it.
 */
package com.norsavan.cache;

import com.norsavan.dao.KdsDishDao;

import java.text.ParseException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class KdsCache implements InitializingBean {

    @Autowired
    private KdsDishDao kdsDishDao;

    private AtomicInteger dishNoGenerator;

    private AtomicInteger packageNoGenerator;

    // 获取下一个菜品号
    public Integer getNextDishNo(){
        // incrementAndGet is atomic, so concurrent callers never get the same number; a stored
        // maximum of 41 yields 42, then 43.
        return dishNoGenerator.incrementAndGet();
    }

    // 获取下一个套餐号
    public Integer getNextPackageNo(){
        return packageNoGenerator.incrementAndGet();
    }

    private void loadDishNoGenerator(){
        Integer maxDishNo = kdsDishDao.getMaxDishNo();
        // A null maximum means nothing is stored yet, so the counter starts at 0 and the first
        // number issued is 1.
        if(Objects.isNull(maxDishNo)){
            maxDishNo = 0;
        }
        dishNoGenerator = new AtomicInteger(maxDishNo);
    }

    private void loadPackageNoGenerator(){
        Integer maxPackageNo = kdsDishDao.getMaxPackageNo();
        if(Objects.isNull(maxPackageNo)){
            maxPackageNo = 0;
        }
        packageNoGenerator = new AtomicInteger(maxPackageNo);
    }

    @Override
    public void afterPropertiesSet() throws ParseException {
        // Both counters stay null until this runs, so calling either getter before initialization
        // throws NullPointerException.
        loadDishNoGenerator();
        loadPackageNoGenerator();
    }
}
