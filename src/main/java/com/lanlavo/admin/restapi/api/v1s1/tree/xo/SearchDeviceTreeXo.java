package com.lanlavo.admin.restapi.api.v1s1.tree.xo;

/**
 * Request of the resource-filter tree: the same fields as the map-filtered search, checked by the controller.
 */
public class SearchDeviceTreeXo extends SearchDeviceTreeWithMapXo {
}
