/* Stand-in for the synthetic view accessors of layout activity_news_content (kotlin-android-extensions, a retired
 * compiler plugin): each property looks its view up by id in the activity's content. */
package kotlinx.android.synthetic.main.activity_news_content

import android.app.Activity
import com.lorvaria.joyfulwalk.R

val Activity.action_bar_title: android.widget.TextView
    get() = findViewById(R.id.action_bar_title)

val Activity.btn_back: android.view.View
    get() = findViewById(R.id.btn_back)

val Activity.news_content_title: android.widget.TextView
    get() = findViewById(R.id.news_content_title)

val Activity.news_content_date: android.widget.TextView
    get() = findViewById(R.id.news_content_date)

val Activity.news_content_author: android.widget.TextView
    get() = findViewById(R.id.news_content_author)

val Activity.news_content_image: android.widget.ImageView
    get() = findViewById(R.id.news_content_image)

val Activity.rv_news_content: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rv_news_content)
