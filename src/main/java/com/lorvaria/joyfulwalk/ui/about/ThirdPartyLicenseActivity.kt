/*
 * Lists third-party libraries and their licenses in a vertical RecyclerView. Two string-array
 * resources are read and handed together to ThirdPartyLicenseAdapter, which builds the rows. The
 * back button only finishes the screen, and this activity has no font scaling of its own.
 */
package com.lorvaria.joyfulwalk.ui.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.ui.adapter.ThirdPartyLicenseAdapter

class ThirdPartyLicenseActivity : AppCompatActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ThirdPartyLicenseActivity::class.java))
        }
    }

    private lateinit var mActivity: AppCompatActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_third_party_license)

        mActivity = this

        findViewById<TextView>(R.id.action_bar_title)?.text = getString(R.string.third_party_libraries)

        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener {
            finish()
        }

        // Both arrays go to the adapter as separate arrays. Matching a library to its license by
        // index, and handling unequal lengths, is up to the adapter and the resources.
        val thirdPartyLibraries = resources.getStringArray(R.array.third_party_library)
        val thirdPartyLicenses = resources.getStringArray(R.array.third_party_license)

        // LinearLayoutManager defaults to a vertical, top-to-bottom list.
        findViewById<RecyclerView>(R.id.rv_third_party_license).layoutManager =
                LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(R.id.rv_third_party_license).adapter = ThirdPartyLicenseAdapter(
            mActivity, thirdPartyLibraries, thirdPartyLicenses
        )
    }
}
