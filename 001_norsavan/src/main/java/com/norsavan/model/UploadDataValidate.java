/*
 * Row of uploaddatavalidate pairing an uploadType with an encryptedValue string.
 */
package com.norsavan.model;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("uploaddatavalidate")
public class UploadDataValidate {

    private Integer uploadType;
    private String encryptedValue;
}
