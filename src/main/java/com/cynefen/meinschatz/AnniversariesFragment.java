/*
 * Shows the stored anniversaries as a list inside a fragment, with an overlay text that appears
 * when there are none. onCreateView inflates the tab layout, and onViewCreated colours the
 * separator and list divider from Settings, keeps the list and overlay views, and fills the list.
 * onResume refills it, so the list is rebuilt from storage each time the fragment comes back.
 * InitListView does nothing until onViewCreated has stored the list view, and it logs any
 * exception instead of throwing it.
 */
package com.cynefen.meinschatz;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynefen.meinschatz.classes.AnniversariesListAdapter;
import com.cynefen.meinschatz.classes.Anniversary;
import com.cynefen.meinschatz.classes.AnniversaryTableWrapper;
import com.cynefen.meinschatz.classes.Settings;
import com.cynefen.meinschatz.classes.Settings.SETTING_KEY;

import java.util.ArrayList;
import java.util.List;

public class AnniversariesFragment extends Fragment {

    private static final String LOG_TAG = "AnniversariesFragment";

    /**
     * Replaced by a new adapter on every InitListView call, so it always holds the adapter for the
     * latest load.
     */
    private ListAdapter _anniversariesListAdapter;
    private ListView _anniversariesListView;
    private TextView _noAnniversariesTextView;

    public AnniversariesFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.tab_anniversary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        super.onViewCreated(view, savedInstanceState);

        // Set the color for elements
        try{

            // Everything below shares one try, so a failed lookup leaves _anniversariesListView
            // null if it happens before the list view is stored, and later InitListView calls then
            // skip.
            int clrElements = Settings.LoadColor(SETTING_KEY.COLOR_ELEMENTS01);

            // Activity separator-view
            View separator = getView().findViewById(R.id.anniversariesTabHostSeparator);
            separator.setBackgroundColor(clrElements);

            _noAnniversariesTextView = (TextView) getView().findViewById(R.id.no_anniversaries_overlay);
            _anniversariesListView = (ListView) getView().findViewById(R.id.AnniversariesListView);
            _anniversariesListView.setDivider(new ColorDrawable(Settings.LoadColor(SETTING_KEY.COLOR_SEPARATOR)));
            // Has to come after setDivider, because setting the drawable resets the height to the
            // drawable's intrinsic height, which a ColorDrawable lacks; the value is in pixels.
            _anniversariesListView.setDividerHeight(1);
            InitListView();
        }
        catch (Exception e){

            Log.e(LOG_TAG, "An error occured while trying to read the anniversaries from xml-file: " + e.getMessage());
        }
    }

    @Override
    public void onResume(){

        super.onResume();

        InitListView();
    }

    private void InitListView(){

        if(_anniversariesListView != null){

            try{

                List<AnniversaryTableWrapper> anniversaries = Anniversary.GetAnniversariesTableWrapper(getActivity());

                // A null result and an empty list are treated alike: both show the overlay.
                if(anniversaries == null || anniversaries.size() == 0){

                    _noAnniversariesTextView.setVisibility(View.VISIBLE);
                }
                else{

                    _noAnniversariesTextView.setVisibility(View.GONE);
                }

                // Fill the listView with the anniversaries
                _anniversariesListAdapter = new AnniversariesListAdapter(getActivity(), (ArrayList<AnniversaryTableWrapper>)anniversaries);
                // Runs even when the list is empty or null, so any adapter from an earlier load is
                // replaced.
                _anniversariesListView.setAdapter(_anniversariesListAdapter);
            }
            catch (Exception e){

                Log.e(LOG_TAG, "An error occured while trying to read the anniversaries from xml-file: " + e.getMessage());
            }
        }
    }
}
