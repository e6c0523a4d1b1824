/*
 * Handles the reply to an ad click request by decoding the body as UTF-8 JSON and, when "ret" is
 * 0, reading the destination link and click id from its "data" object. It then asks the reporter
 * to build the download-start, download-success and install-success tracking URL arrays, and hands
 * the link plus those arrays, as one JSON string, to the shared downloader along with the
 * reporter's pending apps. Parse or setup failures are logged and end the handling without a
 * download; request failures are only logged, and empty responses are ignored.
 */
package com.iflytek.voiceads.install;

import android.app.Activity;

import com.iflytek.voiceads.request.AdRequest.ResponseCallback;
import com.iflytek.voiceads.util.AdLog;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class ClickResponseCallback implements ResponseCallback {

  /**
   * Supplies the context, the three tracking URL sources, the pending apps and the collectUrls
   * helper used for each stage.
   */
  final AdClickReporter reporter;

  ClickResponseCallback(AdClickReporter reporter) {
    this.reporter = reporter;
  }

  @Override
  public void onResponse(byte[] response) {
    try {
      if (response != null) {
        final String result = EncodingUtils.getString(response, "utf-8");
        AdLog.log(reporter.context,
            "GDT 2th requested, response: " + result,2);
        // A bad JSON body or a missing "data" object throws here or below; the catch at the end
        // logs it, and no download starts.
        final JSONObject resultObj = new JSONObject(result);
        // 如果返回码为0， 请求处理成功
        final int retCode = resultObj.optInt("ret");
        // optInt returns 0 when "ret" is missing, so a body without it also counts as success.
        if (retCode == 0) {

          // 按点击返回数据封装download信息
          final String finalLink = resultObj.optJSONObject("data").optString(
              "dstlink");
          final String clickId = resultObj.optJSONObject("data").optString("clickid");

          // 收集下载开始监测地址
          final JSONArray downloadStartArr = new JSONArray();
          // The stages are collected in order, and a false result from any of them returns before
          // the later stages, so nothing is downloaded.
          if (!reporter.collectUrls(reporter.downloadStartUrl, downloadStartArr, clickId)) {
            AdLog.warning("Ad_Android_SDK", "download start url error: "
                + reporter.downloadStartUrl);
            return;
          }

          // 收集下载成功监测地址
          final JSONArray downloadSuccessArr = new JSONArray();
          if (!reporter.collectUrls(reporter.downloadSuccessUrl, downloadSuccessArr, clickId)) {
            AdLog.warning("Ad_Android_SDK", "download success url error: "
                + reporter.downloadSuccessUrl);
            return;
          }

          // 收集安装成功监测地址
          final JSONArray installSuccessArr = new JSONArray();
          if (!reporter.collectUrls(reporter.installSuccessUrl, installSuccessArr, clickId)) {
            AdLog.warning("Ad_Android_SDK", "install success url error: "
                + reporter.installSuccessUrl);
            return;
          }

          // 下载链接和各阶段监测地址
          final JSONObject urlObj = new JSONObject();
          urlObj.put("url", finalLink);
          urlObj.put("url_download_start", downloadStartArr);
          urlObj.put("url_download_success", downloadSuccessArr);
          urlObj.put("url_install_success", installSuccessArr);

          // 使用本地下载器下载
          final AdDownloader downloader = AdDownloader
              .getInstance(reporter.context);
          // The pending apps are set on the downloader before report is called.
          downloader.setPendingApps(reporter.pendingApps);
          // reporter.context must be an Activity; any other context throws ClassCastException,
          // which the catch below logs.
          downloader.report((Activity) reporter.context, urlObj.toString());

        }
      } else {
        // A null body only logs a warning here; the onEmpty callback is separate and does nothing.
        AdLog.warn("Ad_Android_SDK", "invalid ad content!");
      }
    } catch (Exception e) {
      e.printStackTrace();
      AdLog.error("Ad_Android_SDK", "click response not handled: " + e);
    }
  }

  @Override
  public void onFailure(Exception exception, int responseCode) {
    exception.printStackTrace();
    AdLog.error("Ad_Android_SDK", "Request click response failed!");
    AdLog.error("Ad_Android_SDK", "Response code: " + responseCode);
  }

  /**
   * Empty responses are ignored, with no log and no download.
   */
  @Override
  public void onEmpty(byte[] response) {
  }
}
