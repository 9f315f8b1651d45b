/*
 * Three Integer fields built through the Lombok builder; once @NoArgsConstructor is declared,
 * @Builder needs the explicit all-args constructor.
 */
package com.norsavan.bean.eco;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EcoItemAddField {

    private Integer packagezfflag;
    private Integer rcid;
    private Integer blid;
}
