/*
 * Builds form-encoded or JSON request bodies for the wallet server and hands each one to
 * ServiceHttpConnect2 for the POST, returning its response string. The encrypted senders join
 * fields into one "name=value::name=value" text, pass it through CodecUtils.encrypt, sign the
 * result with CodecUtils.signParam, and send both as encryptData and signature, with chosen fields
 * left in the clear beside them. The plain sender and the JSON sender skip encryption. The two TLS
 * members at the end are used by the version-check code for https URLs, and trustAllHosts only
 * affects connections opened after it runs.
 */
package com.talnerel.wallet.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnerel.base.codec.CodecUtils;
import com.talnerel.http.entity.MyNameValue;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class ServiceHttpConnect {
	private static final String TAG = "Http.ServiceHttpConnect";

	public static String sendRequestPostByEncrypt(Context context,
			List<MyNameValue> EncryptParams,
			String baseUrl, int timeout) throws Exception {
		// Only encrypted fields are collected here; plain fields go to the second builder, so they
		// never reach the cipher text.
		StringBuffer encryptPostData = new StringBuffer();

		StringBuilder noEncryptPostData = new StringBuilder();

		// Encrypted fields become "a=1::b=2". Plain fields are added after the signature as
		// "&c=3", their values URL encoded. A null name or value on an encrypted field throws here
		// through toString().
		for (MyNameValue Entry : EncryptParams) {
			if (Entry.isEncrypt()) {
				encryptPostData.append(Entry.getName().toString()).append("=");
				encryptPostData.append(Entry.getValue().toString()).append("::");
			}else{
				noEncryptPostData.append("&"+Entry.getName() + "=" + URLEncoder.encode(String.valueOf(Entry.getValue()), "UTF-8"));
			}
		}

		// Drops the trailing "::" left by the last encrypted field; with no encrypted fields an
		// empty string goes to encrypt.
		String rawData = encryptPostData.toString();

		if (rawData == null || "".equals(rawData)) {

		} else {
			rawData = rawData.substring(0, rawData.length() - 2);
		}

		String encrypt = CodecUtils.encrypt(rawData);
		// The signature covers the cipher text exactly as encrypt returned it, before the "+"
		// escape below.
		String signature = CodecUtils.signParam(encrypt);
		// In a form body a bare "+" decodes as a space, so each "+" in the cipher text and
		// signature is sent as "%2B"; other characters pass unchanged.
		String encrypt1 = encrypt.replace("+", "%2B");
		String signature1 = signature.replace("+", "%2B");

		// Example body: "encryptData=X&signature=Y&c=3", with plain fields in the order they had
		// in the list.
		String requestData = "encryptData=" + encrypt1 + "&signature="
				+ signature1+noEncryptPostData.toString();

		return ServiceHttpConnect2.httpPost(context,baseUrl, requestData,
				timeout);
	}

	/**
	 * Encrypts every field except requestType, validate and settleCardPic, which travel in the
	 * clear. A field missing from the list is sent with an empty value, and a repeated name keeps
	 * its last value. Nothing here is URL encoded; only settleCardPic has "+" turned into "%2B".
	 */
	public static String sendRequestPostByEncryptBalanceAccount(Context context,
			List<MyNameValue> params, String baseUrl,
			int timeout) throws Exception {
			String requestTypeV = "";
			String validateV = "";
			String settleCardPicV = "";
		StringBuffer postData = new StringBuffer();
		for (MyNameValue Entry : params) {
			// Names match exactly and case-sensitively; a null name or value throws a
			// NullPointerException through toString().
			if("requestType".equals(Entry.getName().toString())){
				requestTypeV =  Entry.getValue().toString();
			}else if("validate".equals(Entry.getName().toString())){
				validateV =  Entry.getValue().toString();
			}else if("settleCardPic".equals(Entry.getName().toString())){
				settleCardPicV =  Entry.getValue().toString();
			}else{
			postData.append(Entry.getName().toString()).append("=");
			postData.append(Entry.getValue().toString()).append("::");
			}
		}

		String rawdata = postData.toString();
		if (rawdata == null || "".equals(rawdata)) {

		} else {
			// Removes the final "::". For example, name=A and id=7 give "name=A::id=7".
			rawdata = rawdata.substring(0, rawdata.length() - 2);
		}
		String encrypt = CodecUtils.encrypt(rawdata);
		String signature = CodecUtils.signParam(encrypt);
		String encrypt1 = encrypt.replace("+", "%2B");
		String signature1 = signature.replace("+", "%2B");
		String requestdata = "requestType="+requestTypeV+"&validate="+validateV+"&encryptData="+encrypt1+"&signature="+signature1+"&settleCardPic="
		+settleCardPicV.replace("+", "%2B");
		return ServiceHttpConnect2.httpPost(context,baseUrl, requestdata, timeout);
	}
	
	
	/**
	 * Same scheme as the settle-card sender, with creditCardArmPic as the escaped clear field
	 * placed after the signature.
	 */
	public static String sendRequestPostByEncryptCreditCardInfo(Context context,
			List<MyNameValue> params, String baseUrl,
			int timeout) throws Exception {
			String requestTypeV = "";
			String validateV = "";
			String creditCardArmPicV = "";
		StringBuffer postData = new StringBuffer();
		for (MyNameValue Entry : params) {
			if("requestType".equals(Entry.getName().toString())){
				requestTypeV =  Entry.getValue().toString();
			}else if("validate".equals(Entry.getName().toString())){
				validateV =  Entry.getValue().toString();
			}else if("creditCardArmPic".equals(Entry.getName().toString())){
				creditCardArmPicV =  Entry.getValue().toString();
			}else{
			postData.append(Entry.getName().toString()).append("=");
			postData.append(Entry.getValue().toString()).append("::");
			}
		}

		String rawdata = postData.toString();
		if (rawdata == null || "".equals(rawdata)) {

		} else {
			rawdata = rawdata.substring(0, rawdata.length() - 2);
		}
		String encrypt = CodecUtils.encrypt(rawdata);
		String signature = CodecUtils.signParam(encrypt);
		String encrypt1 = encrypt.replace("+", "%2B");
		String signature1 = signature.replace("+", "%2B");
		String requestdata = "requestType="+requestTypeV+"&validate="+validateV+"&encryptData="+encrypt1+"&signature="+signature1+"&creditCardArmPic="
		+creditCardArmPicV.replace("+", "%2B");
		return ServiceHttpConnect2.httpPost(context,baseUrl, requestdata, timeout);
	}
	
	/**
	 * Sends every field in the clear as "a=1&b=2". Names are appended as given and values URL
	 * encoded.
	 */
	public static String sendRequestPost(Context context,
			List<MyNameValue> params, String baseUrl,
			int timeout) throws Exception {
		StringBuffer postData = new StringBuffer();
		for (MyNameValue Entry : params) {
			postData.append(Entry.getName().toString()).append("=");
			postData.append(URLEncoder.encode(Entry.getValue().toString(), "UTF-8")).append("&");
		}
		String requestdata = postData.toString();
		if (requestdata == null || "".equals(requestdata)) {

		} else {
			// Strips the trailing "&", and an empty list leaves an empty body. For example, a=1
			// and b="x y" give "a=1&b=x+y", since URLEncoder writes a space as "+".
			requestdata = requestdata.substring(0, requestdata.length() - 1);
		}
		return ServiceHttpConnect2.httpPost(context,baseUrl, requestdata, timeout);
	}
	
	/**
	 * Same split scheme with three clear fields, pic_04, pic_05 and pic_06, each "+"-escaped and
	 * appended after the signature in that order. Every other field is encrypted.
	 */
	public static String sendRequestPostByEncryptIdCardInfo(Context context,
			List<MyNameValue> params, String baseUrl,
			int timeout) throws Exception {
			String requestTypeV = "";
			String validateV = "";
			String pic_04_V = "";
			String pic_05_V = "";
			String pic_06_V = "";
		StringBuffer postData = new StringBuffer();
		for (MyNameValue Entry : params) {
			if("requestType".equals(Entry.getName().toString())){
				requestTypeV =  Entry.getValue().toString();
			}else if("validate".equals(Entry.getName().toString())){
				validateV =  Entry.getValue().toString();
			}else if("pic_04".equals(Entry.getName().toString())){
				pic_04_V =  Entry.getValue().toString();
			}else if("pic_05".equals(Entry.getName().toString())){
				pic_05_V =  Entry.getValue().toString();
			}else if("pic_06".equals(Entry.getName().toString())){
				pic_06_V =  Entry.getValue().toString();
			}else{
			postData.append(Entry.getName().toString()).append("=");
			postData.append(Entry.getValue().toString()).append("::");
			}
		}

		String rawdata = postData.toString();
		if (rawdata == null || "".equals(rawdata)) {

		} else {
			rawdata = rawdata.substring(0, rawdata.length() - 2);
		}
		String encrypt = CodecUtils.encrypt(rawdata);
		String signature = CodecUtils.signParam(encrypt);
		String encrypt1 = encrypt.replace("+", "%2B");
		String signature1 = signature.replace("+", "%2B");
		String requestdata = "requestType="+requestTypeV+"&validate="+validateV+"&encryptData="+encrypt1+"&signature="+signature1+"&pic_04="
		+pic_04_V.replace("+", "%2B")+"&pic_05="+pic_05_V.replace("+", "%2B")+"&pic_06="+pic_06_V.replace("+", "%2B");
		return ServiceHttpConnect2.httpPost(context,baseUrl, requestdata, timeout);
	}
	
	/**
	 * Serializes the map to a JSON object with Gson and posts it through httpPostJson, logging
	 * non-empty output under "request". With String keys the complex-key option changes nothing.
	 */
	public static String sendRequestByJson(Context context,HashMap<String , String> paramMap, String baseUrl,
			int timeout) throws Exception {
		StringBuffer postData = new StringBuffer();
		Gson gson = new GsonBuilder()
		.enableComplexMapKeySerialization()
		.create();
		
		String requestJsondata = gson.toJson(paramMap);
		if(!TextUtils.isEmpty(requestJsondata)){
			Utils.LogInfo("request", "requestdata=="+requestJsondata);
		}
		return ServiceHttpConnect2.httpPostJson(context,baseUrl, requestJsondata, timeout);
	}
	
	// Checks the host name with the platform's default verifier.
	public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {  
        // The default verifier is fetched on every call, so a later setDefaultHostnameVerifier
        // change is picked up.
        public boolean verify(String hostname, SSLSession session) {  
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);  
        }  
    };  
	
  // Installs a default TLS socket factory backed by the platform's trust store.
  @SuppressLint("TrulyRandom")
public static void trustAllHosts() {  
        try {  
            // With null key and trust managers, init falls back to the defaults. The factory is
            // installed process-wide and applies to HttpsURLConnection objects created afterwards.
            SSLContext sc = SSLContext.getInstance("TLS");  
            sc.init(null, null, new java.security.SecureRandom());  
            HttpsURLConnection  
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());  
        } catch (Exception e) { 
            // A failure is only printed, and the previous default factory stays in place.
            e.printStackTrace();
        }  
    }  
}
