package com.orange.authentication.manager;

/**
 * USSO platforms; UssoPlatform gives the hosts of each.
 */
public enum OLUssoPlatformType {
	PROD_OFR_PLATFORM, PROD_COM_PLATFORM, PREPROD_OFR_PLATFORM, PREPROD_COM_PLATFORM, INTEG_OFR_PLATFORM, INTEG_COM_PLATFORM
}
