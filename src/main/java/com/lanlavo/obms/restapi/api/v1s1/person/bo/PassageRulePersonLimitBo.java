/*
 * Plain mutable holder with no logic: each of the six values is set and read on its own, and
 * nothing ties a remain to its limit or either flag to the counts.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.bo;

/**
 * How many persons the door and the lift passage rules may reach (licence), how many are left, and whether
 * the person asked about is already counted.
 */
public class PassageRulePersonLimitBo {

    private int doorRuleLimit;

    private int liftRuleLimit;

    /**
     * The setter stores any int as given, negatives included, so nothing here keeps a remain
     * between 0 and its limit.
     */
    private int doorRuleRemain;

    private int liftRuleRemain;

    /**
     * Unset flags read as false and unset ints read as 0, so an unset limit looks like a limit of
     * 0.
     */
    private boolean doorRuleUpdate;

    private boolean liftRuleUpdate;

    public int getDoorRuleLimit() {
        return doorRuleLimit;
    }

    public void setDoorRuleLimit(int doorRuleLimit) {
        this.doorRuleLimit = doorRuleLimit;
    }

    public int getLiftRuleLimit() {
        return liftRuleLimit;
    }

    public void setLiftRuleLimit(int liftRuleLimit) {
        this.liftRuleLimit = liftRuleLimit;
    }

    public int getDoorRuleRemain() {
        return doorRuleRemain;
    }

    public void setDoorRuleRemain(int doorRuleRemain) {
        this.doorRuleRemain = doorRuleRemain;
    }

    public int getLiftRuleRemain() {
        return liftRuleRemain;
    }

    public void setLiftRuleRemain(int liftRuleRemain) {
        this.liftRuleRemain = liftRuleRemain;
    }

    public boolean getDoorRuleUpdate() {
        return doorRuleUpdate;
    }

    public void setDoorRuleUpdate(boolean doorRuleUpdate) {
        this.doorRuleUpdate = doorRuleUpdate;
    }

    public boolean getLiftRuleUpdate() {
        return liftRuleUpdate;
    }

    public void setLiftRuleUpdate(boolean liftRuleUpdate) {
        this.liftRuleUpdate = liftRuleUpdate;
    }
}
