package com.zoho.pns.api;

import com.zoho.pns.api.internal.PnCredentials;

public class AndroidApiKey extends PnCredentials {

  /**
   *
   * @param apiKey - apikey
   * @param comments - comments
   */
  public AndroidApiKey(String apiKey,String comments){
    // Registers the key under the same "AND" platform code that Android devices use.
    super("AND", apiKey, comments);
  }

  /**
   * @param apnsmode - mode of the credentials
   */
  public void setGcmMode(String apnsmode){
    setMode(apnsmode);
  }

}
