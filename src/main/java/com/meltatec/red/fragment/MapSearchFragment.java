/*
 * Searches AMap points of interest as the user types and lists them for picking. onActivityCreated
 * creates one PoiSearch client for the activity's city code, registers this fragment as its
 * listener and runs an empty-keyword query once. Each later non-empty edit replaces the client's
 * query and starts another asynchronous search. onPoiSearched feeds each answer's POI list to the
 * adapter. Picking a row passes that PoiItem to the hosting MapViewActivity, clears the box and
 * the list, and asks the activity to remove the fragment.
 */
package com.meltatec.red.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.meltatec.red.R;
import com.meltatec.red.activity.MapViewActivity;
import com.meltatec.red.adapter.MapSearchAdatper;
import com.meltatec.red.utlis.KeyboardUtils;

import java.util.List;

public class MapSearchFragment extends Fragment implements PoiSearch.OnPoiSearchListener {
    private View view;
    private EditText et_seach_fragment;
    private MapViewActivity mapViewActivity;
    /**
     * Replaced by a new object on every search; the client only uses it after setQuery.
     */
    private PoiSearch.Query query = null;// Poi查询条件类
    private PoiSearch poiSearch;
    /**
     * Null until the first non-null result arrives; afterwards it is the list last handed to the
     * adapter.
     */
    private List<PoiItem> poiResultList;
    private RecyclerView recycleView;
    private MapSearchAdatper mapSearchAdatper;


    public static MapSearchFragment newInstance(Context context) {
        MapSearchFragment fragment = new MapSearchFragment();
        // The context must be a MapViewActivity, or the cast throws ClassCastException.
        fragment.setMapViewActivity((MapViewActivity) context);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_map_sarch, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        et_seach_fragment = view.findViewById(R.id.et_seach_fragment);
        recycleView = view.findViewById(R.id.recycleView);
        mapSearchAdatper = new MapSearchAdatper(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(mapSearchAdatper);
        et_seach_fragment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                et_seach_fragment.addTextChangedListener(this);
                // poiSearch is non-null only after onActivityCreated succeeded in building it, so
                // text typed before that, or after a failed build, is ignored.
                if (s.length() > 0 && poiSearch != null) {
                    // The keyword is "荆门市" followed by the trimmed text, so typing " 医院 " searches
                    // "荆门市医院". The category is left empty, and the city code comes from the
                    // activity.
                    query = new PoiSearch.Query("荆门市" + s.toString().trim(), "", mapViewActivity.getCityCode());
                    // Only the first page is requested, with at most 20 items.
                    query.setPageNum(1);
                    query.setPageSize(20);
                    poiSearch.setQuery(query);
                    poiSearch.searchPOIAsyn();
                }
                et_seach_fragment.removeTextChangedListener(this);

            }
        });
        //item点击
        mapSearchAdatper.setOnItemClickListener(new MapSearchAdatper.OnItemClickListener() {
            @Override
            public void onItemClick(PoiItem poiItem) {
                mapViewActivity.setPoiItem(poiItem);
                // Clearing the box fires the watcher with empty text, which the length check
                // skips.
                et_seach_fragment.setText("");
                poiResultList.clear();
                mapViewActivity.removeFragment();
                KeyboardUtils.hideSoftInput(et_seach_fragment);

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Also set for a fragment the system made again, which newInstance did not set up.
        mapViewActivity = (MapViewActivity) requireActivity();
        // The empty-keyword query is only needed to build the client; it is also run once below.
        query = new PoiSearch.Query("", "", mapViewActivity.getCityCode());
        query.setPageNum(1);
        query.setPageSize(20);
        // AMapException is only logged here; without a search client the fragment searches
        // nothing.
        try {
            poiSearch = new PoiSearch(mapViewActivity, query);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        // Listener registration and the first search both need a client, so they are skipped if
        // construction threw.
        if (poiSearch == null) return;
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }


    public void setMapViewActivity(MapViewActivity mapViewActivity) {
        this.mapViewActivity = mapViewActivity;
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // rCode is not read; only whether poiResult is null decides which branch runs.
        if (poiResult != null) {
            poiResultList = poiResult.getPois();
            mapSearchAdatper.setNewData(poiResultList);

        } else {
            if (poiResultList != null) {
                // This empties the list last given to the adapter, and notifyDataSetChanged then
                // redraws it; a failure before any result only redraws.
                poiResultList.clear();
            }
            mapSearchAdatper.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }
}
