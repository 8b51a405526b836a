/*
 * Lists the names of channels fetched from the server and adds a Settings menu entry that opens
 * CastPreference. onCreate binds an empty adapter before starting the fetch, because the fetch
 * reports back through onChannelsLoaded, which appends only the channels that batch added.
 */
package com.ralrevel.androidapp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ArrayAdapter;

import com.ralrevel.androidapp.Models.ChannelCollection;
import com.ralrevel.androidapp.Models.MediaChannel;
import com.ralrevel.androidapp.helpers.AppUtils;
import com.ralrevel.androidapp.helpers.ChannelFetchCallback;
import com.ralrevel.androidapp.settings.CastPreference;

import java.util.List;

import org.salaamtv.chromecast.R;

public class MainActivity extends ListActivity implements ChannelFetchCallback {
    final ChannelCollection collection = new ChannelCollection();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(adapter);
        // Passes this activity as both context and callback; the zeros and empty text reach the
        // server as the query index=0&catId=0&collId=0&text=.
        AppUtils.fetchChannels(collection.channels, this, 0, 0, 0, "", this);
    }

    @Override
    public void onChannelsLoaded(List<MediaChannel> added) {
        for (MediaChannel channel : added)
            adapter.add(channel.Name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings).setIntent(new Intent(this, CastPreference.class));
        return true;
    }
}
