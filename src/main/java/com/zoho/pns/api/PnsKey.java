/*
 * The configured product name is fixed when the object is built, while scope and app id are
 * checked only when getPnsKey is called.
 */
package com.zoho.pns.api;

import com.adventnet.wms.common.exception.WMSException;

/**
* This class formulates the PNS key from service, scope, app unique id and optional segmentation key.
*/
public class PnsKey
{
    private String scope, appUniqueID, segmentationKey ;
    /**
     * Read from ConfManager when the object is built, not passed in by callers.
     */
    private final String service = ConfManager.getPrd();

    public PnsKey(String scope, String appUniqueID)
    {
        this(scope, appUniqueID, null); 
    }

    public PnsKey(String scope, String appUniqueID, String segmentationKey)
    {
        this.scope = scope;
        this.appUniqueID = appUniqueID;
        this.segmentationKey = segmentationKey;
    }

    /**
    * Method to formulate key.
    * <p>
    *
    * @return String key
    * @exception WMSException
    */
    public String getPnsKey() throws WMSException
    {
        // Validation happens here rather than in the constructors, so a key with missing parts can
        // be built but fails only when used.
        validate();
        if(segmentationKey != null && !segmentationKey.isEmpty())
        {
           // With service "crm", scope "us", app id "a1" and segment "s", the result is
           // "crm_us_a1#$s"; a null or empty segment gives "crm_us_a1".
           return (service + "_" + scope + "_" + appUniqueID + "#$" + segmentationKey);           
        }
        else
        {
           return (service + "_" + scope + "_" + appUniqueID);
        }
    }

    private void validate() throws WMSException
    {
        if(service == null)
        {
            throw new WMSException("service not specified");
        }
	if(scope == null)
        {
            throw new WMSException("scope not specified");
        }
        if(appUniqueID == null)
        {
            throw new WMSException("appUniqueID not specified");
        }
    }

}
