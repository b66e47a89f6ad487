/*
 * Authentication from a zuid and OAuth token, passing 11 to the parent. getSpecificInfo adds the
 * service name and scope, so set both before calling it, because Hashtable.put rejects null
 * values.
 */
package com.zoho.pns.api;

import com.zoho.pns.api.internal.UNSAuthentication;

import java.util.Hashtable;

public class IAMClientOAuth extends UNSAuthentication {

  private String servicename;
  private String scope;

  public IAMClientOAuth(String zuid,String oauthtoken){
    super(zuid,oauthtoken,11);
  }

  public void setServiceName(String service){
    this.servicename=service;
  }

  public void setScope(String scope){
    this.scope=scope;
  }

  @Override
  public Hashtable getSpecificInfo(){
    Hashtable info=new Hashtable();
    info.put("iamservicename",servicename);
    info.put("scope",scope);
    return info;
  }
}
