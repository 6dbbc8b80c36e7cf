/*
 * Inserts import vehicles one at a time through VehicleMapper.insertCar, so each bean's id is set
 * before the method returns.
 */
package com.lanlavo.ipms.v1s1.group.service;

import com.lanlavo.ipms.v1s1.group.bean.CarSurveyBean;
import com.lanlavo.ipms.v1s1.group.mapper.VehicleMapper;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Vehicles.
 */
@Service
public class VehicleService {

    @Resource
    private VehicleMapper vehicleMapper;

    /**
     * Inserts the vehicles; each bean gets its generated id.
     */
    public void batchInsertCar(List<CarSurveyBean> cars) {
        // One statement per vehicle; an exception stops the loop after the earlier rows were
        // already sent.
        cars.forEach(vehicleMapper::insertCar);
    }
}
