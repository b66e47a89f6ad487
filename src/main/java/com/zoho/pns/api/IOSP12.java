package com.zoho.pns.api;

import com.zoho.pns.api.internal.PnCredentials;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import javax.xml.bind.DatatypeConverter;

public class IOSP12 extends PnCredentials {

  private String apnsmode;

  /**
   *
   * @param p12file Bytebuffer of the p12 file
   * @param password password to access the private key
   * @param comments
   * @throws Exception
   */
  public IOSP12(ByteBuffer p12file, String password, String comments) throws Exception {
    // Order matters. The certificate is encoded from a duplicate, and only then does the hash
    // consume the buffer, leaving its position at the limit.
    super("IOS", getStringCertificate(p12file), password, comments);
    setMd5Hash(getMD5Sum(p12file));
  }

  /**
   * @param apnsmode - mode of the credentials
   */
  public void setApnsMode(String apnsmode){
    setMode(apnsmode);
  }

  private static String getStringCertificate(ByteBuffer p12file){
    // Only the bytes between the current position and the limit are encoded.
    byte[] arr=new byte[p12file.remaining()];
    // read from a copy so the buffer can still be hashed afterwards
    p12file.duplicate().get(arr);
    return DatatypeConverter.printBase64Binary(arr);
  }

  private static String getMD5Sum(ByteBuffer p12file) throws Exception{
    byte[] data=new byte[p12file.remaining()];
    // Advances the caller's buffer to its limit.
    p12file.get(data);
    MessageDigest md = MessageDigest.getInstance("MD5");
    byte[] digest = md.digest(data);
    BigInteger bigInt = new BigInteger(1,digest);
    // toString(16) drops leading zeros; a digest starting with 0x0a gives 31 digits, and the loop
    // below restores the 32-digit form.
    String hashtext = bigInt.toString(16);

    // pad with leading zeros
    while(hashtext.length() < 32 ){
      hashtext = "0"+hashtext;
    }
    return hashtext;
  }
}
