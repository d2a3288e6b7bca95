package com.orange.labs.fr.vode;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.orange.labs.fr.vode";
  public static final String BUILD_TYPE = "prodUnsigned";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "3.0.2";
  public static final String PATH = "vod-webapp";
  public static final String BASE = "http://vod.app.example";
  public static final String BASE_CGU = "https://cgu.app.example";
  public static final String BASE_AMP = "http://sso.app.example/amp_generic";
  public static final String UNIVERSE_CATALOG_VOD = "vod";
  public static final String UNIVERSE_CATALOG_SVOD = "lbplay";
  public static final String UNIVERSE_ALAUNE = "vod";
  public static final String WT = "https://ssl-sso.app.example/vode";
  public static final String WT_nosso = "http://sso.app.example/vode";
  public static final boolean WT_SDK_PROD = true;
  public static final String PREFIX_COMPLETION = "http://completion.app.example/proxy/cmplnewtv/?query=";
  public static final String SUFFIX_COMPLETION = "&originId=04-VODE&searchType=0";
  public static final String CLETV_WEBAPP_ID = "YOUR_RECEIVER_APP_ID";
  public static final boolean DEBUG = false;
  public static final String ANALYTICS_ID = "Endpoint=france.device.mobileengagement.windows.net;SdkKey=YOUR_SDK_KEY;AppId=YOUR_APP_ID";
}
