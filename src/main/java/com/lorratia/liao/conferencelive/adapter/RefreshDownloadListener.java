package com.lorratia.liao.conferencelive.adapter;

import java.lang.ref.SoftReference;

// 所有下载回调都转为 onRefresh
public abstract class RefreshDownloadListener extends cn.woblog.android.downloader.callback.AbsDownloadListener {

  /**
   * Subclasses read this SoftReference back through getUserTag() to reach their holder.
   */
  public RefreshDownloadListener(SoftReference<Object> userTag) {
    super(userTag);
  }

  @Override
  public void onStart() {
    onRefresh();
  }

  @Override
  public void onWaited() {
    onRefresh();
  }

  @Override
  public void onDownloading(long fileSize, long downloadSize) {
    onRefresh();
  }

  @Override
  public void onRemoved() {
    onRefresh();
  }

  @Override
  public void onDownloadSuccess() {
    onRefresh();
  }

  @Override
  public void onDownloadFailed(cn.woblog.android.downloader.exception.DownloadException e) {
    onRefresh();
  }

  @Override
  public void onPaused() {
    onRefresh();
  }

  /**
   * Every callback above funnels here. A subclass that overrides one, such as onDownloadSuccess, must call super
   * to keep refreshing.
   */
  public abstract void onRefresh();
}
