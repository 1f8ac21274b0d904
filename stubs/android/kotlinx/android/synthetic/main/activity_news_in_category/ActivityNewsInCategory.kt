/* Stand-in for the synthetic view accessors of layout activity_news_in_category (kotlin-android-extensions, a retired
 * compiler plugin): each property looks its view up by id in the activity's content. */
package kotlinx.android.synthetic.main.activity_news_in_category

import android.app.Activity
import com.lorvaria.joyfulwalk.R

val Activity.action_bar_title: android.widget.TextView
    get() = findViewById(R.id.action_bar_title)

val Activity.btn_back: android.view.View
    get() = findViewById(R.id.btn_back)

val Activity.refreshLayout: com.scwang.smart.refresh.layout.SmartRefreshLayout
    get() = findViewById(R.id.refreshLayout)

val Activity.nsv_news_in_category: androidx.core.widget.NestedScrollView
    get() = findViewById(R.id.nsv_news_in_category)

val Activity.rv_news_in_category: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(R.id.rv_news_in_category)

val Activity.no_items_available: android.view.View
    get() = findViewById(R.id.no_items_available)

val Activity.no_items: android.widget.TextView
    get() = findViewById(R.id.no_items)

val Activity.no_more_data: android.widget.TextView
    get() = findViewById(R.id.no_more_data)
