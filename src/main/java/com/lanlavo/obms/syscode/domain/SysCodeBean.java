package com.lanlavo.obms.syscode.domain;

/**
 * An entry of the code dictionaries (table sys_code): its type, code, name (a message key) and state (1 in use).
 */
public class SysCodeBean {

    /**
     * The dictionary the entry belongs to; readSysCode always filters on it.
     */
    private String itemType;
    private String itemCode;
    /**
     * A message key, not display text.
     */
    private String itemName;
    /**
     * Boxed so a query can leave it null and match every state.
     */
    private Integer stat;

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Integer getStat() {
        return stat;
    }

    public void setStat(Integer stat) {
        this.stat = stat;
    }
}
