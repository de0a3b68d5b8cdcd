package com.telrevan.app.activity;

import android.app.Activity;

/**
 * Plain Activity base of HomeActivity.
 */
public class TestingActivity extends Activity {
}
