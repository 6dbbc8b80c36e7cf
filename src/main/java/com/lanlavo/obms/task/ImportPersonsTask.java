package com.lanlavo.obms.task;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of the person import from a file, shared by the parsing of its rows: ids and plates already met, vehicle
 * counts (-1 until read from the database) and the dictionary names met, with the session, caller and time zone of
 * the import.
 */
public class ImportPersonsTask {

    /**
     * Concurrent sets, since the parsing of rows shares them.
     */
    public static Set<String> repeatIdSet = ConcurrentHashMap.newKeySet();

    public static Set<String> vehiclePlateNoSet = ConcurrentHashMap.newKeySet();

    public static int addVehicleNum = 0;

    public static int blockVehicleNum = 0;

    /**
     * Both current counts stay -1 until read from the database.
     */
    public static int curVehicleNum = -1;

    public static int curBlockVehicleNum = -1;

    /**
     * Dictionary name to code, filled as names are met in the rows.
     */
    public static Map<String, String> countryNameCodeMap = new HashMap<>();

    public static Map<String, String> vehicleBrandNameCodeMap = new HashMap<>();

    public static Map<String, String> vehicleColorNameCodeMap = new HashMap<>();

    private static String session;

    private static Long staticUserId;

    /**
     * The server's zone until the import sets the caller's.
     */
    private static TimeZone clientTimeZone = TimeZone.getDefault();

    private ImportPersonsTask() {
    }

    public static String getSession() {
        return session;
    }

    public static Long getStaticUserId() {
        return staticUserId;
    }

    public static TimeZone getClientTimeZone() {
        return clientTimeZone;
    }
}
