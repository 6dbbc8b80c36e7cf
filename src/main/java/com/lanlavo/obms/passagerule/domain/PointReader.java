package com.lanlavo.obms.passagerule.domain;

import com.lanlavo.obms.acp.domain.Point;
import java.util.List;

/**
 * A door point with the ids of its readers and the direction of the door's first reader.
 */
public class PointReader {

    private Point point;

    /**
     * Reader ids as integers, while ReaderDetail holds them as strings.
     */
    private List<Integer> readIds;

    /**
     * Only the first reader's direction; the other readers' directions are not kept.
     */
    private Integer direction;

    public PointReader(Point point, List<Integer> readIds, Integer direction) {
        this.point = point;
        this.readIds = readIds;
        this.direction = direction;
    }

    public Point getPoint() {
        return point;
    }

    public List<Integer> getReadIds() {
        return readIds;
    }

    public Integer getDirection() {
        return direction;
    }
}
