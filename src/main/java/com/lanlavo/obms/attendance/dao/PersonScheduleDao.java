package com.lanlavo.obms.attendance.dao;

import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Attendance schedules of persons (table person_schedule).
 */
public interface PersonScheduleDao {

    /**
     * Removes every schedule of each listed person.
     */
    void deleteByPersonIds(@Param("personIds") List<String> personIds);
}
