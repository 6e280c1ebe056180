/*
 * Wraps the inflated second-splash layout and looks up each view by id once, when the binding is
 * built.
 */
package databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.selrabex.jimbo2023.R

/** What view binding makes of layout/activity_second_splash.xml. */
class ActivitySecondSplashBinding private constructor(val root: LinearLayout) {
    /**
     * This is the same view as root, under a second name.
     */
    val container: LinearLayout = root
    val bottomLayout: LinearLayout = root.findViewById(R.id.bottomLayout)
    val imageView: ImageView = root.findViewById(R.id.imageView)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvQuestion: TextView = root.findViewById(R.id.tvQuestion)
    val animationView: LottieAnimationView = root.findViewById(R.id.animationView)

    companion object {
        // The layout is inflated with no parent, so root is not attached anywhere yet. The cast
        // requires the layout's top view to be a LinearLayout.
        fun inflate(inflater: LayoutInflater) =
            ActivitySecondSplashBinding(inflater.inflate(R.layout.activity_second_splash, null) as LinearLayout)
    }
}
