package com.lanlavo.iams.commucation.convert;

/**
 * Marks a message bean that is read from JSON.
 */
public interface JsonFormat {
}
