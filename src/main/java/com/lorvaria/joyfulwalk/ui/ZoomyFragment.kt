package com.lorvaria.joyfulwalk.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

/**
 * Shows one image at full size over the activity's content; a tap anywhere closes it. The
 * companion's beginTransaction is the way this code creates and shows it, as for YoutubeFragment,
 * with the url in the arguments.
 */
class ZoomyFragment : Fragment() {
    private val hostActivity get() = requireActivity() as AppCompatActivity
    private val url get() = requireArguments().getString("url")!!

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val imageView = ImageView(hostActivity)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        val root = FrameLayout(hostActivity)
        root.setBackgroundColor(Color.BLACK)
        root.isClickable = true
        root.addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.setOnClickListener { hostActivity.supportFragmentManager.popBackStack() }
        Glide.with(hostActivity).load(url).into(imageView)
        return root
    }

    companion object {
        fun beginTransaction(activity: AppCompatActivity, url: String) {
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.add(android.R.id.content, ZoomyFragment().apply { arguments = Bundle().apply { putString("url", url) } })
            transaction.addToBackStack("zoomy")
            transaction.commit()
        }
    }
}
