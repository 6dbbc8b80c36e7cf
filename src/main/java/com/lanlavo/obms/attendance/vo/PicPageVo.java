package com.lanlavo.obms.attendance.vo;

/**
 * A person's picture: the person id and the picture's address.
 */
public class PicPageVo {

    private String personId;

    /**
     * The address as given by whoever filled it; this class neither checks nor fetches the
     * picture.
     */
    private String personPic;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonPic() {
        return personPic;
    }

    public void setPersonPic(String personPic) {
        this.personPic = personPic;
    }
}
