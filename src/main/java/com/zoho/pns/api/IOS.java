/*
 * iOS device registration: the bundle identifier and device token go to the parent's setAppID and
 * setNfID. getSpecificInfo reports the APNS mode, so set it first, because Hashtable.put rejects
 * null values.
 */
package com.zoho.pns.api;

import com.zoho.pns.api.internal.Device;
import com.zoho.pns.api.internal.UNSAuthentication;

import java.util.Hashtable;

public class IOS extends Device {
  private String apnsmode;

  public IOS(UNSAuthentication unsauth){
    super("IOS",unsauth);
  }

  public void setBundleIdentifier(String name){
    setAppID(name);
  }

  public void setDeviceToken(String key){
    setNfID(key);
  }

  public void setAPNSMode(String mode){
    this.apnsmode=mode;
  }

  @Override
  protected Hashtable getSpecificInfo() {
    Hashtable info=new Hashtable();
    info.put("apnsmode",apnsmode);
    return info;
  }
}
