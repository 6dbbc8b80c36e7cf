package com.lanlavo.obms.passagerule.domain;

import java.util.List;

/**
 * The points of a passage rule as given: areas, door points and lift points with their floors.
 */
public class PassageRuleControlPointInfo {

    /**
     * Areas whose points the rule reaches.
     */
    private List<String> areaCodes;

    /**
     * Door points bound directly to the rule.
     */
    private List<String> accessPointIds;

    /**
     * Lift points grouped by the floors they share; each group carries one floor list.
     */
    private List<PassageRuleLiftPointInfo> liftPoints;

    public List<String> getAreaCodes() {
        return areaCodes;
    }

    public void setAreaCodes(List<String> areaCodes) {
        this.areaCodes = areaCodes;
    }

    public List<String> getAccessPointIds() {
        return accessPointIds;
    }

    public void setAccessPointIds(List<String> accessPointIds) {
        this.accessPointIds = accessPointIds;
    }

    public List<PassageRuleLiftPointInfo> getLiftPoints() {
        return liftPoints;
    }

    public void setLiftPoints(List<PassageRuleLiftPointInfo> liftPoints) {
        this.liftPoints = liftPoints;
    }
}
