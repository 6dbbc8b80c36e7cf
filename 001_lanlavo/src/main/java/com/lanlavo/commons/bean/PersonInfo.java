package com.lanlavo.commons.bean;

/**
 * A person as kept in the person cache.
 */
public class PersonInfo {

    private String personPic;

    public String getPersonPic() {
        return personPic;
    }

    public void setPersonPic(String personPic) {
        this.personPic = personPic;
    }
}
