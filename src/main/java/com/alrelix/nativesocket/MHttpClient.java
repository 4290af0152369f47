package com.alrelix.nativesocket;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds the settings for one HTTP request, runs it asynchronously on the shared OkHttpClient from
 * MHttpClientMgr, and keeps the outcome for Unity to fetch. Setters fill the fields first;
 * BeginGetResponse or BeginGetResponsePost then builds and enqueues the request. Each path shown
 * ends in the same ClientNetwork.HttpCallback message carrying the request ID, after which Unity
 * reads GetStatusCode and EndGetData: "OK" means the body was read, an empty string means failure.
 */
public class MHttpClient {
  private String m_Url = "";
  private int m_HttpID = 0;
  private String m_Method = "";
  private int m_Timeout = 0;
  private String m_ContentType = "";
  private String m_UserAgent = "";
  private long m_ContentLength = 0;
  private String m_StatusCode = "";
  private byte[] m_Data ;
  /**
   * Header values by name; the User-Agent is stored here too, and a repeated key replaces the
   * earlier value.
   */
  Map<String ,String > m_Header=new HashMap<>();

  public void Clear(){
    m_Url = null;
    m_Method = null;
    m_ContentType = null;
    m_UserAgent = null;
    m_StatusCode = null;
    m_Data = null;
    m_Header.clear();
    m_Header = null;
  }

  public void SetUrl(String url){
   m_Url =url;
  }
  public void SetHttpID(int id){
    m_HttpID = id;
  }
  public  void SetMethod(String method){
    m_Method = method;
  }
  public  void SetTimeout(int timeout){
    m_Timeout =timeout;
  }
  public void SetContentType(String contentType){
    m_ContentType = contentType;
  }
  public void SetUserAgent(String userAgent){
    SetHeaders("User-Agent",userAgent);
  }
  public void SetContentLength(long contentLength){
    m_ContentLength = contentLength;
  }
  public  void    SetHeaders(String key,String value){
   m_Header.put(key,value);
  }
  public byte[] EndGetData(){
    return m_Data;
  }
  public String GetStatusCode(){
        return m_StatusCode;
  }
  public void BeginGetResponse(){
    try {
      System.out.println("MHttpClient:"+m_Url);
      doRequest(null);
    } catch (Exception e) {
      e.printStackTrace();
      // Errors thrown while building or enqueueing are reported at once on the caller's thread
      // with the same callback, and status and data stay empty because doRequest resets them
      // first.
      UnityPlayer.UnitySendMessage("ClientNetwork","HttpCallback", Integer.toString(m_HttpID));
    }
  }
  public void BeginGetResponsePost(byte[] data){
    try {
      doRequest(data);
    } catch (Exception e) {
      e.printStackTrace();
      UnityPlayer.UnitySendMessage("ClientNetwork","HttpCallback", Integer.toString(m_HttpID));
    }
  }


  public void doRequest(byte[] data)  throws Exception{
    // Results from an earlier request on this object are cleared so a stale "OK" or body is not
    // read for this one.
    m_StatusCode = "";
    m_Data=null;

    Request.Builder builder = new Request.Builder();
    builder.url(m_Url);

    Iterator<String> keyIterator = m_Header.keySet().iterator();
    while(keyIterator.hasNext()){
      String keyStr=keyIterator.next();
      // Dropping any existing header of the name before adding leaves exactly one value per key on
      // the request.
      builder.removeHeader(keyStr);
      builder.addHeader(keyStr,m_Header.get(keyStr));
    }
    // Methods other than POST and DELETE leave the builder at its default, GET; the POST body is
    // sent with the stored content type.
    if(m_Method.equals("POST")){
      builder.post(RequestBody.create(MediaType.parse(m_ContentType),data));
    }else if(m_Method.equals("DELETE")){
      builder.delete();
    }
    Request request = builder.build();
    OkHttpClient client = MHttpClientMgr.GetInstance().GetHttpClient();
    client.newCall(request).enqueue(new Callback() {

      @Override
      public void onFailure(Call call, IOException e) {
        System.out.println("MHttpClient:");
        m_StatusCode = "";
        m_Data=null;
        // OkHttp runs callbacks on its own threads, so the Unity message is posted to the
        // activity's UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            UnityPlayer.UnitySendMessage("ClientNetwork","HttpCallback", Integer.toString(m_HttpID));
          }
        });
      }


      @Override
      public void onResponse(Call call, final Response response) throws IOException {
        if (!response.isSuccessful()) {
          System.out.println("MHttpClient:Unexpected code " + response);
          response.close();
          m_StatusCode = "";
          m_Data=null;
          UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              UnityPlayer.UnitySendMessage("ClientNetwork","HttpCallback", Integer.toString(m_HttpID));
            }
          });
          return;
        }
        // If reading the body fails, onFailure resets the status set here to empty and sends the
        // failure callback instead.
        m_StatusCode = "OK";
        try {
          m_Data = response.body().bytes();
        } catch (IOException e) {
          onFailure(call, e);
          return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            UnityPlayer.UnitySendMessage("ClientNetwork","HttpCallback", Integer.toString(m_HttpID));
          }
        });
      }
    });
  }


  public static void SetTest(String url){
  }
}
