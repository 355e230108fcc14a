/*
 * Shows a percentage slider in an alert dialog and reports the chosen value back through
 * ISliderDialogListener. Callers configure it with the setters, which must run before the dialog
 * is created, because onCreateDialog reads the fields once to build the view. Moving the seek bar
 * updates _sliderValue and the label through the change listener. OK passes the last value to the
 * listener, and Cancel calls OnCancel; with no listener set, both buttons just close the dialog.
 */
package com.cynefen.meinschatz.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynefen.meinschatz.R;

public class SliderDialog extends DialogFragment {

    private String _message;
	private String _title;
	private TextView _txtViewSliderProgress;
	private int _sliderValue;
	private ISliderDialogListener _sliderDialogListener;
	/**
	 * Upper bound for the seek bar; the label still appends " %" whatever this is.
	 */
	private int _seekBarMax = 100;
    private int _sliderStartValue = 0;

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
    	// Null title or message becomes an empty string before being handed to the builder.
    	if (null == _title) {_title = "";}
    	if (null == _message) {_message = "";}
    	// Reset so that pressing OK without touching the slider reports the start value.
    	_sliderValue = _sliderStartValue;
    	
        //Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.slider_dialog, null);
         
        _txtViewSliderProgress = (TextView)view.findViewById(R.id.txt_dialog_layout_value);
        
        
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.slider_dialog_seekBar);
        	    
	    seekBar.setMax(_seekBarMax);
	    // Set after setMax so the start value is limited by the configured maximum rather than the
	    // default one.
	    seekBar.setProgress(_sliderStartValue);
	    
	    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Keeps the value OK will report in step with every change, whether from touch or
				// code.
				_sliderValue = progress;
				UpdateLabels();
			}
		});
	    
        // The listener was attached after setProgress, so the first label text has to be written
        // here explicitly.
        UpdateLabels();
        
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(_title);
        builder.setMessage(_message);
        builder.setView(view)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   if (_sliderDialogListener != null) {
                		   _sliderDialogListener.OnOk(_sliderValue);
                	   }
                   }
               })
               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   if (_sliderDialogListener != null) {
                		   _sliderDialogListener.OnCancel();
                	   }
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }
	
	private void UpdateLabels() {
		// For example, a value of 42 shows "42 %".
		_txtViewSliderProgress.setText(String.valueOf(_sliderValue) + " %");
	}
	
	public void SetSliderDialogListener(ISliderDialogListener listener){
		_sliderDialogListener = listener;
	}
	
	public void SetSliderValue(int sliderValue){
		// Only the initial position; the live value is kept separately in _sliderValue.
		_sliderStartValue = sliderValue;
	}
	
    public void SetTitle(String title) {
    	_title = title;
    }
    
    public void SetSeekBarMax(int value) {
    	_seekBarMax = value;
    }
    
    public void SetMessage(String message) {
    	_message = message;
    }
	
	public interface ISliderDialogListener {
		public void OnCancel();
		public void OnOk(int value);
	}
}
