/*
 * Flattens a stored passage rule into the read-only row that a rule list shows. convertObjToVO
 * fills every field at once and the class has only getters, so a row built without that call keeps
 * null strings and zero counts.
 */
package com.lanlavo.obms.passagerule.vo;

import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;

/**
 * A passage rule as listed: id, name, the person and point counts and whether the resource inherits it.
 */
public class PassageRuleGetPageVo {

    private String id;

    private String name;

    private int personCount;

    private int pointCount;

    private String inherited;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPersonCount() {
        return personCount;
    }

    public int getPointCount() {
        return pointCount;
    }

    public String getInherited() {
        return inherited;
    }

    public void convertObjToVO(PassageRuleInfo info) {
        // The rule id is passed on as text, whatever type it is stored as.
        this.id = String.valueOf(info.getRuleId());
        this.name = info.getRuleName();
        this.personCount = info.getPersonCount();
        this.pointCount = info.getPointCount();
        this.inherited = info.getInherited();
    }
}
