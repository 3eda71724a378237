/*
 * Searches the places of the indoor maps. The "keyword" extra (the map's search box) is searched
 * at once with LocationApi.doSearch in every enabled building, and can be changed and searched
 * again. The places found that the map shows are listed by name; picking one returns it as the
 * "selectedPOI" extra with RESULT_OK to the map page, which opens its floor and selects it.
 */
package com.soltavex.nlpi.view.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soltavex.nlpi.BaseActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.navi.Building;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.LocationApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.view.OmniEditText;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchActivity extends BaseActivity {

    private final List<POI> mPOIs = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private int mSearchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViewById(R.id.activity_search_fl_back).setOnClickListener(v -> finish());

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listView = findViewById(R.id.activity_search_lv);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("selectedPOI", mPOIs.get(position));
            setResult(Activity.RESULT_OK, data);
            finish();
        });

        final OmniEditText keywordET = findViewById(R.id.activity_search_oet);
        keywordET.setText(getIntent().getStringExtra("keyword"));
        keywordET.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Tools.getInstance().hideKeyboard(this, keywordET);
                search(keywordET.getText().toString().trim());
                return true;
            }
            return false;
        });
        search(keywordET.getText().toString().trim());
    }

    private void search(String keyword) {
        final int searchId = ++mSearchId;
        mPOIs.clear();
        mAdapter.clear();
        Building[] buildings = DataCacheManager.getInstance().getAllBuildings(this);
        if (buildings == null) {
            return;
        }
        for (Building building : buildings) {
            if (!"Y".equals(building.getEnabled())) {
                continue;
            }
            LocationApi.getInstance().doSearch(this, building.getId(), keyword, new NetworkManager.NetworkManagerListener<BuildingFloor[]>() {
                @Override
                public void onSucceed(BuildingFloor[] floors) {
                    if (searchId != mSearchId) {
                        return;
                    }
                    for (BuildingFloor floor : floors) {
                        for (POI poi : floor.getPois()) {
                            // Only places the map draws as selectable markers can be picked
                            // (NaviFragment draws none of types 4, 23 and 83).
                            if ("Y".equals(poi.getIsShow()) && !poi.getType().contains("Z") && poi.getPOIType() != POI.TYPE_PARKING_SPACE
                                    && poi.getPOIType() != POI.TYPE_BOOKSELF && poi.getPOIType() != POI.TYPE_MAP_TEXT) {
                                mPOIs.add(poi);
                                mAdapter.add(poi.getName());
                            }
                        }
                    }
                }

                @Override
                public void onFail(String errorMsg, boolean isNeedLogin) {
                    DialogTools.getInstance().showErrorMessage(PoiSearchActivity.this, R.string.error_dialog_title_text_normal, errorMsg);
                }
            });
        }
    }
}
