package com.alrelix.nativesocket;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Registry that maps integer request IDs to MHttpClient objects so callers can drive requests by
 * ID alone. A caller first calls AddMHttpClient, then the Set* methods, then a Begin* method,
 * reads results after the callback, and finally calls RemoveMHttpClient. It also owns the single
 * OkHttpClient every request is sent through.
 */
public class MHttpClientMgr {
    Map<Integer, MHttpClient> m_MHttpClientDic = new HashMap<Integer, MHttpClient>();
    static MHttpClientMgr instance;
    private  OkHttpClient client;
    /**
     * Seconds used for the connect, read and write timeouts of the shared client; it is read only
     * when that client is first built.
     */
    private int m_TimeOut = 10;

    public OkHttpClient GetHttpClient(){
        if(client== null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(m_TimeOut, TimeUnit.SECONDS)
                    .readTimeout(m_TimeOut, TimeUnit.SECONDS)
                    .writeTimeout(m_TimeOut, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static MHttpClientMgr GetInstance(){
        if(instance == null){
            instance = new MHttpClientMgr();
        }
      return instance;
    }
    public void AddMHttpClient(int HttpID){
        MHttpClient client =new MHttpClient();
        client.SetHttpID(HttpID);
        // Adding an ID that already exists replaces the old client in the map without clearing it.
        m_MHttpClientDic.put(HttpID,client);
    }
    public void RemoveMHttpClient(int HttpID){
      // The client is fetched before removal so it can be cleared afterwards; a missing ID yields
      // null and is simply ignored.
      MHttpClient client = m_MHttpClientDic.get(HttpID);
      m_MHttpClientDic.remove(HttpID);
      if(client !=null){
        client.Clear();
      }
    }
   public void  SetUrl(int HttpID ,String url) {
      // Each per-ID forwarder requires the ID to have been added; for an unknown ID the map
      // returns null and the call throws NullPointerException.
      m_MHttpClientDic.get(HttpID).SetUrl(url);
    }
    public  void SetMethod (int HttpID,String method){
       m_MHttpClientDic.get(HttpID).SetMethod(method);
     }
  public  void SetTimeout (int HttpID,int timeout){
        m_MHttpClientDic.get(HttpID).SetTimeout(timeout);
  }
    public void SetContentType (int HttpID,String contentType){
      m_MHttpClientDic.get(HttpID).SetContentType(contentType);
    }
    public void SetUserAgent(int HttpID,String userAgent) {

      m_MHttpClientDic.get(HttpID).SetUserAgent(userAgent);

    }
    public void SetContentLength(int HttpID ,long contentLength) {
      m_MHttpClientDic.get(HttpID).SetContentLength(contentLength);

    }
    public  void SetHeaders(int HttpID ,String key, String value){
      m_MHttpClientDic.get(HttpID).SetHeaders(key,value);
    }
    public byte[] EndGetData(int HttpID) {
      return m_MHttpClientDic.get(HttpID).EndGetData();
    }

    public String GetStatusCode(int HttpID) {
      return m_MHttpClientDic.get(HttpID).GetStatusCode();
    }
    public void BeginGetResponse(int HttpID) {
      m_MHttpClientDic.get(HttpID).BeginGetResponse();
    }

    public void BeginGetResponsePost(int HttpID, byte[] data) {

      m_MHttpClientDic.get(HttpID).BeginGetResponsePost(data);
    }




}
