package com.norsavan.master;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.JobTest;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Base of the slip tests: the store data of SlipData, made before and removed after each test,
 * and the text of a print task.
 */
abstract class SlipTest extends JobTest {

    protected SlipData data;

    @BeforeEach
    void shop() {
        data = new SlipData(jdbc);
    }

    @AfterEach
    void clean() {
        data.clean();
    }

    /** The head and dish data of a task, as stored. */
    static String text(Map<String, Object> task) {
        return String.valueOf(task.get("headdata")) + task.get("dishesdata");
    }

    /** The text of a slip stored as one remark. */
    static String remark(Map<String, Object> task) {
        return JSON.parseArray((String) task.get("dishesdata"), JSONObject.class).get(0).getString("remark");
    }
}
