package com.lanlavo;

import org.springframework.boot.test.context.SpringBootTest;

/**
 * One application context for all tests, on the test database of the local MariaDB and the local Redis.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "db.name=${test.db.name:lanlavo_test}",
        "thread.coreSize.issueAcsDesfire=3",
        "thread.maxSize.issueAcsDesfire=5",
        "stub.sign-in.tokens.d-test-token=901",
        "stub.sign-in.tokens.c-tree-user=9201",
        "stub.sign-in.tokens.k-attendance=1"})
public abstract class BaseSpringTest {
}
