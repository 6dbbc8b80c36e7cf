package com.lanlavo.iams.biz.dictionary.bean;

/**
 * A dictionary entry as shown to callers; name is the key of its text in the i18n bundle.
 */
public class DictionaryBean {

    /**
     * Same fields as Dictionary without the id; this is what lookups by type return.
     */
    private String type;

    private String code;

    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
