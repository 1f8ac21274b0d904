/* Stand-in for the synthetic view accessors of layout activity_login (kotlin-android-extensions, a retired
 * compiler plugin): each property looks its view up by id in the activity's content. */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import com.lorvaria.joyfulwalk.R

val Activity.btn_login: android.view.View
    get() = findViewById(R.id.btn_login)

val Activity.text_registration: android.view.View
    get() = findViewById(R.id.text_registration)

val Activity.edit_text_id: android.widget.EditText
    get() = findViewById(R.id.edit_text_id)

val Activity.edit_text_password: android.widget.EditText
    get() = findViewById(R.id.edit_text_password)
