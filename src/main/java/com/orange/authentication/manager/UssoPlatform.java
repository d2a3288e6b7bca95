package com.orange.authentication.manager;

/**
 * Class that manage OL USSO platform
 * 
 */
final class UssoPlatform 
{
	/** Sign-in base of this machine (setting vode.sso, e.g. http://127.0.0.1:18081/); unset = the hosts below. */
	private static final String SSO = System.getProperty("vode.sso");

	/***********************************************************************************************
	 * 
	 * CONSTRUCTORS. 
	 * 
	 **********************************************************************************************/
	private UssoPlatform()
	{
		
	}
	
	
	/***********************************************************************************************
	 * 
	 * PACKAGE METHODS. 
	 * 
	 **********************************************************************************************/
	/**
	 * static method which gets the current USSO SSO Uri.
	 * 
	 * @return The current USSO URI : String value.
	 */
	static String getUssoUri()
	{
		if (SSO != null) return SSO;
		switch(getCurrentPlatform())	
		{
		case PROD_COM_PLATFORM:
			return "https://sso.portal-com.example/";
		case PROD_OFR_PLATFORM:
			return "https://sso.portal-fr.example/";
		case PREPROD_OFR_PLATFORM:
			return "https://ssl-tb1n.portal-fr.example/";
		case PREPROD_COM_PLATFORM:
			return "https://ssl-tb1n.portal-com.example/";	
		case INTEG_OFR_PLATFORM:
			return "https://pprod.mdsp.rec.portal-fr.example/";
		case INTEG_COM_PLATFORM:
			return "https://tb2n1.portal-com.example/";	
		default:
			return "https://sso.portal-fr.example/";
		}
    }
    
	/**
	 * static method which gets the current USSO Implicit SSO Uri.
	 * 
	 * @return The current USSO URI : String value.
	 */
	static String getUssoImplicitUri()
	{
		if (SSO != null) return SSO;
		switch(getCurrentPlatform())	
		{
		case PROD_COM_PLATFORM:
			return "http://sso.portal-com.example/";
		case PREPROD_OFR_PLATFORM:
			return "http://tb1n.portal-fr.example/";
		case PREPROD_COM_PLATFORM:
			return "http://tb1n.portal-com.example/";	
		case INTEG_OFR_PLATFORM:
			return "http://pprod.mdsp.rec.portal-fr.example/";
		case INTEG_COM_PLATFORM:
			return "http://tb2n1.portal-com.example/";	
		case PROD_OFR_PLATFORM:
		default:
			return "http://sso.portal-fr.example/";
		}
	}
	/**
	 * static method which gets the current USSO OTP Uri.
	 * 
	 * @return The current USSO OTP URI : String value.	
	 * @throws IllegalArgumentException
	 */
	static String getOtpUri() throws IllegalArgumentException
	{
		if (SSO != null) return SSO;
		switch(getCurrentPlatform())
    	{
    	case PROD_OFR_PLATFORM:
    	case PROD_COM_PLATFORM:
    		return "https://eui.portal-fr.example/";
    	case PREPROD_OFR_PLATFORM:
    	case PREPROD_COM_PLATFORM:
    		return "https://eui-rec.portal-fr.example/";
    	case INTEG_OFR_PLATFORM:
    	case INTEG_COM_PLATFORM:
			return "https://eui-natnext.portal-fr.example/";
    	default:
    		return "https://eui.portal-fr.example/";
    	}
	}
	
	/**
	 * static method which gets the current wassup cookie name.
	 * 
	 * @return The current wassup cookie name : String value
	 */
	static String getWassupCookieName()
	{
		return "wassup";
	}
	
	/**
	 * static method which gets the current wassup cookie path.
	 * 
	 * @return The current wassup cookie path : String value
	 */
	static String getWassupCookiePath()
	{
		return "/";
	}
	
	/**
	 * static method which gets the current wassup cookie domain.
	 * 
	 * @return The current wassup cookie domain : String value
	 */
	static String getWassupCookieDomain()
	{
		switch(getCurrentPlatform())	
		{
		case PROD_COM_PLATFORM:
		case PREPROD_COM_PLATFORM:
		case INTEG_COM_PLATFORM:
			return ".portal-com.example";
		default:
			return ".portal-fr.example";
		}
	}
	
	static OLUssoPlatformType getCurrentPlatform()
	{
		 OLUssoPlatformType platformType = null;
		 if(OLAuthenticationManager.getInstance() != null)
		 {
			//Get the platform from OLAuthenticationManager
			platformType = OLAuthenticationManager.getInstance().getPlatform();
		 }
		 
		 return platformType;
	}
}
