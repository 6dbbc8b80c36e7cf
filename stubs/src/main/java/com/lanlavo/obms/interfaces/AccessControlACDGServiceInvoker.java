// Stand-in for the access-control devices (reached through the ACDG service): each stand-in device holds
// the door configuration of its door channels, its time templates and holiday plans, and takes multi-card
// settings.
package com.lanlavo.obms.interfaces;

import com.lanlavo.obms.accesscontrol.domain.DoorConfig;
import com.lanlavo.obms.accesscontrol.domain.MultiCard;
import com.lanlavo.obms.device.domain.Device;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the door configurations the devices hold, by device code and channel number, and logs every fetch of
 * one; keeps the positions of the time templates and holiday plans each device was given, and the
 * multi-card settings pushed.
 */
public class AccessControlACDGServiceInvoker {

    private static final Logger logger = LoggerFactory.getLogger(AccessControlACDGServiceInvoker.class);

    /**
     * Time templates a device can keep.
     */
    private static final int MAX_TIME_TEMPLATES = 128;

    private static final AccessControlACDGServiceInvoker INSTANCE = new AccessControlACDGServiceInvoker();

    private final Map<String, DoorConfig> doorConfigs = new ConcurrentHashMap<>();

    /**
     * The time templates each device keeps, by template id, at the position it keeps it in.
     */
    private final Map<String, Map<Long, Integer>> timeTemplatePositions = new ConcurrentHashMap<>();

    /**
     * The holiday plans each device keeps, by plan id, at the index it keeps it under.
     */
    private final Map<String, Map<Long, Integer>> holidayPlanIndexes = new ConcurrentHashMap<>();

    private final List<MultiCard> multiCards = new CopyOnWriteArrayList<>();

    public static AccessControlACDGServiceInvoker getInstance() {
        return INSTANCE;
    }

    /**
     * Configures the door of the device's channel, as done on the device itself.
     */
    public void putDoorConfig(String deviceCode, int channelSeq, DoorConfig doorConfig) {
        doorConfigs.put(deviceCode + "$" + channelSeq, doorConfig);
    }

    /**
     * The door configuration the device holds for the channel, null when the door is not configured.
     */
    public DoorConfig fetchDoorConfig(String deviceCode, int channelSeq, Device device) {
        String key = deviceCode + "$" + channelSeq;
        DoorConfig doorConfig = doorConfigs.get(key);
        logger.info("fetch door config of {} channel {}: {}", deviceCode, channelSeq,
                doorConfig == null ? "none" : "reader 1 state " + doorConfig.getReader1State());
        return doorConfig;
    }


    /**
     * Pushes a door's multi-card setting; false when the channel is not one of the setting's device.
     */
    public boolean invokeMultiCard(MultiCard multiCard) {
        multiCards.add(multiCard);
        boolean result = multiCard.getChannelId() != null && multiCard.getDeviceCode() != null
                && multiCard.getChannelId().startsWith(multiCard.getDeviceCode() + "$");
        logger.info("multi card of {} channel {}: {}", multiCard.getDeviceCode(), multiCard.getChannelId(), result);
        return result;
    }

    /**
     * The position the device keeps the time template at; a template the device does not have yet takes the next
     * free one of its MAX_TIME_TEMPLATES positions, null when all are taken.
     */
    public Integer getDevicePosition(String deviceCode, Long timeTemplateId) {
        Map<Long, Integer> positions = timeTemplatePositions.computeIfAbsent(deviceCode, key -> new ConcurrentHashMap<>());
        synchronized (positions) {
            Integer position = positions.get(timeTemplateId);
            if (position == null && positions.size() < MAX_TIME_TEMPLATES) {
                position = positions.size() + 1;
                positions.put(timeTemplateId, position);
            }
            logger.info("time template {} of {}: position {}", timeTemplateId, deviceCode, position);
            return position;
        }
    }

    /**
     * Sets the holiday plan (as valid at nowMillis) on the device and returns the index the device keeps it
     * under: the one it had, or the next free one.
     */
    public Integer setHolidayPlan(String deviceCode, Long holidayPlanId, long nowMillis) {
        Map<Long, Integer> indexes = holidayPlanIndexes.computeIfAbsent(deviceCode, key -> new ConcurrentHashMap<>());
        synchronized (indexes) {
            Integer index = indexes.computeIfAbsent(holidayPlanId, key -> indexes.size() + 1);
            logger.info("holiday plan {} of {} at {}: index {}", holidayPlanId, deviceCode, nowMillis, index);
            return index;
        }
    }

    /**
     * The multi-card settings pushed, in order.
     */
    public List<MultiCard> getMultiCards() {
        return multiCards;
    }
}
