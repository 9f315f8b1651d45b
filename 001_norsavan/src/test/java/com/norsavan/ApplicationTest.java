/*
 * Checks that the Spring context starts over a loaded database and that every class the component
 * scan of com.norsavan finds has at least one bean in that context. It first checks the database
 * and then compares the scan with the context's beans by type.
 */
package com.norsavan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The program's Spring context starts against MariaDB, with a bean of every service, listener,
 * cache and component class of the program.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ApplicationTest {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void contextStartsWithEveryComponent() throws Exception {
        // The database loaded at start must hold exactly one organizations row, so a missing or
        // doubled load fails here before the bean check.
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from organizations", Integer.class));
        List<String> missing = new ArrayList<>();
        // With default filters on, classes carrying @Component or a stereotype such as @Service
        // are candidates.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(true);
        for (BeanDefinition candidate : scanner.findCandidateComponents("com.norsavan")) {
            Class<?> type = Class.forName(candidate.getBeanClassName());
            // A class counts as present when any bean is assignable to it; all missing names are
            // gathered so one failure lists every one.
            if (context.getBeanNamesForType(type).length == 0) {
                missing.add(type.getName());
            }
        }
        assertTrue(missing.isEmpty(), "no bean of " + missing);
    }
}
