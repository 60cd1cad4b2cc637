package com.zenlenex.feconnect;

public class NPT_Constants {

  // MARK: Service Constants

  public static final String SERVICE_HOST = System.getProperty("feconnect.service.host",
      "https://tools.vendor.example/" + "FEConnect.Service/RestService.svc/");

  /**
   * The web service that the update check, the catalog sync and the image and firmware downloads
   * call; the system property points it elsewhere.
   */
  public static final String TOOLS_SERVICE_HOST = System.getProperty("feconnect.service.tools",
      "https://tools.service.example/FEConnect.Service/RestService.svc/");
  /**
   * A plain-HTTP address on a fixed private IP.
   */
  public static final String XML_HOST = System.getProperty("feconnect.drive", "http://192.168.240.1/gainspan/profile/mcu");

}
