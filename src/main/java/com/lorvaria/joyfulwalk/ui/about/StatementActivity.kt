/*
 * Shows one of two text statements, chosen by a StatementType passed as a serializable intent
 * extra under the key "statementType". The companion startActivity writes that extra. onCreate
 * reads it back and closes the screen at once if it is missing. Otherwise onCreate fills the
 * action bar title, the statement title and the body from string resources. Font sizes are applied
 * on every resume.
 */
package com.lorvaria.joyfulwalk.ui.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.enum_.StatementType
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil

class StatementActivity : AppCompatActivity() {
    companion object {
        /**
         * The extra key must match the one onCreate reads, or the screen closes immediately.
         */
        fun startActivity(context: Context, statementType: StatementType) {
            val intent = Intent(context, StatementActivity::class.java)
            intent.putExtra("statementType", statementType)
            context.startActivity(intent)
        }
    }

    private lateinit var mActivity: AppCompatActivity
    /**
     * Stays null when the extra is absent, and onCreate treats that as the signal to finish.
     */
    private var statementType: StatementType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statement)

        mActivity = this

        // The cast to a non-null StatementType throws if the stored value is null or of another
        // type.
        if (intent?.extras?.containsKey("statementType") == true) {
            statementType = intent?.extras?.getSerializable("statementType")
                    as StatementType
        }

        // The return is needed because finish() alone would let the rest of the view setup run.
        if (statementType == null) {
            finish()
            return
        }

        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener {
            finish()
        }

        // Only two types set texts. The else branch leaves the layout's default texts unchanged
        // for any other value.
        statementType?.run {
            when (statementType) {
                StatementType.TERM_AND_CONDITION -> {
                    findViewById<TextView>(R.id.action_bar_title)?.text =
                            getString(R.string.terms_and_condition)
                    findViewById<TextView>(R.id.statement_title).text = getString(R.string.license_title)
                    findViewById<TextView>(R.id.statement_content).text = getString(R.string.license_content)
                }
                StatementType.PLAN_INTRODUCTION -> {
                    findViewById<TextView>(R.id.action_bar_title)?.text =
                            getString(R.string.plan_title)
                    findViewById<TextView>(R.id.statement_title).text =
                            getString(R.string.plan_introduction_title)
                    findViewById<TextView>(R.id.statement_content).text =
                            getString(R.string.plan_introduction)
                }
                else -> {

                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateFontScale()
    }

    /**
     * Title 21, heading 20, body 14. The sizes are re-read through FontSizeUtil each time the
     * screen resumes, not only once at creation.
     */
    private fun updateFontScale() {
        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity, 21f,
            findViewById(R.id.action_bar_title)
        )

        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity, 20f,
            findViewById(R.id.statement_title)
        )

        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity, 14f,
            findViewById(R.id.statement_content)
        )
    }
}
