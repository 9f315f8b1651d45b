/*
 * Seeds the printer tables sys_printerinfotype and sys_printerinfobill from classpath SQL scripts,
 * but only when a table has no rows. initPrinterInfo opens one JDBC connection and shares it with
 * every step. It checks each table with a count query and, for an empty table only, reads the
 * matching script line by line. It then runs those lines as one batch in a single transaction. The
 * type table is handled before the bill table, and exceptions are logged or swallowed instead of
 * being thrown to the caller.
 */
package com.norsavan.impl.init;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;

import com.norsavan.common.annotation.NotTransactional;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrinterInitServiceImpl {

    private final Logger logger = LoggerFactory.getLogger(PrinterInitServiceImpl.class);

    @Autowired
    private DataSource dataSource;

    /**
     * 初始化打印机信息
     */
    @NotTransactional
    public void initPrinterInfo() {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
        } catch (SQLException ex) {
            logger.error("initPrinterInfo", ex);
            // Without a connection nothing can be checked, so seeding is skipped after the error
            // is logged.
            return;
        }
        try {
            //1.初始化打印类型
            if (isPrinterInfoTypeEmpty(connection)) {
                initPrinterInfoType(connection);
            }
            //2.初始化打印配置
            if (isPrinterInfoBillEmpty(connection)) {
                initPrinterInfoBill(connection);
            }
        } catch (Exception e) {
        } finally {
            try {
                // The connection is closed on every path, and a failure to close is ignored.
                connection.close();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * 判断打印机信息类型是否为空
     *
     * @return true 打印信息类型为空 false 打印信息类型不为空
     */
    private boolean isPrinterInfoTypeEmpty(Connection connection) {
        String sql = "SELECT count(1) cnt FROM sys_printerinfotype";
        long count = countBySql(connection, sql);
        // countBySql returns -1 on a query error, which is not 0, so a failed count is treated as
        // a non-empty table and seeding is skipped.
        return count == 0;
    }

    /**
     * 判断打印机配置信息是否为空
     *
     * @return true 打印信息配置为空 false 打印信息配置不为空
     */
    private boolean isPrinterInfoBillEmpty(Connection connection) {
        String sql = "SELECT count(1) cnt FROM sys_printerinfobill;";
        long count = countBySql(connection, sql);
        return count == 0;
    }

    /**
     * 初始化打印信息配置
     */
    private void initPrinterInfoBill(Connection connection) {
        List<String> lines = readSqlLines("/printer/sys_printerinfobill.sql"); //读取SQL文件
        // Null means the script could not be read and an empty list means it had no lines; in both
        // cases the table is left untouched.
        if (lines == null) {
            return;
        }
        if (CollUtil.isEmpty(lines)) {
            return;
        }
        executeSqlBatch(connection, lines); //执行SQL
    }

    /**
     * 初始化打印信息类型
     */
    private void initPrinterInfoType(Connection connection) {
        List<String> lines = readSqlLines("/printer/sys_printerinfotype.sql"); //读取SQL文件
        if (lines == null) {
            return;
        }
        if (CollUtil.isEmpty(lines)) {
            return;
        }
        executeSqlBatch(connection, lines); //执行SQL
    }

    /**
     * 执行SQL
     */
    private void executeSqlBatch(Connection connection, List<String> lines) {
        try {
            // Auto-commit is turned off so the whole script is committed at once and can be rolled
            // back as a unit if a SQLException occurs.
            connection.setAutoCommit(false);
            Statement statement = connection.createStatement();
            for (String line : lines) {
                // Each non-empty line becomes one batch entry, so every statement in the script
                // must sit on a single line; zero-length lines are skipped.
                if (StrUtil.isEmpty(line)) {
                    continue;
                }
                statement.addBatch(line);
            }
            statement.executeBatch();
            connection.commit();
            statement.clearBatch();
        } catch (SQLException ex) {
            try {
                // Rolling back undoes any rows applied before the failure, so the table still
                // counts as empty on the next call and is seeded again.
                connection.rollback();
            } catch (SQLException e) {
            }
            logger.error("executeSqlBatch", ex);
        }
    }

    /**
     * 读取SQL文件(按行读取)
     */
    private List<String> readSqlLines(String path) {
        InputStream input = null;
        try {
            // The leading '/' resolves the path from the classpath root, and the lines are decoded
            // as UTF-8.
            input = PrinterInitServiceImpl.class.getResourceAsStream(path);
            return IoUtil.readUtf8Lines(input, new ArrayList<>());
        } catch (Exception e) {
            logger.error("readSqlLines--path:{}", path, e);
        } finally {
            IoUtil.close(input);
        }
        // This line is reached only when reading threw.
        return null;
    }

    /**
     * 根据SQL获取计算条数(-1为异常)
     */
    private long countBySql(Connection connection, String sql) {
        try {
            Statement statement = connection.createStatement();
            ResultSet rs = statement.executeQuery(sql);
            long count = 0;
            // An empty result keeps count at 0; otherwise the first column of the first row is
            // used.
            if (rs.next()) {
                count = rs.getLong(1);
            }
            rs.close();
            statement.close();
            return count;
        } catch (SQLException ex) {
            logger.error("countBySql--sql:{}", sql, ex);
        }
        return -1;
    }
}
