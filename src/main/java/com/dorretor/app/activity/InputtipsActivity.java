/*
 * Shows AMap input tips for the keyword as it is typed and returns the chosen one to
 * SearchAddress. Each non-empty edit starts an asynchronous Inputtips request, and its reply
 * arrives in onGetInputtips, which refills two parallel collections: tips holds the Tip objects
 * and adapter holds their display strings at the same positions. Because of that alignment, a
 * tapped row's position indexes straight into tips. A pick and a failed query both end the
 * activity with finish().
 */
package com.dorretor.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.dorretor.app.R;
import com.dorretor.app.utils.SearchAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Address search for SearchAddress: each edit of a non-empty keyword asks AMap's input tips; picking one hands
 * that Tip back, and a failed query hands back its error code.
 */
public class InputtipsActivity extends Activity implements TextWatcher, Inputtips.InputtipsListener {
    /**
     * Kept index-aligned with the adapter rows, so position i here is row i on screen; onItemClick
     * depends on that.
     */
    private final List<Tip> tips = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputtips);
        ((EditText) findViewById(R.id.inputtips_keyword)).addTextChangedListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.inputtips_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchAddress.setTip(tips.get(position));
                finish();
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field sends no request and leaves the rows of the last reply on screen.
        if (s.length() == 0) {
            return;
        }
        // A new Inputtips is built for each edit, and each reply clears and refills the rows, so
        // the reply that arrives last is the one shown.
        Inputtips inputtips = new Inputtips(this, new InputtipsQuery(s.toString(), ""));
        inputtips.setInputtipsListener(this);
        inputtips.requestInputtipsAsyn();
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // Any code other than success goes to SearchAddress.error and closes the screen without
        // touching the rows.
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            SearchAddress.error(rCode);
            finish();
            return;
        }
        // Both collections are cleared and filled together to keep them aligned; a row reads as
        // name, two spaces, then district and address joined with no separator.
        tips.clear();
        adapter.clear();
        for (Tip t : list) {
            tips.add(t);
            adapter.add(t.getName() + "  " + t.getDistrict() + t.getAddress());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
