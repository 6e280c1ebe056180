/*
 * An empty ViewModel for the splash screen, holding no state.
 */
package com.selrabex.jimbo2023.app.ui.splash

import androidx.lifecycle.ViewModel

class SplashViewModel : ViewModel()
