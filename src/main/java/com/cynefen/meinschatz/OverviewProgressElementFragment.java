/*
 * Shows one entity's progress between its start date and birthday as a bar and a percentage label.
 * The caller hands in the data with SetEntityData, and InitView fills the views once the
 * fragment's view exists.
 */
package com.cynefen.meinschatz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynefen.meinschatz.classes.OverviewEntityData;
import com.cynefen.meinschatz.classes.TotalTimeComponents;

import java.text.DecimalFormat;

public class OverviewProgressElementFragment extends Fragment {

	private OverviewEntityData _entityData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.overview_progresse_element, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	  super.onViewCreated(view, savedInstanceState);
      // Runs here because InitView reads its views through getView(), which is only set after
      // onCreateView returns.
      InitView();
	}
	
	/**
	 * Must be called before the view is created; a later call does not refresh the display.
	 */
	public void SetEntityData(OverviewEntityData entityData) {
		_entityData = entityData;
	}

	private void InitView() {

		// If the entity or either date is missing, the bar and label keep their layout defaults.
		if (_entityData != null && _entityData.getStartDate() != null && _entityData.getBirthday() != null) {
			ProgressBar pBar = (ProgressBar) getView().findViewById(R.id.progressBar);
			pBar.setMax(100);
			// Progress is a fraction; 0.4567 gives the label "45.67 %" (at most two decimals) and
			// the bar 45, since the cast truncates.
			float progress = TotalTimeComponents.getProgress(_entityData.getStartDate(), _entityData.getBirthday());
			((TextView) getView().findViewById(R.id.txtProgress)).setText(new DecimalFormat("#.##").format(progress*100) + " %");
			pBar.setProgress((int)(progress*100));
		}
	}
	
}
