/*
 * Same shape as WxOrderConculateReq: a WeixPlatformPull subtype with no fields of its own, whose
 * equals and hashCode cover the inherited ones.
 */
package com.norsavan.bean.weixin.req;

import com.norsavan.bean.weixin.WeixPlatformPull;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder
@NoArgsConstructor
public class WxOrderDishReq extends WeixPlatformPull {

}
