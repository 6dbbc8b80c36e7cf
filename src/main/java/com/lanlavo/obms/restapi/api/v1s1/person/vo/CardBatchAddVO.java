package com.lanlavo.obms.restapi.api.v1s1.person.vo;

import java.util.List;

/**
 * The card numbers refused in a batch issue of cards.
 */
public class CardBatchAddVO {

    private List<String> cardNos;

    /**
     * The list is stored as given, not copied, so later changes to it show here.
     */
    public CardBatchAddVO(List<String> cardNos) {
        this.cardNos = cardNos;
    }

    public List<String> getCardNos() {
        return cardNos;
    }
}
