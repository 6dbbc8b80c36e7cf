package com.lanlavo.admin.biz.device.service;

import com.lanlavo.admin.biz.device.bean.Room;

import java.util.List;

/**
 * Rooms of the video intercom.
 */
public interface IntercomDeviceService {

    /**
     * Rooms whose name contains the (LIKE-escaped) keyword; all rooms for none.
     */
    List<Room> findRoomByRoomName(String keyword);

    /**
     * Rooms looked up by the organisation code, as Room.getOrgCode() holds it.
     */
    List<Room> findRoomDevicesByOrg(String orgCode);
}
