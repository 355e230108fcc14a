/*
 * Shows the stored memories in a reorderable list and lets the user open one for editing, create a
 * new one, or switch to reorder mode from the activity's menu. It registers with GlobalSettings in
 * onCreate and unregisters in onDestroy, and updateObserver flips _isEditMode and rebuilds the
 * adapter. onViewCreated wires the list listeners and loads the list; onResume reloads it from
 * Settings so that edits made in the details activity appear on return. A drop moves the item
 * within _lstMemories and saves the whole list, which keeps positions in line with the stored
 * order.
 */
package com.cynefen.meinschatz;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cynefen.meinschatz.classes.MemoriesListAdapter;
import com.cynefen.meinschatz.classes.OverviewEntityData;
import com.cynefen.meinschatz.classes.ReorderableListView;
import com.cynefen.meinschatz.classes.Settings;
import com.cynefen.meinschatz.interfaces.IOptionsMenuItemClickedObserver;

import java.util.ArrayList;
import java.util.List;

public class MemoriesFragment extends Fragment implements IOptionsMenuItemClickedObserver {

	private static final String LOG_TAG = "MemoriesFragment";
	private ReorderableListView _memoriesListView;
	private ListAdapter _memoriesListAdapter;
	private List<OverviewEntityData> _lstMemories;
	private TextView _noMemoriesSetTextView;
	
	// flag to indicate whether the fragment class was loaded at least once
	private Boolean _classIsLoaded;
	/**
	 * Shared by the adapter, the list view and the item click handler; while it is true, tapping a
	 * row opens nothing.
	 */
	private boolean _isEditMode;
	
	public MemoriesFragment() {
		_isEditMode = false;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        _classIsLoaded = false;
        
        GlobalSettings.AddOptionsMenuClickedObserver(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
    	View view = inflater.inflate(R.layout.tab_memories, container, false);
    	return view;
    }
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		getView().findViewById(R.id.memoriesTabHostSeparator).setBackgroundColor(Settings.LoadColor(Settings.SETTING_KEY.COLOR_ELEMENTS01));

		
		// init no overviewentitydata set text view
		_noMemoriesSetTextView = (TextView)getView().findViewById(R.id.no_memories_set_overlay);
		
		// init custom listview with divider color and add listeners
        _memoriesListView = (ReorderableListView) getView().findViewById(R.id.MemoriesListView);
		_memoriesListView.setDivider(new ColorDrawable(Settings.LoadColor(Settings.SETTING_KEY.COLOR_SEPARATOR)));
        _memoriesListView.setDividerHeight(1);
        
 		_memoriesListView.setDragListener(new ReorderableListView.DragListener() {
			
			@Override
			public void drag(int from, int to) {
				Log.d(LOG_TAG, "dragging");
			}
		});
 		
		_memoriesListView.setDropListener(new ReorderableListView.DropListener() {
			
			@Override
			public void drop(int from, int to) {
				// Removes the item by identity and inserts it at the target index. Example: moving
				// from 0 to 2 in [A,B,C] gives [B,C] and then [B,C,A]. The adapter is then rebuilt
				// in edit mode.
				OverviewEntityData memory = _lstMemories.get(from);
				_lstMemories.remove(memory);
				_lstMemories.add(to, memory);
				
				_memoriesListAdapter = new MemoriesListAdapter(getActivity(), (ArrayList<OverviewEntityData>)_lstMemories, true);
				_memoriesListView.setAdapter(_memoriesListAdapter);
				
				// Saving the reordered list keeps the indices later passed as
				// OVERVIEWENTITYDATA_ID in step with storage.
				Settings.SaveMemories(_lstMemories);
				
				Log.d(LOG_TAG, "dropping");
			}
		});
		
 		_memoriesListView.setRemoveListener(new ReorderableListView.RemoveListener() {
			
			@Override
			public void remove(int which) {
				Log.d(LOG_TAG, "removing");
			}
		});

        // Loads the list once the view exists; onResume repeats this on every return to the
        // fragment.
        InitListView();
		
		// listen to click event on add button and open up memory details fragment
		Button addMemoryButton = (Button) view.findViewById(R.id.cmdNewMemory);
		addMemoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), MemoryDetailsFragmentActivity.class);
				// New carries no id; the Alter path below also passes the row position.
				intent.putExtra("MEMORYDETAILSTYPE", (Parcelable) MemoryDetailsFragmentActivity.MEMORYDETAILSTYPE.New);
				startActivity(intent);
			}
		});
		
        if (!_classIsLoaded) {
        	_classIsLoaded = true;
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
        // Reloads from Settings on each resume so changes made in the details activity show up.
        InitListView();
	}
	
	private void InitListView() {
        // Before the view has been created the list view is still null, so nothing is loaded.
        if (_memoriesListView != null) {
        	_lstMemories = Settings.getMemories();
        	// A null or empty list shows the overlay text instead of rows.
        	if (_lstMemories != null && _lstMemories.size() > 0) {
        		_noMemoriesSetTextView.setVisibility(View.GONE);
        	}
        	else {
        		_noMemoriesSetTextView.setVisibility(View.VISIBLE);
        	}
        	// The list position is passed as OVERVIEWENTITYDATA_ID, so it must match the index in
        	// Settings.getMemories. The rebuilt list stays in the current edit mode.
        	_memoriesListView.SetIsEditMode(_isEditMode);
        	_memoriesListAdapter = new MemoriesListAdapter(getActivity(), (ArrayList<OverviewEntityData>)_lstMemories, _isEditMode);
        	_memoriesListView.setAdapter(_memoriesListAdapter);
            _memoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            	@Override
    			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            		if (!_isEditMode) {
        				Intent intent = new Intent(v.getContext(), MemoryDetailsFragmentActivity.class);
        				intent.putExtra("MEMORYDETAILSTYPE", (Parcelable) MemoryDetailsFragmentActivity.MEMORYDETAILSTYPE.Alter);
        				intent.putExtra("OVERVIEWENTITYDATA_ID", pos);
        				startActivity(intent);
            		}
    			}
            });
        }		
	}

	@Override
	public void updateObserver(int itemId) {
    	// Other menu ids are ignored; each reorder click flips the mode and rebuilds the adapter
    	// so the rows render for the new mode.
    	if (itemId == R.id.action_reorder_list) {
    		if (_isEditMode) {
    			_isEditMode = false;
    		}
    		else {
    			_isEditMode = true;
    		}
    		_memoriesListView.SetIsEditMode(_isEditMode);
    		_memoriesListAdapter = new MemoriesListAdapter(getActivity(), (ArrayList<OverviewEntityData>)_lstMemories, _isEditMode);
    		_memoriesListView.setAdapter(_memoriesListAdapter);
    	}
	}
	
	@Override
	public void onDestroy() {
		// Unregisters before teardown so that GlobalSettings stops calling into this destroyed
		// fragment.
		GlobalSettings.RemoveOptionsMenuClickedObserver(this);
		super.onDestroy();
	}
	
}
