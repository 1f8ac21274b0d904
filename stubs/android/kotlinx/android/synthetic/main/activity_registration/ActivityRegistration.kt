/* Stand-in for the synthetic view accessors of layout activity_registration (kotlin-android-extensions, a retired
 * compiler plugin): each property looks its view up by id in the activity's content. */
package kotlinx.android.synthetic.main.activity_registration

import android.app.Activity
import com.lorvaria.joyfulwalk.R

val Activity.action_bar_title: android.widget.TextView
    get() = findViewById(R.id.action_bar_title)

val Activity.btn_back: android.view.View
    get() = findViewById(R.id.btn_back)

val Activity.btn_registration: android.view.View
    get() = findViewById(R.id.btn_registration)

val Activity.text_gender: android.widget.TextView
    get() = findViewById(R.id.text_gender)

val Activity.text_center: android.widget.TextView
    get() = findViewById(R.id.text_center)

val Activity.text_role: android.widget.TextView
    get() = findViewById(R.id.text_role)

val Activity.iv_role: android.view.View
    get() = findViewById(R.id.iv_role)

val Activity.edit_text_login_name: android.widget.EditText
    get() = findViewById(R.id.edit_text_login_name)

val Activity.edit_text_password: android.widget.EditText
    get() = findViewById(R.id.edit_text_password)

val Activity.edit_text_confirm_password: android.widget.EditText
    get() = findViewById(R.id.edit_text_confirm_password)

val Activity.edit_text_name: android.widget.EditText
    get() = findViewById(R.id.edit_text_name)

val Activity.edit_text_phone: android.widget.EditText
    get() = findViewById(R.id.edit_text_phone)

val Activity.edit_text_birth_year: android.widget.EditText
    get() = findViewById(R.id.edit_text_birth_year)
