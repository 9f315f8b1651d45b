package com.norsavan.bean;

import com.norsavan.model.Daycarryover;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.springframework.beans.BeanUtils;

/**
 * A day carry-over record with the ids of the organizations it is linked to.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class DaycarryoverBean extends Daycarryover {

    private List<Integer> ognid;

    public DaycarryoverBean(Daycarryover daycarryover) {
        if (daycarryover != null) {
            BeanUtils.copyProperties(daycarryover, this);
        }
    }
}
