package com.orange.authentication.manager;

/**
 * Operator (MCO) sent to USSO as wt-mco=MCO=&lt;name()&gt;.
 */
public enum OLUssoMCO {
	OFR
}
