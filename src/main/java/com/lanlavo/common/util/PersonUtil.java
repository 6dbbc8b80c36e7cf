package com.lanlavo.common.util;

import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.cache.redis.RedisCache;
import com.lanlavo.common.constants.CacheName;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Person ids (new ids, and the locks that keep two adds from taking one id: the hash PERSON_ID_LOCK_CACHE), card
 * numbers and person names.
 */
public final class PersonUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final int PERSON_ID_LENGTH = 10;

    private PersonUtil() {
    }

    /**
     * A new person id, not cached as a person, that this call has locked.
     */
    public static String getHLockPersonId() {
        Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
        // There is no retry limit. An id that is cached, or that another caller locked first, just
        // leads to a new draw.
        while (true) {
            String personId = newPersonId();
            // The cache is checked before the lock is taken, so no lock is taken for an id that is
            // already a person. The caller owns the lock it gets back and frees it with
            // releaseHLock.
            if (personCache.get(personId) == null && getHLock(personId)) {
                return personId;
            }
        }
    }

    /**
     * Locks the person id; false when it is locked already.
     */
    public static boolean getHLock(String personId) {
        return lockCache().getHLock(personId);
    }

    public static void releaseHLock(String personId) {
        lockCache().remove(personId);
    }

    public static void batchReleaseHLock(List<String> personIds) {
        lockCache().batchRemove(personIds);
    }

    /**
     * The number of new person ids, none of them in the used ids, cached as a person or locked (they are not
     * locked here).
     */
    public static List<String> batchGeneratePersonId(int count, Set<String> usedIds) {
        Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
        RedisCache lockCache = lockCache();
        // A negative count makes the ArrayList constructor throw IllegalArgumentException. A count
        // of 0 returns an empty list without drawing.
        List<String> personIds = new ArrayList<>(count);
        while (personIds.size() < count) {
            String personId = newPersonId();
            // Checking personIds as well keeps one batch from returning the same id twice.
            if (!usedIds.contains(personId) && !personIds.contains(personId) && personCache.get(personId) == null
                    && !lockCache.containKey(personId)) {
                personIds.add(personId);
            }
        }
        return personIds;
    }

    /**
     * The card number as it is stored: without surrounding blanks, in upper case; null stays null.
     */
    public static String formatCardNo(String cardNo) {
        // Locale.ROOT keeps the upper-casing the same whatever the server's default locale is.
        return cardNo == null ? null : cardNo.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * The person's name in the order of the locale's language: for Chinese the given zhName, else last name then
     * first name; for any other the given enName, else first name, a space and last name.
     */
    public static String formatPersonNameWithlocale(Locale locale, String firstName, String lastName, String zhName,
                                                    String enName) {
        String first = firstName == null ? "" : firstName;
        String last = lastName == null ? "" : lastName;
        // Only the language is compared, so zh_CN and zh_TW both take the Chinese order. A null
        // locale throws NullPointerException.
        if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            // The Chinese order has no separator, so last "L" and first "F" give "LF".
            return zhName != null ? zhName : last + first;
        }
        // The trim drops the space when a part is missing: first "Ann" with a null last name gives
        // "Ann", not "Ann ".
        return enName != null ? enName : (first + " " + last).trim();
    }

    private static String newPersonId() {
        StringBuilder personId = new StringBuilder(PERSON_ID_LENGTH);
        // The first digit is 1 to 9, so an id never starts with 0 and always has 10 digits. That
        // allows 9 × 10^9 ids.
        personId.append(1 + RANDOM.nextInt(9));
        while (personId.length() < PERSON_ID_LENGTH) {
            personId.append(RANDOM.nextInt(10));
        }
        return personId.toString();
    }

    private static RedisCache lockCache() {
        // The lock cache has to be a RedisCache, because getHLock and containKey are only reached
        // through it. Any other cache type throws ClassCastException.
        return (RedisCache) CacheManager.getInstance().getCache(CacheName.PERSON_ID_LOCK_CACHE);
    }
}
