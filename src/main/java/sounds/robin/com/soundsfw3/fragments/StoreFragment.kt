/*
 * Lists the maker's other apps from four parallel resource arrays, with one ad row placed at
 * position 2. Each row is a StoreItem bound through BindableViewAdapter; a tap on an app row opens
 * its store link, and a tap on the ad row does nothing.
 */
package sounds.robin.com.soundsfw3.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import com.shroomycorp.android.core.bindable.BindableViewAdapter

import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.store.StoreItem

/**
 * The maker's other apps, from the store arrays in resources, with an ad row among them.
 */
class StoreFragment : DashboardFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val titles = resources.getStringArray(R.array.store_titles)
        val imageUrls = resources.getStringArray(R.array.store_image_urls)
        val storeUrls = resources.getStringArray(R.array.store_urls)
        val ratings = resources.getIntArray(R.array.store_ratings)
        // Indexed by the titles array, so each other array needs at least as many entries.
        val items = titles.indices.map { StoreItem(titles[it], imageUrls[it], storeUrls[it], ratings[it]) }
            .toMutableList()
        // Needs at least two apps before it; with five apps the list has six rows, with apps at 0,
        // 1, 3, 4 and 5.
        items.add(2, StoreItem(true))

        val adapter = BindableViewAdapter<StoreItem>(inflater.context, R.layout.storeitem_view, items)
        val list = ListView(inflater.context)
        list.adapter = adapter
        list.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = adapter.getItem(position)
            if (!item.isAd)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.storeUrl)))
        }
        return list
    }
}
