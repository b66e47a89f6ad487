/*
 * Builds a push payload as one flat Hashtable: the message trimmed to about 150 UTF-8 bytes,
 * common extra info, and platform-specific fields. The inner IOS and Android classes are
 * non-static, so they are created from an UnsPush instance and write into the same table, under
 * keys prefixed "IOS." and "AND.". The size-limited setters return 1 when the value is stored, 0
 * for null or a failure, and otherwise the negative number of bytes over the limit.
 */
package com.zoho.pns.api;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

public class UnsPush
{
    /**
     * A limit in UTF-8 bytes, not characters.
     */
    private static final int MAX_ALERT_LENGTH = 150;
    private static final int MAX_ADDINFO_LENGTH_COMMON = 3072;
    private static final int MAX_ADDINFO_LENGTH_IOS = 3072;
    private static final int MAX_ADDINFO_LENGTH_ANDROID = 3072;
    /**
     * Hashtable rejects null keys and values, so setters without a null check throw
     * NullPointerException when given null.
     */
    private Hashtable data = new Hashtable();
    
    public UnsPush(String msg)
    {
        try
        {
            
            int mlen = msg.getBytes("UTF-8").length;
            // Example: a 200-byte message is cut to 148–152 bytes, and appending "..." makes the
            // stored message up to 155 bytes. A null msg throws inside the try, so no "msg" key is
            // stored.
            if(mlen>MAX_ALERT_LENGTH)
            {
                msg = trimStringToSpecifiedBytes(msg,MAX_ALERT_LENGTH) + "...";
            }
            data.put("msg",msg);
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void setReferenceID(String rfid)
    {
        if(rfid!=null)
        {
            data.put("rfid",rfid);
        }
    }
    
    public String getReferenceID()
    {
        return (String)data.get("rfid");
    }
    
    public void setType(String type)
    {
        data.put("type",type);
    }
    
    public void setExpiry(int expiryTime)
    {
        // Stored as a decimal string.
        data.put("expiryTime", ""+expiryTime);
    }
    
    /**
     * Example: a 3100-byte serialised value returns 3072-3100 = -28 and stores nothing; exactly
     * 3072 bytes is stored and returns 1.
     */
    public int setAdditionalInfo(Object info)
    {
        int mlen = 0;
        try
        {
            if(info == null)
            {
                return 0; 
            }
            String strInfo = HttpDataWraper.getString(info);
            mlen = strInfo.getBytes("UTF-8").length;
            if(mlen<=MAX_ADDINFO_LENGTH_COMMON)
            {
                data.put("addInfoCommon",strInfo);
                return 1;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return 0;
        }
        return MAX_ADDINFO_LENGTH_COMMON-mlen;
    }
    
    /**
     * Returns the bytes left before the limit, negative when over, and -1 when conversion or
     * encoding throws. Nothing is stored.
     */
    public int checkAdditionalInfoSize(Object info)
    {
        try
        {
            String strInfo = HttpDataWraper.getString(info);
            int mlen = strInfo.getBytes("UTF-8").length;
            return MAX_ADDINFO_LENGTH_COMMON-mlen;
        }
        catch(Exception e)
        {
        }
        return -1;
    }
    
    /**
     * Writes iOS-only fields into the enclosing push's table.
     */
    public class IOS
    {
        public void setAlertTitle(String alertTitle)
        {
            if(alertTitle!=null)
            {
                data.put("IOS.alertTitle",alertTitle);
            }
        }
        
        public void setAlertSubTitle(String alertSubTitle)
        {
            if(alertSubTitle != null)
            {
                data.put("IOS.alertSubTitle",alertSubTitle);
            }
        }
        
        public void setMultiMediaInfo(String mediaUrl)
        {
            if(mediaUrl != null)
            {
                data.put("IOS.mmInfo",mediaUrl);
            }
        }
        
        public void setMsgTitle(String msgTitle)
        {
            if(msgTitle != null)
            {
                data.put("IOS.msgTitle",msgTitle);
            }
        }
        
        public void overRideWithLargeMessage(String msg)
        {
            if(msg != null)
            {
                // Stored apart from "msg" and not trimmed, unlike the constructor's message.
                data.put("IOS.bigMsg",msg);
            }
        }
        
        /**
         * Same return rules as the outer setAdditionalInfo, with the iOS limit and key.
         */
        public int setAdditionalInfo(Object info)
        {
            int mlen = 0;
            try
            {
                if(info == null)
                {
                    return 0;
                }
                String strInfo = HttpDataWraper.getString(info);
                mlen = strInfo.getBytes("UTF-8").length;
                if(mlen<=MAX_ADDINFO_LENGTH_IOS)
                {
                    data.put("IOS.addInfo",strInfo);
                    return 1;
                }                
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return 0;
            }
            return MAX_ADDINFO_LENGTH_IOS-mlen;
        }
        
        public int checkAdditionalInfoSize(Object info)
        {
            try
            {
                String strInfo = HttpDataWraper.getString(info);
                int mlen = strInfo.getBytes("UTF-8").length;
                return MAX_ADDINFO_LENGTH_IOS-mlen;
            }
            catch(Exception e)
            {
            }
            return -1;
        }
        
        public void enableBackgroundAppRefresh()
        {
            // Flags are stored as the string "true".
            data.put("IOS.bgAppRefresh","true");
        }
        public void setCategory(String categoryId)
        {
            data.put("IOS.category",categoryId);
        }
        
        public void setTitle(String title)
        {
            data.put("IOS.title",title);
        }
        
        public void playCustomSound(String fileName)
        {
            data.put("IOS.soundfile",fileName);
        }
        public void setMutableContent()
        {
            data.put("IOS.mutableContent","true");
        }
        public void setThreadId(String threadId)
        {
            data.put("IOS.threadId",threadId);
        }
        
    }
    
    /**
     * Writes Android-only extra info into the enclosing push's table, under the "AND." prefix.
     */
    public class Android
    {
        public int setAdditionalInfo(Object info)
        {
            int mlen = 0;
            try
            {
                if(info == null)
                {
                    return 0;
                }
                String strInfo = HttpDataWraper.getString(info);
                mlen = strInfo.getBytes("UTF-8").length;
                if(mlen<=MAX_ADDINFO_LENGTH_ANDROID)
                {
                    data.put("AND.addInfo",strInfo);
                    return 1;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return 0;
            }
            return MAX_ADDINFO_LENGTH_ANDROID-mlen;
        }
        public int checkAdditionalInfoSize(Object info)
        {
            try
            {
                String strInfo = HttpDataWraper.getString(info);
                int mlen = strInfo.getBytes("UTF-8").length;
                return MAX_ADDINFO_LENGTH_ANDROID-mlen;
            }
            catch(Exception e)
            {
            }
            return -1;
        }
    }
    
    public Object getAdditionalInfo()
    {
        // Only the common info is decoded back, through HttpDataWraper.getObject; the platform
        // entries are not read.
        if(data.get("addInfoCommon")!=null)
        {
            return HttpDataWraper.getObject((String)data.get("addInfoCommon"));
        }
        return null;
    }
    public Hashtable getHash()
    {
        // Returns the backing table itself, so changes made by the caller change this push.
        return data;
    }
    
    /**
     * Cuts the message near bytesLength. It estimates bytes per character, cuts at that index,
     * then grows until at least bytesLength-2 or shrinks until at most bytesLength+2, so the
     * result is near the target but not always exactly on it. Bytes here are counted in UTF-8.
     */
    public String trimStringToSpecifiedBytes(String message, int bytesLength)
    {
        int minBytesLength =  bytesLength-2;
        int maxBytesLength = bytesLength+2;
        StringBuffer completeMsgBuffer = new StringBuffer(message);
        StringBuffer retFormattedMsgBuffer = new StringBuffer();
        try
        {
            int messageSizeInBytes = String.valueOf(completeMsgBuffer).getBytes("UTF-8").length;
            int strLengthofMsg = completeMsgBuffer.length();
            // Every char is at least one UTF-8 byte, so the ratio rounds to 1 or more. Example:
            // 100 chars in 190 bytes gives 1.9, which rounds to 2, so a 150-byte target starts at
            // index 75.
            int bytesPerChar =  Math.round((float)messageSizeInBytes / strLengthofMsg);
            // Math.min keeps the starting cut within the message when the estimate overshoots.
            int index = Math.min(strLengthofMsg, (int)Math.round((double)bytesLength/bytesPerChar)) ;
            retFormattedMsgBuffer.append(completeMsgBuffer,0, index);
            int currentBytesUsed = String.valueOf(retFormattedMsgBuffer).getBytes("UTF-8").length;
            if(currentBytesUsed == bytesLength )
            {
                return String.valueOf(retFormattedMsgBuffer);
            }
            else if(currentBytesUsed < minBytesLength )
            {
                // Grows one char at a time until reaching bytesLength-2, counting each char's own
                // UTF-8 size. For the 75-char cut above, if it covers only 120 bytes, chars are
                // added until it reaches 148 or more.
                while(currentBytesUsed < minBytesLength ) 
                {
                    retFormattedMsgBuffer.append(completeMsgBuffer.charAt(index));
                    currentBytesUsed += (Character.toString (completeMsgBuffer.charAt (index))).getBytes("UTF-8").length;
                    ++index ;
                }
            }
            else if(currentBytesUsed > maxBytesLength)
            {
                // Shrinks from the end, subtracting the removed char's byte size, until at most
                // bytesLength+2.
                while (currentBytesUsed > maxBytesLength )
                {
                    --index ;
                    currentBytesUsed -= (Character.toString (retFormattedMsgBuffer.charAt (index))).getBytes("UTF-8").length;
                    retFormattedMsgBuffer.delete (index,index+1);
                }
            }
        }
        catch(Exception e)
        {
            // On an exception the part built so far is returned.
            e.printStackTrace();
        }
        return String.valueOf(retFormattedMsgBuffer);
    }
}
