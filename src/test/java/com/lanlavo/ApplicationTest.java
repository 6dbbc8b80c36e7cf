/*
 * Checks that the shared application context reaches both back ends: the connected schema's name
 * must begin with lanlavo_test, and a Redis value written with a ten-second expiry must read back
 * unchanged, so leftovers of the key disappear by themselves.
 */
package com.lanlavo;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ApplicationTest extends BaseSpringTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void startsAgainstMariaDbAndRedis() {
        assertTrue(jdbcTemplate.queryForObject("SELECT DATABASE()", String.class).startsWith("lanlavo_test"));
        redisTemplate.opsForValue().set("ApplicationTest::ping", "pong", 10, TimeUnit.SECONDS);
        assertEquals("pong", redisTemplate.opsForValue().get("ApplicationTest::ping"));
    }
}
