/*
 * Subclass capturing ArrayList<String> so Gson can rebuild string lists from JSON.
 */
package com.selrabex.jimbo2023.app.ui.secondsplash

import com.google.gson.reflect.TypeToken

class OperatorsTypeToken : TypeToken<ArrayList<String>>()
