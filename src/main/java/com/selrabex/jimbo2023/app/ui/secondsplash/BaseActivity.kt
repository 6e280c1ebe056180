/*
 * An open ComponentActivity that screens extend; it adds nothing.
 */
package com.selrabex.jimbo2023.app.ui.secondsplash

import androidx.activity.ComponentActivity

open class BaseActivity : ComponentActivity()
