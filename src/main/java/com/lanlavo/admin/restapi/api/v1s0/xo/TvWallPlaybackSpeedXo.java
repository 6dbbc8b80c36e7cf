package com.lanlavo.admin.restapi.api.v1s0.xo;

/**
 * The playback speed of a tv wall window.
 */
public class TvWallPlaybackSpeedXo {
}
