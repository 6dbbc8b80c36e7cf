package com.lanlavo.obms.attendance.service;

import com.lanlavo.obms.attendance.dao.PersonScheduleDao;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Attendance schedules of persons.
 */
@Service
public class PersonScheduleService {

    @Resource
    private PersonScheduleDao personScheduleDao;

    /**
     * Drops the schedules of the persons.
     */
    public void batchDelPerSchedByIds(List<String> personIds) {
        // The list goes to the DAO as given. Nothing here checks for null, empty or duplicate ids.
        personScheduleDao.deleteByPersonIds(personIds);
    }
}
