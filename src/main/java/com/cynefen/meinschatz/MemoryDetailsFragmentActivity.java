/*
 * Shows one memory entry in a form for either creating it or altering it, chosen by the
 * MEMORYDETAILSTYPE extra in the starting intent. onCreate binds the views, loads or creates the
 * OverviewEntityData held in _memoryData, then wires click handlers that open name, date and image
 * dialogs, each writing back into that object. In Alter mode every edit is stored at once by
 * saving the whole memory list from Settings, and the Save button is removed. In New mode nothing
 * is stored until Save checks the name and start date and a background task writes the images and
 * adds the memory. Image picks return through onActivityResult, which keeps the scaled bitmap in
 * _sourceImage for the later save steps.
 */
package com.cynefen.meinschatz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynefen.meinschatz.Dialogs.DateTimePickerDialog;
import com.cynefen.meinschatz.Dialogs.TextInputDialog;
import com.cynefen.meinschatz.classes.OverviewEntityData;
import com.cynefen.meinschatz.classes.Settings;
import com.cynefen.meinschatz.helper.ImageHelper;
import com.cynefen.meinschatz.helper.LayoutHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MemoryDetailsFragmentActivity extends FragmentActivity {
    /**
     * Request code passed to startActivityForResult for the gallery picker and matched in
     * onActivityResult to recognise its result.
     */
    private static final int IMAGE_PICKER_TAG = 111;
    private static final String LOG_TAG = "MemoryDetailsFragmentActivity";

    private TextView _textViewMemoryHeader;
    private TextView _txtMemoryName;
    private TextView _txtMemoryDateTime;
    private Button _cmdMemorySave;
    private Button _cmdMemoryCancel;
    private ToggleButton _tCmdShowInOverview;
    private ImageView _iViewMemoryImage;
    /**
     * Contains the scaled image that was returned from the gallery
     */
    private Bitmap _sourceImage;
    /**
     * Rows of the form that act as tap targets for the image, name and date editors.
     */
    private TableRow _tableRowMemoryImage;
    private TableRow _tableRowMemoryName;
    private TableRow _tableRowMemoryDate;

    /**
     * Shared by both background save tasks: created in onPreExecute and dismissed in
     * onPostExecute, so the field refers to whichever task started last.
     */
    private ProgressDialog _progressDialog;

    /**
     * Memory list from Settings, loaded only in Alter mode; it stays null for New, which lets
     * SaveMemory and NotifyObservers skip storing.
     */
    List<OverviewEntityData> _lstMemoryData;
    /**
     * Entry being edited: either a fresh MEMORY entity or the element of _lstMemoryData at the
     * intent's index, so edits change that list element in place.
     */
    OverviewEntityData _memoryData;
    /**
     * Mode read from the intent; it decides whether edits are stored at once or only on Save.
     */
    MEMORYDETAILSTYPE _memoryDetailsType;

    /**
     * Parcelable form writes the ordinal, so reordering the constants changes what an already
     * parcelled value decodes to.
     */
    public enum MEMORYDETAILSTYPE implements Parcelable {
        New,
        Alter;

        public static final Parcelable.Creator<MEMORYDETAILSTYPE> CREATOR = new Parcelable.Creator<MEMORYDETAILSTYPE>() {
            public MEMORYDETAILSTYPE createFromParcel(
                    Parcel source) {
                // Decodes the ordinal written by writeToParcel; for example 1 yields Alter. An
                // out-of-range int throws ArrayIndexOutOfBoundsException.
                return MEMORYDETAILSTYPE.values()[source.readInt()];
            }

            public MEMORYDETAILSTYPE[] newArray(int size) {
                return new MEMORYDETAILSTYPE[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memory_detail);
        _sourceImage = null;
        SetControls();
        // The enum is read as a Serializable extra, which works because every Java enum is
        // Serializable. If the extra is absent, neither branch runs and _memoryData stays null,
        // which InitDateTimeView checks for.
        _memoryDetailsType = (MEMORYDETAILSTYPE) this.getIntent().getSerializableExtra("MEMORYDETAILSTYPE");
        if (_memoryDetailsType == MEMORYDETAILSTYPE.New) {
            _memoryData = new OverviewEntityData(OverviewEntityData.ENTITY_TYPE.MEMORY);
        } else if (_memoryDetailsType == MEMORYDETAILSTYPE.Alter) {
            // OVERVIEWENTITYDATA_ID is used as a position in the list from Settings.getMemories(),
            // so it must match the current list order.
            int memoryDataID = (Integer) this.getIntent().getSerializableExtra(
                    "OVERVIEWENTITYDATA_ID");
            _lstMemoryData = Settings.getMemories();
            _memoryData = _lstMemoryData.get(memoryDataID);
            // Alter mode has no separate save step: the button is hidden and removed from its
            // container, and Cancel becomes Close because changes are already stored.
            _cmdMemorySave.setVisibility(View.INVISIBLE);
            LinearLayout layout = (LinearLayout) findViewById(R.id.memoryDetailLinearLayoutButtonsContainer);
            layout.removeView(_cmdMemorySave);
            _cmdMemoryCancel.setText(getString(R.string.strClose));
            _textViewMemoryHeader.setText(getString(R.string.strAlterMemory));
            // Fills the views before SetChangeEvents attaches the toggle listener, so setChecked
            // here does not trigger a save.
            SetMemoryValuesFromOverviewEntityData();
        }
        SetColors();
        SetCmdMethods();
        SetChangeEvents();
        LayoutHelper.CenterTextView(_textViewMemoryHeader);
        // Runs after SetMemoryValuesFromOverviewEntityData and rewrites the date text in the same
        // format, or shows the no-date string; it also attaches the date row's click handler.
        InitDateTimeView(_txtMemoryDateTime);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu is offered only in Alter mode, where the entry belongs to a loaded list.
        if(_memoryDetailsType == MEMORYDETAILSTYPE.Alter) {
            getMenuInflater().inflate(R.menu.alter_memory_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        switch (item.getItemId()) {
            case R.id.action_delete_memory:
                DeleteMemory();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Asks for confirmation, then deletes the entry's stored images, removes it from the loaded
     * list and saves the list before closing. It uses _lstMemoryData, which is set only in Alter
     * mode, the one mode that shows this menu item.
     */
    private void DeleteMemory() {
        final Context activity = this;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.strDialogDeleteMemoryTitle))
                .setMessage(getString(R.string.strDialogDeleteMemoryMessage))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // delete memorable item images
                        ImageHelper.DeleteImagesFromAppDir(_memoryData.GetGUID(), activity);
                        _lstMemoryData.remove(_memoryData);
                        Settings.SaveMemories(_lstMemoryData);
                        MemoryDetailsFragmentActivity.this.finish();
                    }
                }).show();
    }

    /**
     * Must run right after setContentView and before any method that reads these fields.
     */
    private void SetControls() {
        _textViewMemoryHeader = (TextView) findViewById(R.id.memoryHeaderTxt);
        _txtMemoryName = (TextView) findViewById(R.id.txtMemoryName);
        _tCmdShowInOverview = (ToggleButton) findViewById(R.id.cmdShowMemmoryInOverview);
        _iViewMemoryImage = (ImageView) findViewById(R.id.imageViewMemmoryImage);
        _txtMemoryDateTime = (TextView) findViewById(R.id.txtMemoryDateTime);
        _cmdMemorySave = (Button) findViewById(R.id.cmdMemorySave);
        _cmdMemoryCancel = (Button) findViewById(R.id.cmdMemoryCancel);
        _tableRowMemoryImage = (TableRow) findViewById(R.id.tableRowMemoryDetailsImage);
        _tableRowMemoryName = (TableRow) findViewById(R.id.tableRowMemoryDetailsName);
        _tableRowMemoryDate = (TableRow) findViewById(R.id.tableRowMemoryDetailsDate);
    }

    /**
     * Applies the background and text colours from Settings to the container, the labels and the
     * toggle button.
     */
    private void SetColors() {
        int clrBackground = Settings.LoadColor(Settings.SETTING_KEY.COLOR_BACKGROUND);
        int clrTxt01 = Settings.LoadColor(Settings.SETTING_KEY.COLOR_TEXT01);
        LinearLayout memoryLayout = (LinearLayout) findViewById(R.id.LinearLayoutMemoryContainer);
        memoryLayout.setBackgroundColor(clrBackground);

        TextView txtMemoryName = (TextView) findViewById(R.id.lblMemoryName);
        txtMemoryName.setTextColor(clrTxt01);

        TextView txtMemoryDate = (TextView) findViewById(R.id.lblMemoryDate);
        txtMemoryDate.setTextColor(clrTxt01);

        TextView txtMemoryImage = (TextView) findViewById(R.id.lblMemoryImage);
        txtMemoryImage.setTextColor(clrTxt01);

        TextView txtMemoryShowInOverview = (TextView) findViewById(R.id.lblMemoryShowInOverview);
        txtMemoryShowInOverview.setTextColor(clrTxt01);
        // Same view as _tCmdShowInOverview, looked up again as a Button to set its text colour.
        Button button = (Button) findViewById(R.id.cmdShowMemmoryInOverview);
        button.setTextColor(clrTxt01);
    }

    /**
     * Each toggle updates the entry; SaveMemory stores it only in Alter mode, so in New mode the
     * flag waits for Save.
     */
    private void SetChangeEvents() {
        _tCmdShowInOverview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _memoryData.SetShowInOverview(isChecked);
                SaveMemory();
            }
        });
    }

    private void SetCmdMethods() {
        _cmdMemoryCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MemoryDetailsFragmentActivity.this.finish();
            }
        });

        // Name editor: prefilled with the current title; OK updates the view and the entry, stores
        // it in Alter mode and notifies observers if the entry is shown in the overview.
        _tableRowMemoryName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextInputDialog dialog = new TextInputDialog();
                dialog.setTitle(getString(R.string.strDialogEnterMemoryNameTitle));
                dialog.setEditText(_memoryData.getTitle());
                dialog.SetInputDialogListener(new TextInputDialog.ITextInputDialogListener() {
                    @Override
                    public void OnOk(String editedText) {
                        _txtMemoryName.setText(editedText);
                        LayoutHelper.CenterTextView(_txtMemoryName);
                        _memoryData.setTitle(editedText);
                        SaveMemory();
                        NotifyObservers();
                    }

                    @Override
                    public void OnCancel() {
                        //do nothing
                    }
                });
                dialog.show(getSupportFragmentManager(), null);
            }
        });

        final Context activity = this;

        _tableRowMemoryImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With an existing thumbnail the user chooses between replacing it (item 0 opens
                // the gallery) and removing it (item 1 deletes the stored images and shows the
                // placeholder); without one the gallery opens directly.
                if (ImageHelper.HasImage(_memoryData.GetGUID(), ImageHelper.ImageType.THUMBNAIL_IMAGE, activity)) {
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.strDialogImageOptionsTitle))
                            .setItems(new CharSequence[]
                                            {getString(R.string.strDialogImageOptionsItem1),
                                                    getString(R.string.strDialogImageOptionsItem2)},
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0: {
                                                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                                                    photoPickerIntent.setType("image/*");
                                                    startActivityForResult(photoPickerIntent, IMAGE_PICKER_TAG);
                                                }
                                                break;
                                                case 1:
                                                    // Removal takes effect on disk immediately in either
                                                    // mode, not at Save.
                                                    ImageHelper.DeleteImagesFromAppDir(_memoryData.GetGUID(), activity);
                                                    _iViewMemoryImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_image));
                                                    break;
                                            }
                                        }
                                    })
                            .setPositiveButton(null, null)
                            .setNegativeButton(getString(android.R.string.cancel), null)
                            .create().show();
                } else {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, IMAGE_PICKER_TAG);
                }
            }
        });

        // Only acts in New mode; in Alter mode the button has already been removed from the
        // layout.
        _cmdMemorySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check that there is a memory name
                if (_memoryDetailsType == MEMORYDETAILSTYPE.New) {
                    // Blank or whitespace-only titles are rejected: for example "  " trims to "",
                    // so the missing-name dialog is shown and the method returns without saving.
                    if (_memoryData.getTitle() == null || _memoryData.getTitle().trim().equals("")) {
                        Dialog dlg = new AlertDialog.Builder(MemoryDetailsFragmentActivity.this)
                                .setTitle(getString(R.string.strDialogNameMissingTitle))
                                .setMessage(getString(R.string.strDialogNameMissingMessage))
                                .setNegativeButton(null, null)
                                .setPositiveButton(android.R.string.ok, null)
                                .create();
                        dlg.show();
                        return;
                    }
                    // A start date must be chosen before saving; otherwise a dialog explains and
                    // the method returns.
                    if (_memoryData.getStartDate() == null) {
                        Dialog dlg = new AlertDialog.Builder(MemoryDetailsFragmentActivity.this)
                                .setTitle(getString(R.string.strDialogDateMissingTitle))
                                .setMessage(getString(R.string.strDialogDateMissingMessage))
                                .setNegativeButton(null, null)
                                .setPositiveButton(android.R.string.ok, null)
                                .create();
                        dlg.show();
                        return;
                    }
                    SaveNewMemory();
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, where resultCode is not RESULT_OK, and other request codes are ignored.
        if (requestCode == IMAGE_PICKER_TAG && resultCode == RESULT_OK) {
            try {
                final Uri selectedImage = data.getData();

                // The scaled image is kept in _sourceImage for saving; a smaller copy made by
                // GetScaledImageFromBitmap with 250 and rounded with 25 is used only as the
                // preview.
                _sourceImage = ImageHelper.ScaleImage(this, selectedImage);

                // create small preview image
                Bitmap smallImage = ImageHelper.GetScaledImageFromBitmap(_sourceImage, this, 250);
                _iViewMemoryImage.setImageBitmap(ImageHelper.GetRoundedCornerBitmap(smallImage, 25));

                // In Alter mode the picked image is stored straight away; in New mode it waits for
                // SaveNewMemory.
                if (_memoryDetailsType == MEMORYDETAILSTYPE.Alter) {
                    AlterBackgroundImage();
                }
            } catch (Exception ex) {
                // Any exception here, such as from null intent data or a failed decode, is only
                // logged and the activity keeps running.
                Log.e(LOG_TAG, "An error occured while trying to receive an image from the gallery: " + ex.getMessage());
            }
        }
    }

    /**
     * Copies the title, overview flag, formatted start date and stored thumbnail into the views; a
     * missing date or thumbnail leaves that view as the layout set it.
     */
    private void SetMemoryValuesFromOverviewEntityData() {
        if (_memoryData != null) {
            _txtMemoryName.setText(_memoryData.getTitle());
            _tCmdShowInOverview.setChecked(_memoryData.getShowInOverview());
            if (_memoryData.getStartDate() != null) {
                _txtMemoryDateTime.setText(DateFormat.getDateTimeInstance().format(_memoryData.getStartDate()));
            }
            Bitmap image = ImageHelper.GetImage(_memoryData.GetGUID(), ImageHelper.ImageType.THUMBNAIL_IMAGE, this);
            if (image != null) {
                _iViewMemoryImage.setImageBitmap(ImageHelper.GetRoundedCornerBitmap(image, 25));
            }
            LayoutHelper.CenterTextView(_txtMemoryName);
        }
    }


    /**
     * Stores the entry by saving the whole loaded list, which works because _memoryData is an
     * element of that list; in New mode nothing is written here.
     */
    private void SaveMemory() {
        if ((_memoryDetailsType == MEMORYDETAILSTYPE.Alter)
                && (_memoryData != null) && (_lstMemoryData != null)) {
            Settings.SaveMemories(_lstMemoryData);
        }
    }

    /**
     * Notifies observers that a memory shown in the overview was changed.
     */
    private void NotifyObservers() {
        // Observers are told only about stored entries that are shown in the overview, using the
        // MEMORY_REQUIRES_APP_RESTART key.
        if ((_memoryDetailsType == MEMORYDETAILSTYPE.Alter)
                && (_memoryData != null) && (_lstMemoryData != null) && (_memoryData.getShowInOverview())) {
            Settings.NotifyObservers(Settings.SETTING_KEY.MEMORY_REQUIRES_APP_RESTART);
        }
    }

    /**
     * Shows the current date or the no-date string and makes the date row open a picker; when
     * _memoryData is null it does neither, so the row gets no handler.
     */
    private void InitDateTimeView(final TextView dateTextView) {
        if ((_txtMemoryDateTime != null) && (_memoryData != null)) {
            final Date startDate = _memoryData.getStartDate();
            if (startDate != null) {
                dateTextView.setText(DateFormat.getDateTimeInstance().format(startDate));
            } else {
                dateTextView.setText(R.string.strSettingsNoDateSet);
            }
            _tableRowMemoryDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateTimePickerDialog dateTimePickerDlg = new DateTimePickerDialog();
                    // With the reset button hidden the user has no reset action here, but
                    // onResetDateTimePicker still clears the date if it is invoked.
                    dateTimePickerDlg.SetShowResetButton(false);
                    if (_memoryData.getStartDate() != null) {
                        dateTimePickerDlg.setDate(_memoryData.getStartDate());
                    } else {
                        // With no existing date, the picker is asked to start with its time part
                        // zeroed.
                        dateTimePickerDlg.SetTimeToZero(true);
                    }
                    dateTimePickerDlg.setDateTimeListener(new DateTimePickerDialog.ICustomDateTimeListener() {
                        @Override
                        public void onSetDateTimePicker(Dialog selectedDateTime, Calendar calendarSelected, Date dateSelected, int year,
                                                        String monthFullName, String monthShortName, int monthNumber, int date,
                                                        String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min,
                                                        int sec, String AM_PM, String callerTag) {
                            dateTextView.setText(DateFormat.getDateTimeInstance().format(calendarSelected.getTime()));
                            // Only calendarSelected is used; the other callback parameters carry
                            // the same choice in split-up form.
                            _memoryData.SetStartDate(calendarSelected.getTime());
                            SaveMemory();
                            NotifyObservers();
                        }

                        @Override
                        public void onResetDateTimePicker(String callerTag) {
                            dateTextView.setText(R.string.strSettingsNoDateSet);
                            _memoryData.SetStartDate(null);
                            SaveMemory();
                            NotifyObservers();
                        }

                        @Override
                        public void onCancelDateTimePicker() {
                        }
                    });
                    dateTimePickerDlg.set24HourFormat(true);
                    dateTimePickerDlg.show(getSupportFragmentManager(), null);
                }
            });
        }
    }

    /**
     * Saves the newly set image (extracted image needs to exist in _sourceImage)
     */
    private void AlterBackgroundImage() {
        final Context activity = this;
        // Runs the file work off the UI thread behind a non-cancelable progress dialog; the old
        // images for the GUID are deleted before the new scaled set is written, so files of the
        // previous image do not remain beside the new ones.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                _progressDialog = new ProgressDialog(activity);
                _progressDialog.setTitle(getString(R.string.strProgressDialogAlteringBackgroundImageTitle));
                _progressDialog.setMessage(getString(R.string.strProgressDialogAlteringBackgroundImageMessage));
                _progressDialog.setCancelable(false);
                _progressDialog.setIndeterminate(true);
                _progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                // delete old image files
                ImageHelper.DeleteImagesFromAppDir(_memoryData.GetGUID(), activity);
                // save new image file
                ImageHelper.SaveScaledImagesToAppFolder(_sourceImage, _memoryData.GetGUID(), activity);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (_progressDialog != null) {
                    _progressDialog.dismiss();
                }
            }
        }.execute((Void) null);
    }

    private void SaveNewMemory() {
        final Context activity = this;
        // Same delete-then-save image steps as AlterBackgroundImage, followed by
        // Settings.AddMemory for the entry; the activity closes only in onPostExecute, after the
        // background work has finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                _progressDialog = new ProgressDialog(activity);
                _progressDialog.setTitle(getString(R.string.strProgressDialogSavingMemoryTitle));
                _progressDialog.setMessage(getString(R.string.strProgressDialogSavingMemoryMessage));
                _progressDialog.setCancelable(false);
                _progressDialog.setIndeterminate(true);
                _progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                // delete old image files
                ImageHelper.DeleteImagesFromAppDir(_memoryData.GetGUID(), activity);
                // save new image file
                ImageHelper.SaveScaledImagesToAppFolder(_sourceImage, _memoryData.GetGUID(), activity);
                // create and save new memory entry
                Settings.AddMemory(_memoryData);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (_progressDialog != null) {
                    _progressDialog.dismiss();
                }
                MemoryDetailsFragmentActivity.this.finish();
            }
        }.execute((Void) null);
    }
}
