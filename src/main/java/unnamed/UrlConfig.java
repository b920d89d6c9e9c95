/*
 * Builds service URLs and the user-agent string from MainCanvas values once, when the class is
 * first initialized. Later changes to those MainCanvas fields are not picked up.
 */
package unnamed;

/** UrlConfig
 *
 * Service URLs and client identification strings.
 */
public final class UrlConfig
{
  public static String serviceUrl = MainCanvas.xmlrpcUrl+"/xmlservice.cgi";

  public static String defaultBase ;

	private static String platformAgent = "J2ME/" + MainCanvas.version;
  public static String clientVersion = MainCanvas.localeCode;
	private static String language = MainCanvas.preferredLocale;
  public static String deviceType = MainCanvas.deviceType;
  public static String customerId = MainCanvas.customerId;
  public static String variant = MainCanvas.variant;

	/**
	 * Static fields initialize in the order they are written, so customerId, variant and
	 * deviceType must stay above this line. If moved below, they would still be null here and the
	 * text "null" would appear in the string.
	 */
	private static String clientInfo = " (customerid=" + UrlConfig.customerId + ",variant=" + UrlConfig.variant + ",man=" + 
	  MainCanvas.matchedPlatform + ",mod=" + 
	  MainCanvas.platformVersion + ",devicetype=" + UrlConfig.deviceType + ")";

  /**
   * Relies on platformAgent and clientInfo already being set above. The result has the form
   * "J2ME/<version> (customerid=...,devicetype=...)".
   */
  public static String userAgent = platformAgent + clientInfo;

  public static String mapTileUrl = MainCanvas.mapUrl + "/cgi-bin/getmaptile.php?";
  
  /**
   * Carries the customer id and preferred locale as query parameters. Like the other fields, these
   * are fixed when the class is first initialized.
   */
  public static String placeSearchUrl = "http://wap.example/placesearchcriteriaforclient.php?ctag=" + UrlConfig.customerId + "&lan=" + UrlConfig.language;
  public static String placeViewPath = "/place.cgi?op=view&id=";
  public static String peopleViewPath = "/people.cgi?uid=";
  public static String poiViewPath = "/poi.cgi?op=view&id=";
  public static String testServerUrl = "http://10.0.0.172/";
  public static boolean debugMode = MainCanvas.releaseBuild;
}
