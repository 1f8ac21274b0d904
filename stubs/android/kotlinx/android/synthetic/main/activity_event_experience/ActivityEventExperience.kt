/* Stand-in for the synthetic view accessors of layout activity_event_experience (kotlin-android-extensions, a retired
 * compiler plugin): each property looks its view up by id in the activity's content. */
package kotlinx.android.synthetic.main.activity_event_experience

import android.app.Activity
import com.lorvaria.joyfulwalk.R

val Activity.action_bar_title: android.widget.TextView
    get() = findViewById(R.id.action_bar_title)

val Activity.btn_back: android.view.View
    get() = findViewById(R.id.btn_back)

val Activity.btn_fullmap: android.widget.TextView
    get() = findViewById(R.id.btn_fullmap)

val Activity.event_experience_title: android.widget.TextView
    get() = findViewById(R.id.event_experience_title)

val Activity.event_experience_image: android.widget.ImageView
    get() = findViewById(R.id.event_experience_image)

val Activity.nested_scroll_view: android.view.View
    get() = findViewById(R.id.nested_scroll_view)

val Activity.rv_event_experience: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rv_event_experience)
