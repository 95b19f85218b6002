package com.lorratia.liao.conferencelive.adapter;

import java.lang.ref.SoftReference;

// 所有下载回调都转为 onRefresh
public abstract class RefreshDownloadListener extends cn.woblog.android.downloader.a.a_2 {

  /**
   * Subclasses read this SoftReference back through kp() to reach their holder.
   */
  public RefreshDownloadListener(SoftReference<Object> userTag) {
    super(userTag);
  }

  @Override
  public void onStart() {
    onRefresh();
  }

  @Override
  public void kq() {
    onRefresh();
  }

  @Override
  public void b(long fileSize, long downloadSize) {
    onRefresh();
  }

  @Override
  public void kr() {
    onRefresh();
  }

  @Override
  public void ks() {
    onRefresh();
  }

  @Override
  public void a(cn.woblog.android.downloader.f.a_2 e) {
    onRefresh();
  }

  @Override
  public void onPaused() {
    onRefresh();
  }

  /**
   * Every callback above funnels here. A subclass that overrides one, such as ks, must call super
   * to keep refreshing.
   */
  public abstract void onRefresh();
}
