package com.lanlavo.admin.restapi.api.v1s0.xo;

/**
 * A tv wall to start or stop.
 */
public class TvWallStartStopXo {
}
