/*
 * Fragment that inflates the memory_row layout and, once its view exists, writes fixed text into
 * the layout's two text views. SetMemoryData stores the given entry in _memoryData.
 */
package com.cynefen.meinschatz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynefen.meinschatz.classes.OverviewEntityData;

public class MemoryOverviewRowFragment extends Fragment {

    OverviewEntityData _memoryData;

    //for fragments inflate the xml layout and handle data in onViewCreated
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.memory_row, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = (TextView) view.findViewById(R.id.txtMemoryRow1);
        textView.setText("test1");
        TextView textView2 = (TextView) view.findViewById(R.id.txtMemoryRow2);
        textView2.setText("test2");
    }

    /**
     * Stores the reference as given, so later changes to the entry are visible through this field.
     */
    public void SetMemoryData(OverviewEntityData p_memoryData) {
        _memoryData = p_memoryData;
    }
}
