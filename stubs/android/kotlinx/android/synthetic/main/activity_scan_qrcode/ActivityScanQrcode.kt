/* Stand-in for the synthetic view accessors of layout activity_scan_qrcode (kotlin-android-extensions, a retired
 * compiler plugin): each property looks its view up by id in the activity's content. */
package kotlinx.android.synthetic.main.activity_scan_qrcode

import android.app.Activity
import com.lorvaria.joyfulwalk.R

val Activity.action_bar_title: android.widget.TextView
    get() = findViewById(R.id.action_bar_title)

val Activity.btn_back: android.view.View
    get() = findViewById(R.id.btn_back)

val Activity.decorated_bar_code_view: com.journeyapps.barcodescanner.DecoratedBarcodeView
    get() = findViewById(R.id.decorated_bar_code_view)
