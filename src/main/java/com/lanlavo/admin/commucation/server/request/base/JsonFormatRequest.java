package com.lanlavo.admin.commucation.server.request.base;

/**
 * The body of a JSON message to a server; a message without parameters sends it as it is.
 */
public class JsonFormatRequest {
}
