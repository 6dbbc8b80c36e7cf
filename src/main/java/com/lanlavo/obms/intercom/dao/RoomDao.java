package com.lanlavo.obms.intercom.dao;

/**
 * Rooms of the video intercom (table room; the room code is the room's SIP id).
 */
public interface RoomDao {

    /**
     * Number of rooms whose SIP id equals sipId; zero when none.
     */
    int countBySipId(String sipId);
}
