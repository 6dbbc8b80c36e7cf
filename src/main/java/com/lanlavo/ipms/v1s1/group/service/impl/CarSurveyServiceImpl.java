/*
 * Narrows import vehicles to those with at least one survey group and writes their survey periods
 * in one batch.
 */
package com.lanlavo.ipms.v1s1.group.service.impl;

import com.lanlavo.ipms.v1s1.group.bean.CarSurveyBean;
import com.lanlavo.ipms.v1s1.group.mapper.CarSurveyMapper;
import jakarta.annotation.Resource;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Vehicle surveys.
 */
@Service
public class CarSurveyServiceImpl {

    @Resource
    private CarSurveyMapper carSurveyMapper;

    /**
     * Records the survey period of each inserted vehicle that is in a survey group.
     */
    public void addSurveyByCars(List<CarSurveyBean> cars) {
        // A null surveyGroup counts as empty, so such vehicles are dropped, not failed.
        List<CarSurveyBean> surveyed = cars.stream().filter(car -> CollectionUtils.isNotEmpty(car.getSurveyGroup()))
                .collect(Collectors.toList());
        // Skips the mapper when nothing is left, so an empty list never reaches batchInsert.
        if (!surveyed.isEmpty()) {
            carSurveyMapper.batchInsert(surveyed);
        }
    }
}
