package com.lanlavo.iams.common.export.base.utils;

import java.util.Map;

/**
 * A column of an export: the property it shows, its title, its cell format (FormatUtils) and, if
 * given, the texts of the property's codes.
 */
public class DataColumn {

    private String prop;

    private String title;

    private String format;

    /**
     * Null when the column was built with the three-argument constructor.
     */
    private Map<Object, Object> codeMap;

    public DataColumn(String prop, String title, String format) {
        this.prop = prop;
        this.title = title;
        this.format = format;
    }

    /**
     * Delegates so both constructors set the same three fields. The map is kept as given, not
     * copied.
     */
    public DataColumn(String prop, String title, String format, Map<Object, Object> codeMap) {
        this(prop, title, format);
        this.codeMap = codeMap;
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Map<Object, Object> getCodeMap() {
        return codeMap;
    }

    public void setCodeMap(Map<Object, Object> codeMap) {
        this.codeMap = codeMap;
    }

}
