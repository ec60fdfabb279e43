/*
 * Lists the sacrificed cities, held as JSON objects in the sacrifice state, one row per city, and
 * reports a tapped row's city through AdapterListener. The list reference is read once in the
 * constructor and then used for every count and bind.
 */
package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewHolders.HistoryCityViewHolder;
import com.torromex.clickercore.model.Manager;

import java.util.List;

import org.json.JSONObject;

public class SacrificeCitiesRecyclerAdapter extends RecyclerView.Adapter {

    private RecyclerView recyclerView;
    private List<JSONObject> sacrificedCities;
    private AdapterListener listener;

    public AdapterListener getListener() {
        return listener;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    public SacrificeCitiesRecyclerAdapter(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        this.sacrificedCities = Manager.getSacrificeState().getSacrificedCities();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sacrifice_city_item, parent, false);

        // All holders share one listener, which resolves the city from the holder that was tapped.
        HistoryCityViewHolder viewHolder = new HistoryCityViewHolder(itemView);
        viewHolder.setListener(historyHoldersListener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryCityViewHolder historyCityViewHolder = (HistoryCityViewHolder) holder;
        // The row shows the JSON object at the same index as its adapter position.
        historyCityViewHolder.setCity(sacrificedCities.get(position));
    }

    @Override
    public int getItemCount() {
        return sacrificedCities.size();
    }

    private HistoryCityViewHolder.Listener historyHoldersListener = new HistoryCityViewHolder.Listener() {
        @Override
        public void onCityViewHolderClick(HistoryCityViewHolder viewHolder) {
            if (listener != null && viewHolder != null) {
                // Only a null holder is filtered; the holder's city is forwarded as it is, null or
                // not.
                listener.onCitySelected(viewHolder.getCity());
            }
        }
    };

    public interface AdapterListener {
        void onCitySelected(JSONObject city);
    }
}
