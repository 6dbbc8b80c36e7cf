package com.lanlavo.obms.car.dao;

import com.lanlavo.obms.car.domain.Car;
import com.lanlavo.obms.car.domain.CarMoveInfo;
import com.lanlavo.obms.car.domain.ExportVehicleListRecord;
import com.lanlavo.obms.car.domain.ImportGroupInfo;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Vehicles (table car), their groups (car_group, car_group_rel) and the parking lots (parking_lot).
 */
public interface CarDao {

    /**
     * Every vehicle group with its parking lot's name.
     */
    List<ImportGroupInfo> getCarGroupList();

    /**
     * Every parking lot with its parent lot's name (null for a top lot).
     */
    List<ImportGroupInfo> getParentParkingLot();

    /**
     * Single-row lookup: if two cars share the number, MyBatis throws TooManyResultsException
     * instead of picking one.
     */
    Car selectByCarNum(String carNum);

    /**
     * Number of vehicles.
     */
    int getExistCount();

    /**
     * Number of vehicles in the block list group (car group 4).
     */
    int getExistBlockCount();

    /**
     * The cars of the persons.
     */
    List<CarMoveInfo> getPersonCarsByPersonIds(@Param("personIds") List<String> personIds);

    /**
     * Sets the organizations of each car.
     */
    int batchUpdateCarMoveInfo(@Param("list") List<CarMoveInfo> list);

    /**
     * Looks up many plates in one query rather than one selectByCarNum call per plate.
     */
    List<Car> selectByCarNumList(@Param("carNums") List<String> carNums);

    /**
     * Number of cars not owned by the person.
     */
    int getCarCountNotEqualsPersonId(@Param("personId") String personId);

    /**
     * Number of cars.
     */
    int getCarCount();

    /**
     * The cars of the persons, for the person export.
     */
    List<ExportVehicleListRecord> selectExportVehicleInfoByPersonIds(@Param("personIds") List<String> personIds);
}
