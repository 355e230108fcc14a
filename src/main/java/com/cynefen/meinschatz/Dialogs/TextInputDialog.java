package com.cynefen.meinschatz.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A dialog with one text field. The setters must be called before the dialog is shown, because
 * onCreateDialog reads them only once.
 */
public class TextInputDialog extends DialogFragment {

	private String _title;
	private String _editText;
	private ITextInputDialogListener _textInputDialogListener;

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

		final EditText editText = new EditText(getActivity());
		editText.setText(_editText);

		// The field gets a margin, because an AlertDialog puts a custom view edge to edge.
		FrameLayout container = new FrameLayout(getActivity());
		int padding = (int)(20 * getResources().getDisplayMetrics().density);
		container.setPadding(padding, padding, padding, 0);
		container.addView(editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(_title);
        builder.setView(container)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   _textInputDialogListener.OnOk(editText.getText().toString());
                   }
               })
               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   _textInputDialogListener.OnCancel();
                   }
               });
        return builder.create();
    }

	public void SetInputDialogListener(ITextInputDialogListener listener){
		_textInputDialogListener = listener;
	}

    public void setTitle(String title) {
    	_title = title;
    }

    /**
     * Sets the text the field starts with.
     */
    public void setEditText(String text) {
    	_editText = text;
    }

	public interface ITextInputDialogListener {
		public void OnOk(String editedText);
		public void OnCancel();
	}
}
