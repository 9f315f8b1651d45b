/*
 * Data-access interface for CityPayment records. It mixes shift and business queries, map-driven
 * updates, a separate save call, and a cloud read paired with an upload-status update over a list.
 */
package com.norsavan.dao;

import com.norsavan.bean.CityPaymentForShift;
import com.norsavan.model.CityPayment;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface CityPaymentDao extends BaseDao<CityPayment> {

    List<CityPaymentForShift> getCityPayments(Map<String, Object> map);

    List<CityPayment> getCitypayment1(Map<String, Object> reqMap);

    /**
     * The update takes a raw map, and the mapped statement decides which keys it reads.
     */
    void updateCitypayment1(Map<String, Object> upMap);

    void updateInvoiceflag(CityPayment cityPayment);

    List<CityPayment> getCityPaymentsByBusiness(Map<String, Object> reqMap);

    void saveCityPayment(CityPayment cityPatment);

    CityPayment getCitypayment1ByPaymentid(String paymentid);

    Integer getMaxId();

    List<CityPayment> getDataForCloud();

    void changeUploadStatus(@Param("cityPayments") List<CityPayment> cityPayments);

    List<Map<String, Object>> chargeList(Map<String, Object> bizMap);
}
