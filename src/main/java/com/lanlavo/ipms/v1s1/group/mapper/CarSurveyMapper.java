package com.lanlavo.ipms.v1s1.group.mapper;

import com.lanlavo.ipms.v1s1.group.bean.CarSurveyBean;

import java.util.List;

/**
 * The survey periods of vehicles.
 */
public interface CarSurveyMapper {

    /**
     * CarSurveyServiceImpl passes only cars with a survey group, and never an empty list.
     */
    void batchInsert(List<CarSurveyBean> cars);
}
