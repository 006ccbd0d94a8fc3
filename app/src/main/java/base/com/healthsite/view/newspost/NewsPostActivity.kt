package base.com.healthsite.view.newspost

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import base.com.healthsite.R
import base.com.healthsite.data.HealthsitePreference
import base.com.healthsite.data.json.Newspost
import base.com.healthsite.view.common.BaseActivity
import base.com.healthsite.view.webview.WebActivity

import java.text.SimpleDateFormat

import org.koin.android.ext.android.inject

class NewsPostActivity : BaseActivity() {

    /**
     * Koin resolves this lazily, on first access in onCreate.
     */
    val healthsitePreference: HealthsitePreference by inject()

    /***
     * Handler for onCreate lifecycle method
     * @param savedInstanceState: state saved prior to the activity's closure
     ***/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_post)

        val newsRecyclerView = findViewById<RecyclerView>(R.id.news_layout)
        newsRecyclerView.layoutManager = LinearLayoutManager(this)

        // The news list is read once. Later changes to the stored list do not reach this adapter.
        newsRecyclerView.adapter = NewsListAdapter(
            healthsitePreference.newsList,
            this,
            healthsitePreference
        ) { post ->
            launchNewElement(post)
        }
    }

    /***
     * Launches a new news element
     * @param post: a Newspost instance
     ***/
    private fun launchNewElement(post: Newspost) {
        val intent = Intent(this, WebActivity::class.java)
        val webBundle = Bundle()
        webBundle.putString(HEADING, post.title)
        // IS_HTML is true here, so the WEB_URL key carries the post's templated text rather than a
        // link.
        webBundle.putString(WebActivity.WEB_URL, post.templated_text)
        webBundle.putBoolean(WebActivity.IS_HTML, true)
        intent.putExtras(webBundle)
        startActivity(intent)
    }

    /*** Private classes ****/
    private class NewsListAdapter(
        val items: List<Newspost>,
        val context: Context,
        val healthsitePreference: HealthsitePreference,
        val listener: (Newspost) -> Unit
    ) : RecyclerView.Adapter<ViewHolder>() {

        /***
         * Called when RecyclerView needs a new ViewHolder of the given type to represent an item.
         * @param parent: the parent ViewGroup that will host this RecyclerView item
         * @param viewType: the view type of the new item
         * @return ViewHolder
         **/
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(
                R.layout.news_post_list_item,
                parent,
                false
            )
            return ViewHolder(view)
        }

        /***
         * Called when RecyclerView needs to display an item at the given position
         * @param holder: ViewHolder
         * @param position: the position of this RecyclerView item within the entire dataset
         **/
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The clinic colour is looked up on every bind, so rebound rows pick up the current
            // clinic's colour.
            holder.bind(
                context,
                items[position],
                listener,
                healthsitePreference.activeClinic.primary_colour
            )
        }

        override fun getItemCount(): Int {
            // The count comes from the list given at construction.
            return items.size
        }
    }

    private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /***
         * Binds the ViewHolder with an item and sets up a callback for the click listener
         * @param context: context used to resolve resources
         * @param post: a Newspost object
         * @param listener: a listener
         * @param color: the colour to be set for the text if included
         **/
        fun bind(
            context: Context,
            post: Newspost,
            listener: (Newspost) -> Unit, color: String
        ) {
            // A malformed colour string makes parseColor throw while the row is binding.
            val colour = Color.parseColor(color)
            // The lookups are nullable, so a layout without one of these views simply skips that
            // field.
            itemView.findViewById<TextView?>(R.id.news_post_title)?.apply {
                text = post.title
                setTextColor(colour)
            }
            itemView.findViewById<TextView?>(R.id.news_post_date)?.apply {
                val date = post.date
                // The pattern gives a zero-padded day and month, then a four-digit year, using the
                // default locale. A fresh formatter per bind avoids sharing one instance.
                val sdf = SimpleDateFormat("dd.MM.yyyy")
                text = context.resources.getString(R.string.date_string, sdf.format(date).toString())
                setTextColor(colour)
            }
            itemView.findViewById<TextView?>(R.id.subtitle_text)?.apply {
                text = post.subtitle
                setTextColor(colour)
            }

            // The listener is replaced on every bind, so a recycled row reports the post it
            // currently shows.
            itemView.setOnClickListener { listener(post) }
        }
    }
}
