package com.lanlavo.admin.restapi.api.v1s0.xo.tree;

/**
 * Request of the flat device tree: the clicked node (none for the root), the node types wanted (codes of TreeNodeTypeEnum), "0" in cascading to leave out other domains, and a keyword.
 */
public class DeviceTreeSearchXo {

    /**
     * All four fields are plain strings with no validation in this class. Parsing, defaults and
     * the meaning of each code are left to whatever reads them.
     */
    private String keyWord;

    private String id;

    private String nodeType;

    private String cascading;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getCascading() {
        return cascading;
    }

    public void setCascading(String cascading) {
        this.cascading = cascading;
    }
}
