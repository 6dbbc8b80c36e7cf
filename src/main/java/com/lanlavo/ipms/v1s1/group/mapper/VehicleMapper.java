package com.lanlavo.ipms.v1s1.group.mapper;

import com.lanlavo.ipms.v1s1.group.bean.CarSurveyBean;
import com.lanlavo.ipms.v1s1.vehicle.bean.PersonVehicleInfo;

import java.util.List;

/**
 * Vehicles.
 */
public interface VehicleMapper {

    /**
     * The persons among the ids that exist, each with the number of vehicles it owns.
     */
    List<PersonVehicleInfo> getPersonVehicleInfo(List<String> personIds);

    /**
     * Inserts the vehicle and sets its generated id on the bean.
     */
    void insertCar(CarSurveyBean car);
}
