/*
 * Holds table and member counts, percents, averages and real values; averages and real values are
 * strings.
 */
package com.norsavan.bean;

import lombok.Data;

@Data
public class BusinessIncomeBean2 {

    private Integer tablesCount;
    private Double tablesPercent;
    private String tablesAverage;
    private String tablesReal;
    private Integer membersCount;
    private Double membersPercent;
    private String membersAverage;
    private String membersReal;
}
