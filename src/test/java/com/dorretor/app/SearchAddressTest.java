/*
 * Drives the address search from SearchAddress.search through InputtipsActivity. The callback
 * passed in records every answer into results, the keyword field is typed into, and the tests
 * check the tip list, the picked tip and the error code. Each test must call search first, because
 * it builds the host activity and returns the screen under test.
 */
package com.dorretor.app;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Tip;
import com.dorretor.app.activity.InputtipsActivity;
import com.dorretor.app.utils.SearchAddress;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Address search: SearchAddress opens InputtipsActivity, which asks AMap's input tips (answered by the stand-in). */
public class SearchAddressTest extends AppTestBase {
    /**
     * Holds a Tip on success or an Integer code on error, in arrival order; the tests read only
     * index 0, so the first callback to fire decides the assertion.
     */
    final List<Object> results = new ArrayList<>();

    InputtipsActivity search() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchAddress.search(host, new SearchAddress.ISearchCallBack() {
            @Override
            public void onSuccess(Tip t) {
                results.add(t);
            }

            @Override
            public void onError(int error) {
                results.add(error);
            }
        });
        return WalletTest.next(host, InputtipsActivity.class);
    }

    @Test
    public void pickATip() {
        InputtipsActivity a = search();
        ListView list = a.findViewById(R.id.inputtips_list);
        EditText keyword = a.findViewById(R.id.inputtips_keyword);
        keyword.setText("北京");
        // The list follows the keyword as it changes, with no submit: the broader keyword yields
        // four tips, and the longer one narrows them to one.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        keyword.setText("北京南");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // A null view and position 0 still reach the list's item listener, which hands that tip to
        // onSuccess and finishes the screen.
        list.performItemClick(null, 0, 0);
        Tip t = (Tip) results.get(0);
        assertEquals("北京南站 北京市丰台区 110106", t.getName() + " " + t.getDistrict() + " " + t.getAdcode());
        assertEquals(39.865246, t.getPoint().getLatitude(), 1e-6);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFailedQueryReportsItsCode() {
        InputtipsActivity a = search();
        ((EditText) a.findViewById(R.id.inputtips_keyword)).setText(" ");
        waitUntil(a::isFinishing);
        assertEquals(AMapException.CODE_AMAP_SERVICE_MISSING_REQUIRED_PARAMS, results.get(0));
    }
}
