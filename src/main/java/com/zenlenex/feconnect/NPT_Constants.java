package com.zenlenex.feconnect;

public class NPT_Constants {

  // MARK: Service Constants

  public static final String SERVICE_HOST = "https://tools.vendor.example/" +
      "FEConnect.Service/RestService.svc/";
  /**
   * A plain-HTTP address on a fixed private IP.
   */
  public static final String XML_HOST = "http://192.168.240.1/gainspan/profile/mcu";

}
