package com.lanlavo.obms.holiday.dto;

/**
 * A holiday plan as kept in the cache HOLIDAY_GROUP_ID_GROUP.
 */
public class HolidayGroupDto {

    /**
     * The holiday plan's id, boxed, so it stays null until set.
     */
    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
