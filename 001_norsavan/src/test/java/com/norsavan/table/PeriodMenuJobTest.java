package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.bean.MenuBean;
import com.norsavan.impl.MenuServiceImpl;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The menu of the period lists its dishes in the store's order, then by number; a dish the head
 * office gave no order to comes first with order 0.
 */
class PeriodMenuJobTest extends JobTest {

    @Autowired
    private MenuServiceImpl menuService;

    @Test
    void menuOfThePeriodInOrder() {
        AddedTypesData data = new AddedTypesData(jdbc);
        data.dish(12003, "T12D3", "菜12三", 12.0);
        jdbc.update("UPDATE dishes SET `order` = 1 WHERE dishesid = ?", AddedTypesData.DISH1);
        Map<String, Object> res = menuService.getMenuByPeriodTime(AddedTypesData.MENUID);
        assertEquals("0", res.get("code"));
        assertEquals("T12D2 T12D3 T12D1", ((List<MenuBean>) res.get("list")).get(0).getDishesList().stream()
                .map(d -> d.getDishesno()).filter(no -> no.matches("T12D[123]")).collect(Collectors.joining(" ")));
    }
}
