/*
 * Sends three alarm messages for one device and channel through AlarmStatusDispatcher and checks
 * two outcomes. First, each message is forwarded to the OMC fault processor in order. Second,
 * alarm_status holds a single row for the device that reflects the last message. A random device
 * code lets the captured OMC messages and the table rows be filtered to this run.
 */
package com.lanlavo.eams.common.message.link.dispatcher;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.eams.common.message.bean.AlarmMessage;
import com.lanlavo.eams.common.message.link.handler.processor.AlarmToOmcResourceFaultProcessor;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AlarmStatusDispatcherTest extends BaseSpringTest {

    @Autowired
    private AlarmStatusDispatcher alarmStatusDispatcher;

    @Autowired
    private AlarmToOmcResourceFaultProcessor omc;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void sendsFaultAlarmsToOmcAndKeepsTheLatestStatusOfTheChannel() {
        String device = "alarm-" + UUID.randomUUID().toString().substring(0, 8);
        // Type 1003 is raised, then type 5 is raised and cleared; the dates are epoch seconds, ten
        // apart.
        alarmStatusDispatcher.dispatch(message(device, "1003", 1, "1700000000"));
        alarmStatusDispatcher.dispatch(message(device, "5", 1, "1700000010"));
        alarmStatusDispatcher.dispatch(message(device, "5", 0, "1700000020"));

        List<String> sentToOmc = omc.getSentMessages().stream().filter(m -> device.equals(m.getDeviceCode()))
                .map(AlarmMessage::getAlarmType).collect(Collectors.toList());
        // All three messages are expected at OMC, including the clearing one, in dispatch order.
        assertEquals(List.of("1003", "5", "5"), sentToOmc);
        List<Map<String, Object>> rows = jdbcTemplate.queryForList(
                "SELECT channel_seq, alarm_num, alarm_type_lose, status_lose, channel_type, status_update_time, alarm_type_status"
                        + " FROM alarm_status WHERE device_code = ?", device);
        // Later messages are expected to update this one row rather than add rows.
        assertEquals(1, rows.size());
        Map<String, Object> row = rows.get(0);
        assertEquals(3, row.get("channel_seq"));
        assertEquals(5, row.get("alarm_num"));
        // The type and status columns hold the last message's values as text.
        assertEquals("5", row.get("alarm_type_lose"));
        assertEquals("0", row.get("status_lose"));
        assertEquals("0", row.get("channel_type"));
        // The seconds string is stored in milliseconds: 1700000020 × 1000 = 1700000020000.
        assertEquals(1700000020000L, row.get("status_update_time"));
        assertEquals(0, row.get("alarm_type_status"));
    }

    private static AlarmMessage message(String device, String alarmType, int status, String date) {
        AlarmMessage message = new AlarmMessage();
        message.setDeviceCode(device);
        // Every message uses channel 3, which the row's channel_seq is checked against.
        message.setChannelSeq(3);
        message.setAlarmType(alarmType);
        message.setAlarmStat(status);
        message.setAlarmDate(date);
        return message;
    }
}
