/*
 * Callback for a data request: a message, loaded Data, or a network error.
 */
package com.lorratia.liao.conferencelive.callback;

public interface DataCallback<Data> {
  void showMessage(String message);

  void onDataLoaded(Data data);

  void onNetworkError();
}
