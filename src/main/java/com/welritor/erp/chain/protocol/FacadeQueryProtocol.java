/*
 * Request protocol for facade queries. It builds the form parameters and the target URL from the
 * url, handler name, query type, arguments and token held by its FacadeProtocol base. The
 * parameter map adds a fixed version, the app package name and a device fingerprint to the query
 * type and the JSON-encoded arguments.
 */
package com.welritor.erp.chain.protocol;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.welritor.android.common.UniqueCode;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.erp.chain.MyApplication;
import com.welritor.erp.library.utils.PackageNameHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Facade查询协议
 */
public class FacadeQueryProtocol extends FacadeProtocol {
  private String version = "1.0";

  public FacadeQueryProtocol(String url, final String handlerName, final String queryType, Object arg) {
    super(url, handlerName, queryType, arg);
  }

  @Override
  public Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("Version", version);
    params.put("ApplicationId", PackageNameHelper.getAppPackageName());
    // DeviceId is the second element of the pair returned for the device fingerprint.
    params.put("DeviceId", UniqueCode.createNewFingerID(MyApplication.instance.applicationContext).second);
    // A missing or empty token is still sent, as an empty UserGuid.
    params.put("UserGuid", TextUtils.isEmpty(mToken) ? "" : mToken);
    params.put("QueryType", mQueryType);
    String param = "";
    try {
      // Null arguments are serialized as the JSON string "" (two quote characters). If Jackson
      // fails, Params stays an empty string and the request still goes out.
      param = JacksonMapper.getInstance().writeValueAsString(mArgs == null ? "" : mArgs);
    } catch (JsonProcessingException e) {
    }
    params.put("Params", param);
    return params;
  }

  @Override
  public String getUrl() {
    // For example, url base/ and handler handle with query type GetActivity give
    // base/handle#GetActivity.
    String requestUrl = mUrl.concat(mHandlerName);
    return String.format("%s#%s", requestUrl, mQueryType);
  }

  @Override
  public String toString() {
    // Null fields print as empty strings, so the text never contains the word null.
    return "FacadeProtocol{" +
            "url=" + (mUrl == null ? "" : mUrl) +
            "version=" + (version == null ? "" : version) +
            ", handlerName=" + (mHandlerName == null ? "" : mHandlerName) +
            ", queryType=" + (mQueryType == null ? "" : mQueryType) +
            ", arg=" + (mArgs == null ? "" : mArgs.toString()) +
            ", token=" + (mToken == null ? "" : mToken) +
            '}';
  }
}
