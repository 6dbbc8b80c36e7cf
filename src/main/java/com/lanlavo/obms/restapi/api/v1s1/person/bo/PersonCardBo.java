package com.lanlavo.obms.restapi.api.v1s1.person.bo;

import java.util.List;

/**
 * A batch issue of cards: one card number a person ("" takes the person's cards away) and the validity
 * (UTC milliseconds) given to all of them.
 */
public class PersonCardBo {

    /**
     * One entry per person; an entry with cardNo "" takes that person's cards away.
     */
    private List<PersonCard> personCardList;

    /**
     * Start and end, UTC milliseconds, are given to every person of the list alike.
     */
    private Long startTime;

    private Long endTime;

    public List<PersonCard> getPersonCardList() {
        return personCardList;
    }

    public void setPersonCardList(List<PersonCard> personCardList) {
        this.personCardList = personCardList;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    /**
     * The card number for one person.
     */
    public static class PersonCard {

        private String personId;

        private String cardNo;

        public String getPersonId() {
            return personId;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }
    }
}
