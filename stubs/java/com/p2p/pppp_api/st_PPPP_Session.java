package com.p2p.pppp_api;

/**
 * Stand-in for the P2P library's session-info struct (PPPP native library, not available).
 * PPPP_Check takes one; no caller reads any of its fields.
 */
public class st_PPPP_Session {
}
