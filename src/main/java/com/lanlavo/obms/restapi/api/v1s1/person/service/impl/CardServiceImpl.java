/*
 * Spring service for cards: inserts go straight to CardDao, and removeCardSipIdCache clears
 * entries from two caches obtained through CacheManager.getInstance().
 */
package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.CardDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.service.CardService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CardServiceImpl implements CardService {

    @Resource
    private CardDao cardDao;

    @Override
    public void batchInsert(List<Card> cards) {
        cardDao.batchInsert(cards);
    }

    @Override
    public void removeCardSipIdCache(List<String> personIds, List<String> sipIds, List<String> cardNos) {
        // Card numbers are removed without checking who owns them, whereas a SIP id entry is
        // removed only while it still maps to one of the given persons.
        CacheManager.getInstance().getCache(CacheName.ACCESS_CARD_NUM_PERSONID).batchRemove(cardNos);
        if (sipIds != null) {
            Cache sipIdCache = CacheManager.getInstance().getCache(CacheName.ACCESS_SIPID_PERSONID);
            for (String sipId : sipIds) {
                Object personId = sipIdCache.get(sipId);
                // The cached value is compared through toString, and personIds must not be null
                // whenever sipIds holds an id that is cached.
                if (personId != null && personIds.contains(personId.toString())) {
                    sipIdCache.remove(sipId);
                }
            }
        }
    }
}
