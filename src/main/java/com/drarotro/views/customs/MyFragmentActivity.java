package com.drarotro.views.customs;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activity: an appcompat activity, which gives both
 * getSupportFragmentManager() and getSupportActionBar().
 */
public class MyFragmentActivity extends AppCompatActivity {
}
