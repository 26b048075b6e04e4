/*
 * Searches for places near a shared origin point as the user types, and lists them so the user can
 * pick one. Each non-empty edit of the search box builds a Places nearby-search URL from the typed
 * keyword and the static latLng, then sends it through the app's API service. On an OK answer,
 * three index-aligned lists (names, vicinities, coordinates) are refilled, along with the
 * GoogleSearchModel rows the adapter shows. Picking a row clears the box and hands the coordinate
 * list, the row position, its vicinity and its name to the hosting MapGoogleActivity. latLng must
 * be set from outside before typing; while it is null, a search only shows a toast.
 */
package com.meltatec.red.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.meltatec.red.R;
import com.meltatec.red.activity.MapGoogleActivity;
import com.meltatec.red.adapter.GoogleSearchAdatper;
import com.meltatec.red.base.BaseObserver;
import com.meltatec.red.model.GoogleSearchModel;
import com.meltatec.red.networks.HashMapNull;
import com.meltatec.red.networks.HttpsManager;
import com.meltatec.red.networks.RxHelper;
import com.meltatec.red.utlis.GsonUtils;
import com.meltatec.red.utlis.KeyboardUtils;
import com.meltatec.red.utlis.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapSearchFragment extends Fragment {
    private View view;
    private EditText et_seach_fragment;
    private MapGoogleActivity mapViewActivity;
    private RecyclerView recycleView;
    private GoogleSearchAdatper mapSearchAdatper;
    //谷歌
    private ArrayList titlelist = new ArrayList();
    /**
     * Filled together with titlelist and latLnglist, one entry per result, so index i in all three
     * lists refers to the same place.
     */
    private ArrayList vicinitylist = new ArrayList();
    /**
     * Static, so every instance shares one search origin; its coordinates go into the request's
     * location parameter, and a null value stops any request from being sent.
     */
    public static LatLng latLng;
    /**
     * Kept in step with titlelist; the item click passes this whole list along with the clicked
     * position, so their order must match the rows.
     */
    private ArrayList<LatLng> latLnglist = new ArrayList<>();
    private List<GoogleSearchModel> googleList = new ArrayList<>();


    /**
     * The context must be a MapGoogleActivity, or the cast throws ClassCastException.
     */
    public static GoogleMapSearchFragment newInstance(Context context) {
        GoogleMapSearchFragment fragment = new GoogleMapSearchFragment();

        fragment.setMapViewActivity((MapGoogleActivity) context);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so initView and its listeners are set
        // up only once per fragment object.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_map_sarch, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        et_seach_fragment = view.findViewById(R.id.et_seach_fragment);
        recycleView = view.findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layoutManager);

        // The adapter starts with googleList, which stays empty until the first OK answer.
        mapSearchAdatper = new GoogleSearchAdatper(googleList);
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
                // Each edit with text starts one search request; nothing throttles rapid typing,
                // so several answers can arrive one after another.
                et_seach_fragment.addTextChangedListener(this);
                if (s.length() > 0) {
                    searchWithKeyword(s.toString());
                }
                et_seach_fragment.removeTextChangedListener(this);

            }
        });
        //item点击
        mapSearchAdatper.setOnItemClickListener(new GoogleSearchAdatper.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String vicinity, String name) {
                // Clearing the box fires afterTextChanged with empty text, which the length check
                // skips, so no new search starts.
                et_seach_fragment.setText("");
                // latLnglist is deliberately left filled so the activity receives coordinates that
                // still line up with position.
                titlelist.clear();
                vicinitylist.clear();
                // The activity receives the full coordinate list and picks the entry at position
                // itself.
                mapViewActivity.removeFragment(latLnglist,position,vicinity, name);
                KeyboardUtils.hideSoftInput(et_seach_fragment);

            }
        });
    }

    private void initGoogles() {
        GoogleSearchModel googleSearchModel = new GoogleSearchModel("社区积分制", "初始化。。。。。。。。");
        googleList.add(googleSearchModel);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Also set for a fragment the system made again, which newInstance did not set up.
        setMapViewActivity((MapGoogleActivity) requireActivity());
    }


    private void searchWithKeyword(String keyword) {
        // Old rows are dropped before a new request, and onBaseNext replaces them with each
        // answer. This reset runs only while rows are on screen and titlelist is non-empty.
        if (recycleView.getChildCount() > 0) {
            recycleView.removeAllViews();
            mapSearchAdatper.setNewData(null);

            if (titlelist.size() > 0) {
                googleList.clear();
                titlelist.clear();
                vicinitylist.clear();
                // keep coordinates aligned with the displayed results
                latLnglist.clear();

            }

        }
        // Without an origin, no request is made and only the search_init message is shown.
        if (latLng != null) {
            //radius(必须). 定义半径，以米为单位。返回指定位置半径内的地方。
            //lat,lng(必须) 用逗号分隔的纬度/经度。将返回此位置周围的地点。
            String gmap = System.getProperty("google.places", "https://maps.googleapis.com") + "/maps/api/place/nearbysearch/json?" +
                    "region=cn&language=zh-CN&key=YOUR_GOOGLE_MAPS_API_KEY&keyword="
                    + Uri.encode(keyword)
                    + "&location=" + latLng.latitude + "," + latLng.longitude + "&radius=20000";

            // A new container is made per request, and both callbacks clear it once that request
            // ends.
            CompositeDisposable mdDisposable = new CompositeDisposable();
            // The single emitted item only starts the chain; concatMap turns it into the
            // getGoogleLocationInfo call with the prepared URL.
            Observable.just(new HashMapNull())
                    .concatMap(hashMapNull ->
                            HttpsManager.getInstance().apiService.getGoogleLocationInfo(gmap))
                    .compose(RxHelper.observableIO2Main(getContext()))
                    .subscribe(new BaseObserver<String>(mdDisposable) {
                        @Override
                        public void onBaseNext(String s) {
                            try {
                                // The body is parsed from text again for each field read below;
                                // status decides between filling the rows and showing a toast.
                                String status = GsonUtils.toJsonObject(s).getString("status");
                                if (status.equals("OK")) {
                                    // This answer replaces the rows and coordinates of earlier
                                    // ones, also of one that came after the same reset.
                                    googleList.clear();
                                    titlelist.clear();
                                    vicinitylist.clear();
                                    latLnglist.clear();
                                    String results = GsonUtils.toJsonObject(s).getString("results");

                                    JSONArray jsonArray = new JSONArray(results);
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // A result missing name, vicinity, geometry or
                                            // location makes getString throw JSONException. The
                                            // catch below then skips setNewData for this answer,
                                            // leaving the lists with only the entries parsed
                                            // before it.
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String name = jsonObject.getString("name");
                                            String vicinity = jsonObject.getString("vicinity");
                                            Log.i("谷歌name", name);
                                            Log.i("谷歌vicinity", vicinity);
                                            titlelist.add(name);
                                            vicinitylist.add(vicinity);

                                            String geometry = jsonObject.getString("geometry");
                                            String location = GsonUtils.toJsonObject(geometry).getString("location");

                                            // For geometry
                                            // {"location":{"lat":"30.1","lng":"114.2"}}, the
                                            // string values are parsed into LatLng(30.1, 114.2)
                                            // and appended at the same index as the name.
                                            latLnglist.add(new LatLng(Double.parseDouble(GsonUtils.toJsonObject(location).getString("lat")), Double.parseDouble(GsonUtils.toJsonObject(location).getString("lng"))));
                                            Log.i("谷歌location", new LatLng(Double.parseDouble(GsonUtils.toJsonObject(location).getString("lat")), Double.parseDouble(GsonUtils.toJsonObject(location).getString("lng"))).toString());
                                        }
                                    }

                                    // googleList was emptied above, so it gets this answer's
                                    // titles once each.
                                    for (int i = 0; i < titlelist.size(); i++) {

                                        String title = titlelist.get(i).toString();
                                        String vicinity = vicinitylist.get(i).toString();
                                        GoogleSearchModel googleSearchModel = new GoogleSearchModel(title, vicinity);
                                        googleList.add(googleSearchModel);

                                    }
                                    // The adapter is handed googleList, the same object that later
                                    // searches clear and refill.
                                    mapSearchAdatper.setNewData(googleList);
                                } else {
                                    // Any status other than OK is shown as raw text, and the rows
                                    // stay as the reset at the top of the method left them.
                                    ToastUtils.showShort(GsonUtils.toJsonObject(s).getString("status"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached after both success and a caught JSONException, so the
                            // container is always cleared once an answer arrives.
                            mdDisposable.clear();
                        }

                        @Override
                        public void onBaseError(String e) {
                            mdDisposable.clear();
                            // A null error message produces no toast.
                            if (e != null) {
                                ToastUtils.showShort(e);
                            }
                        }
                    });

        } else {
            ToastUtils.showShort(getResources().getString(R.string.search_init));
        }
    }


    public void setMapViewActivity(MapGoogleActivity mapViewActivity) {
        this.mapViewActivity = mapViewActivity;
    }

    /**
     * Must run after onCreateView, since mapSearchAdatper is null before then. The fragment keeps
     * the caller's list object, so later searches clear and refill that same list.
     */
    public void updata(List<GoogleSearchModel> newdata) {
        googleList = newdata;
        mapSearchAdatper.setNewData(googleList);
    }
}
