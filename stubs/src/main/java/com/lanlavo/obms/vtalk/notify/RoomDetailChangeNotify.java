// Stand-in for the video intercom (vtalk) server, told when the persons of a room change.
package com.lanlavo.obms.vtalk.notify;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The program creates one with new for each change, so what it is handed is kept in one list for all of them.
 */
public class RoomDetailChangeNotify {

    private static final Logger logger = LoggerFactory.getLogger(RoomDetailChangeNotify.class);

    private static final List<List<String>> SENT = new CopyOnWriteArrayList<>();

    public void notifyDetailModify(List<String> sipIds) {
        SENT.add(new ArrayList<>(sipIds));
        logger.info("vtalk <- room details changed {}", sipIds);
    }

    public static List<List<String>> getSent() {
        return SENT;
    }
}
