/*
 * Android device registration with type "AND": the package name and registration key go to the
 * parent's setAppID and setNfID. The provider starts as ConfManager's default third-party GCM
 * provider.
 */
package com.zoho.pns.api;

import com.zoho.pns.api.internal.Device;
import com.zoho.pns.api.internal.UNSAuthentication;

import java.util.Hashtable;

public class Android extends Device {

  private String provider=ConfManager.getDefaultThirdPartyGcmProvider();

  public Android(UNSAuthentication unsauth){
    super("AND",unsauth);
  }

  public void setPackageName(String name){
    setAppID(name);
  }

  public void setRegistrationKey(String key){
    setNfID(key);
  }

  public void setProvider(String provider){
    this.provider=provider;
  }

  @Override
  protected Hashtable getSpecificInfo() {
    // A null provider returns null rather than an empty table. Otherwise the table holds a single
    // serviceprovider entry.
    if(provider!=null){
      Hashtable andHash=new Hashtable();
      andHash.put("serviceprovider",provider);
      return andHash;
    }
    return null;
  }

}
