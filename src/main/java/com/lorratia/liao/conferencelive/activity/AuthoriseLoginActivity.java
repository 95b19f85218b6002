/*
 * Shows the authorise-login layout and reports resume and pause to the Umeng analytics agent,
 * which uses the pair to measure sessions on this screen.
 */
package com.lorratia.liao.conferencelive.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorratia.liao.conferencelive.R;
import com.umeng.analytics.MobclickAgent;

public class AuthoriseLoginActivity extends AppCompatActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_authorise_login);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

}
