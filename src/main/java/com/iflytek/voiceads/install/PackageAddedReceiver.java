/*
 * Reacts to package-install broadcasts by reloading the downloader's pending apps. Each one with
 * status 1 whose package name occurs in the intent's data string, or is "noPackage", is set to
 * status 2, and its install URLs are reported through the downloader.
 */
package com.iflytek.voiceads.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.voiceads.util.AdLog;

import java.util.Iterator;

class PackageAddedReceiver extends BroadcastReceiver {

  final AdDownloader downloader;

  PackageAddedReceiver(AdDownloader downloader) {
    this.downloader = downloader;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!Intent.ACTION_PACKAGE_ADDED.equals(action)) {
      return;
    }
    AdLog.debug("Ad_Android_SDK", "有应用被add" + intent.getDataString());
    downloader.loadPendingApps();
    Iterator<AdDownloader.PendingApp> appIterator = downloader.pendingApps.iterator();
    while (appIterator.hasNext()) {
      final AdDownloader.PendingApp pendingApp = appIterator.next();
      // Only status 1 entries are checked, and a match moves an entry to status 2 before its
      // install URLs are reported.
      if (pendingApp.status == 1) {
        AdLog.debug("Ad_Android_SDK", pendingApp.packageName);
        AdLog.debug("Ad_Android_SDK", intent.getDataString());
        // contains is a substring test, so a pending name "com.a" also matches the data
        // "package:com.ab", and "noPackage" matches any install.
        if (intent.getDataString().contains(pendingApp.packageName) || pendingApp.packageName
            .equals("noPackage")) {
          pendingApp.status = 2;
          downloader.reportInstall(pendingApp.installUrls);
        }
        AdLog.debug("Ad_Android_SDK", "安装监控");
        AdLog.log(downloader.context,"监控：安装完成",2);
      }
    }
  }
}
