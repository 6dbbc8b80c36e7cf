package com.lanlavo.admin.commucation.server.response.vms;

/**
 * The parameters of the answer to opening windows.
 */
public class TvWallOpenWindowsResponseParam {
}
