/*
 * Asks MariaDB to prepare every com.norsavan mapped statement over a separate connection with
 * server-side prepare, and fails with the list of statements that do not fit the schema.
 */
package com.norsavan;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Every mapped statement of the DAOs is prepared by MariaDB against the schema (db/schema.sql).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MapperStatementsTest {

    @Autowired
    private SqlSessionFactory sqlSessionFactory;

    @Value("${spring.datasource.url}")
    private String url;

    @Value("${spring.datasource.username}")
    private String username;

    @Value("${spring.datasource.password}")
    private String password;

    @Test
    void everyStatementFitsTheSchema() throws Exception {
        // The flags are appended with "&", so the configured URL must already carry a query
        // string; they make the driver prepare on the server and not emulate.
        try (Connection connection = DriverManager.getConnection(url + "&useServerPrepStmts=true&emulateUnsupportedPstmts=false", username, password)) {
            List<String> failures = MapperStatements.check(sqlSessionFactory.getConfiguration(), connection, "com.norsavan.");
            // The message gives the count, then every failure line.
            assertTrue(failures.isEmpty(), failures.size() + " statements do not fit the schema:\n" + String.join("\n", failures));
        }
    }
}
