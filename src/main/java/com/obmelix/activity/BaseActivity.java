/*
 * An empty Activity subclass that adds no behavior of its own.
 */
package com.obmelix.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
