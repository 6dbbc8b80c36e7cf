package com.lanlavo;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the server: REST APIs and background services for devices, persons, access rules, attendance and events.
 */
@SpringBootApplication
@MapperScan({"com.lanlavo.**.dao", "com.lanlavo.**.mapper", "com.lanlavo.**.mappersharding"})
public class Application {

    // Mapper interfaces in any dao, mapper or mappersharding package under com.lanlavo are picked
    // up by the scan on this class.
    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
