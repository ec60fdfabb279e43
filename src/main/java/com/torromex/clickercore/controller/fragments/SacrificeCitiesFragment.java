/*
 * Lists sacrifice cities in a RecyclerView and opens SacrificeCityActivity for the city a user
 * picks. onCreateView inflates the layout, gives the recycler view a vertical LinearLayoutManager
 * and builds the adapter around it with the selection listener attached. onStart sets the header
 * title each time the fragment starts.
 */
package com.torromex.clickercore.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.adapters.SacrificeCitiesRecyclerAdapter;
import com.torromex.clickercore.controller.core.SacrificeCityActivity;

import org.json.JSONObject;

public class SacrificeCitiesFragment extends BaseFragment
{
    private TextView headerTextView;
    private RecyclerView recyclerView;
    private SacrificeCitiesRecyclerAdapter adapter;

    private SacrificeCitiesRecyclerAdapter.AdapterListener adapterListener = new SacrificeCitiesRecyclerAdapter.AdapterListener()
    {
        @Override
        public void onCitySelected(JSONObject cityObject)
        {
            // A null city object is ignored. Otherwise its file_name value is passed to the new
            // activity as the extra_sacrificed_name extra.
            if (cityObject != null)
            {
                String cityName = cityObject.optString("file_name");
                if (cityName != null)
                {
                    Intent intent = new Intent(getActivity(), SacrificeCityActivity.class);
                    intent.putExtra("extra_sacrificed_name", cityName);
                    getActivity().startActivity(intent);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_titan_top, container, false);
        headerTextView = (TextView) v.findViewById(R.id.layout_shop_header_text);
        recyclerView = (RecyclerView) v.findViewById(R.id.titan_top_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SacrificeCitiesRecyclerAdapter(recyclerView);
        adapter.setListener(adapterListener);
        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Set here rather than in onCreateView, so the title is reapplied on every start.
        headerTextView.setText(R.string.altar_list_title_museum);
    }
}
