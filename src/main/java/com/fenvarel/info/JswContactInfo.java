package com.fenvarel.info;

/**
 * A gateway contact. The gateway keeps none (see JswP2PGateway.getContactCount), so it carries no
 * fields.
 */
public class JswContactInfo {
}
