package com.lanlavo.obms.restapi.api.v1s1.person.service;

import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;

import java.util.List;

/**
 * Cards of persons.
 */
public interface CardService {

    void batchInsert(List<Card> cards);

    /**
     * Drops the card numbers from the card cache, and the rooms (SIP ids, may be null) whose cached person is one of
     * the persons from the room cache.
     */
    void removeCardSipIdCache(List<String> personIds, List<String> sipIds, List<String> cardNos);
}
