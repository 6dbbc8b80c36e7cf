package com.lanlavo.obms.intercom.service;

import com.lanlavo.obms.intercom.dao.RoomDao;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

/**
 * Rooms of the video intercom.
 */
@Service
public class RoomService {

    @Resource
    private RoomDao roomDao;

    /**
     * True when a room with this SIP id (room number) exists.
     */
    public boolean isExistRoomSipId(String sipId) {
        // Any count above zero counts as existing, so duplicate SIP ids still give true.
        return roomDao.countBySipId(sipId) > 0;
    }
}
