// Stand-in for the V2Ray core, a native library that no registry serves: it takes a config and
// reports that it runs with it; it moves no traffic.
package libv2ray

import android.util.Log

object V2RayCore {
    fun run(config: String) {
        Log.i("V2RayCore", "running with config $config")
    }
}
