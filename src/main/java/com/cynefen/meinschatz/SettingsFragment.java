/*
 * Shows and edits the app's settings: four event dates, three background images with a shared
 * transparency, ten colours, a reset for those colours, and a support mail button. onCreateView
 * inflates the layout and, in the paid version only, paints it with the stored colours. Once the
 * view exists, onViewCreated fills in the stored values and wires every row through
 * InitWithSettings. Each edit opens a dialog (date picker, slider, colour picker or gallery
 * picker), then saves the result to Settings and updates the matching view. The date picker
 * reports back to this fragment, and its dialog tag says which date was edited. Saving a picked
 * image runs on a background thread behind a progress dialog.
 */
package com.cynefen.meinschatz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cynefen.meinschatz.Dialogs.DateTimePickerDialog;
import com.cynefen.meinschatz.Dialogs.SliderDialog;
import com.cynefen.meinschatz.Dialogs.SliderDialog.ISliderDialogListener;
import com.cynefen.meinschatz.classes.Settings;
import com.cynefen.meinschatz.classes.Settings.SETTING_KEY;
import com.cynefen.meinschatz.helper.ImageHelper;
import com.cynefen.meinschatz.helper.LayoutHelper;
import com.cynefen.meinschatz.helper.VersionHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

public class SettingsFragment extends Fragment implements DateTimePickerDialog.ICustomDateTimeListener{

	/**
	 * Created in onPreExecute of the save task and dismissed in onPostExecute. It is a single
	 * field, so it only ever refers to the dialog of the most recently started save.
	 */
	private ProgressDialog _progressDialog;
	/**
	 * Request codes for the gallery picker. onActivityResult and StartImageOptionsDialog switch on
	 * them to find the stored image name and the ImageView. 200 goes with RELATIONSHIP_BG_IMAGE,
	 * 201 with ENGAGEMENT_BG_IMAGE and 202 with MARRIAGE_BG_IMAGE.
	 */
	private static final int IMAGE_PICKER_RELATIONSHIP = 200;
	private static final int IMAGE_PICKER_ENGAGED = 201;
	private static final int IMAGE_PICKER_MARRIED = 202;
	private static final String LOG_TAG = "SettingsFragment";
	
	/**
	 * A constant's name becomes the date picker's fragment tag. The callbacks turn it back with
	 * DATETIME_TAGS.valueOf, so renaming a constant is safe, but the names must not be built by
	 * hand anywhere else. MARRIAGE_DATETIME goes with the key SETTING_KEY.MARRIAGED_DATETIME.
	 */
	enum DATETIME_TAGS {
		RELATIONSHIP_DATETIME,
		MARRIAGE_DATETIME,
		ENGAGEMENT_DATETIME,
		BIRTHDAY_DATETIME
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.tab_settings, container, false);
		
		// The free version hides the whole colour table. SetColors also skips its work there, so
		// the free version always shows the layout's own colours.
		if (VersionHelper.IsFreeVersion()){
			TableLayout tableLayout = (TableLayout)rootView.findViewById(R.id.appSettingsTableColors);
			tableLayout.setVisibility(View.GONE);
		}

		// This uses the freshly inflated view directly, because getView() still returns null until
		// onCreateView has returned.
		SetColors(rootView);
		
        return rootView;
	}

	  @Override
	  public void onViewCreated(View view, Bundle savedInstanceState){
		  super.onViewCreated(view, savedInstanceState);
		  // This runs here and not in onCreateView because everything it calls looks views up
		  // through getView().
		  InitWithSettings();
	  }
	  
	  /**
	   * This loads the stored values into the views, then attaches the click handlers, then paints
	   * the colour swatches. A second call sets the same texts again and replaces each row's
	   * listener with a new one, so nothing piles up. The alpha label uses the same inversion as
	   * the slider: a stored alpha of 0.4 shows as 100 - 40 = "60 %".
	   */
	  public void InitWithSettings(){
		  InitDateTimeTableRows(SETTING_KEY.RELATIONSHIP_DATETIME, R.id.appSettingsTableRowRelationshipDateTime, R.id.txtRelationshipDateTime, DATETIME_TAGS.RELATIONSHIP_DATETIME);
		  InitDateTimeTableRows(SETTING_KEY.ENGAGEMENT_DATETIME, R.id.appSettingsTableRowEngagedDateTime, R.id.txtEngagedDateTime, DATETIME_TAGS.ENGAGEMENT_DATETIME);
		  InitDateTimeTableRows(SETTING_KEY.MARRIAGED_DATETIME, R.id.appSettingsTableRowMarriageDateTime, R.id.txtMarriageDateTime, DATETIME_TAGS.MARRIAGE_DATETIME);
		  InitDateTimeTableRows(SETTING_KEY.BIRTHDAY_DATETIME, R.id.appSettingsTableRowBirthdayDateTime, R.id.txtBirthdayDateTime, DATETIME_TAGS.BIRTHDAY_DATETIME);

		  // The second argument is the file name ImageHelper stores under. The same three strings
		  // appear in onActivityResult, StartImageOptionsDialog and the row handlers, and they
		  // must match in all places.
		  SetBackgroundImage((ImageView)getView().findViewById(R.id.bgImageZusammenSeit), "RELATIONSHIP_BG_IMAGE");
		  SetBackgroundImage((ImageView)getView().findViewById(R.id.bgImageVerlobtSeit), "ENGAGEMENT_BG_IMAGE");
		  SetBackgroundImage((ImageView)getView().findViewById(R.id.bgImageVerheiratetSeit), "MARRIAGE_BG_IMAGE");
		  
		  ((TextView)getView().findViewById(R.id.txtImageAlpha)).setText(String.valueOf(Math.round(100.0f - Settings.LoadFloat(Settings.SETTING_KEY.IMAGE_DEFAULT_ALPHA, GlobalSettings.DEFAULT_IMAGE_START_ALPHA)*100)) + " %");

		  SetOnClickMethods();
		  LoadColorsFromPreferences();
	  }
	  
	  /**
	   * Paints one swatch for each of the ten colour keys. These are the same keys the reset
	   * handler deletes and the colour rows save. It is called once at init and again after a
	   * reset.
	   */
	  private void LoadColorsFromPreferences(){
		  SetDrawableColor(getView().findViewById(R.id.txtColorBackground), Settings.LoadColor(Settings.SETTING_KEY.COLOR_BACKGROUND));
		  SetDrawableColor(getView().findViewById(R.id.txtColorText01), Settings.LoadColor(Settings.SETTING_KEY.COLOR_TEXT01));
		  SetDrawableColor(getView().findViewById(R.id.txtColorText02), Settings.LoadColor(Settings.SETTING_KEY.COLOR_TEXT02));
		  SetDrawableColor(getView().findViewById(R.id.txtColorText03), Settings.LoadColor(Settings.SETTING_KEY.COLOR_TEXT03));
		  SetDrawableColor(getView().findViewById(R.id.txtColorElements01), Settings.LoadColor(Settings.SETTING_KEY.COLOR_ELEMENTS01));
		  SetDrawableColor(getView().findViewById(R.id.txtColorElements02), Settings.LoadColor(Settings.SETTING_KEY.COLOR_ELEMENTS02));
		  SetDrawableColor(getView().findViewById(R.id.txtColorIcons), Settings.LoadColor(Settings.SETTING_KEY.COLOR_ICONS));
		  SetDrawableColor(getView().findViewById(R.id.txtColorActiveIcon), Settings.LoadColor(Settings.SETTING_KEY.COLOR_ACTIVE_ICON));
		  SetDrawableColor(getView().findViewById(R.id.txtColorSeparator), Settings.LoadColor(Settings.SETTING_KEY.COLOR_SEPARATOR));
		  SetDrawableColor(getView().findViewById(R.id.txtColorProgressBar), Settings.LoadColor(Settings.SETTING_KEY.COLOR_PROGRESS_BAR));
	  }

	  /**
	   * Applies the stored scheme to the static views. Labels, value texts and buttons get
	   * COLOR_TEXT01. Section captions get COLOR_TEXT02 text on a COLOR_ELEMENTS02 background. The
	   * tab host separator gets COLOR_ELEMENTS01, and the fifteen separators get COLOR_SEPARATOR.
	   * The background, TEXT03, icon, active icon and progress bar colours are not applied here.
	   * It is called with the inflated view from onCreateView and with getView() from
	   * ColorChanged.
	   */
	  private void SetColors(View view){
		  if (!VersionHelper.IsFreeVersion()){
			  int clrTxt01 = Settings.LoadColor(SETTING_KEY.COLOR_TEXT01);
			  int clrTxt02 = Settings.LoadColor(SETTING_KEY.COLOR_TEXT02);
			  int clrElements01 = Settings.LoadColor(SETTING_KEY.COLOR_ELEMENTS01);
			  int clrElements02 = Settings.LoadColor(SETTING_KEY.COLOR_ELEMENTS02);
			  int clrSeparator = Settings.LoadColor(SETTING_KEY.COLOR_SEPARATOR);
			  
			  ((TextView)view.findViewById(R.id.lblSettingsCaption)).setTextColor(clrTxt01);
			  
			  // Überschriften
			  TextView lblSettingCaptionsBaseSettings = (TextView)view.findViewById(R.id.lblSettingsCaptionBaseSettings);
			  // All four section captions get the same text and background pair.
			  lblSettingCaptionsBaseSettings.setTextColor(clrTxt02);
			  lblSettingCaptionsBaseSettings.setBackgroundColor(clrElements02);
			  
			  TextView lblSettingsCaptionImages = (TextView)view.findViewById(R.id.lblSettingsCaptionImages);
			  lblSettingsCaptionImages.setTextColor(clrTxt02);
			  lblSettingsCaptionImages.setBackgroundColor(clrElements02);
			  
			  TextView lblSettingsCaptionColors = (TextView)view.findViewById(R.id.lblSettingsCaptionColors);
			  lblSettingsCaptionColors.setTextColor(clrTxt02);
			  lblSettingsCaptionColors.setBackgroundColor(clrElements02);
			  
			  TextView lblSettingsCaptionContact = (TextView)view.findViewById(R.id.lblSettingsCaptionContact);
			  lblSettingsCaptionContact.setTextColor(clrTxt02);
			  lblSettingsCaptionContact.setBackgroundColor(clrElements02);
			  
			  ((TextView)view.findViewById(R.id.lblDateRelationshipSince)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblDateEngagedSince)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblDateMarriedSince)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblDateBirthday)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblImgRelationship)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblImgEngaged)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblImgMarried)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblImgAlpha)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblColorBackground)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblColorText01)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblColorText02)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblColorText03)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblColorElements01)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblColorElements02)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblColorIcons)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblColorActiveIcon)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblColorSeparator)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblColorProgressBar)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.lblContactDescription)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.txtRelationshipDateTime)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.txtEngagedDateTime)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.txtMarriageDateTime)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.txtBirthdayDateTime)).setTextColor(clrTxt01);
			  ((TextView)view.findViewById(R.id.txtImageAlpha)).setTextColor(clrTxt01);
			  ((Button)view.findViewById(R.id.cmdResetColors)).setTextColor(clrTxt01);
			  ((Button)view.findViewById(R.id.cmdSendEmailToKI)).setTextColor(clrTxt01);
	
			  // A separator added to the layout stays uncoloured unless it is also listed here.
			  view.findViewById(R.id.settingsTabHostSeparator).setBackgroundColor(clrElements01);

			  // Separators 01 to 15 all take COLOR_SEPARATOR.
			  view.findViewById(R.id.separator01).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator02).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator03).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator04).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator05).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator06).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator07).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator08).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator09).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator10).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator11).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator12).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator13).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator14).setBackgroundColor(clrSeparator);
			  view.findViewById(R.id.separator15).setBackgroundColor(clrSeparator);
		  }
	  }
	  
	  /**
	   * Loads the stored thumbnail for imageName and shows it with corner radius 25. If
	   * ImageHelper returns null because nothing is stored, the ImageView keeps whatever drawable
	   * the layout gave it.
	   */
	  private void SetBackgroundImage(ImageView imageView, String imageName){
		  Bitmap bitmap = ImageHelper.GetImage(imageName, ImageHelper.ImageType.THUMBNAIL_IMAGE, getActivity());
		  
		  if (bitmap != null){
			  imageView.setImageBitmap(ImageHelper.GetRoundedCornerBitmap(bitmap, 25));
		  }
	  }
	  
	  /**
	   * Receives the gallery picker result. A result other than RESULT_OK, for example when the
	   * user backs out of the gallery, changes nothing.
	   */
	  @Override 
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data); 
		  
		  String imageName = null;
		  ImageView imageView = null;
		  
		  if (resultCode == Activity.RESULT_OK) {  
			  // A request code other than these three leaves both the name and the view null.
			  switch(requestCode){
			  	case IMAGE_PICKER_RELATIONSHIP:
			  		imageName = "RELATIONSHIP_BG_IMAGE";
			  		imageView = (ImageView)getView().findViewById(R.id.bgImageZusammenSeit);
			  		break;
			  		
			  	case IMAGE_PICKER_ENGAGED:
			  		imageName = "ENGAGEMENT_BG_IMAGE";
			  		imageView = (ImageView)getView().findViewById(R.id.bgImageVerlobtSeit);
			  		break;
			  		
			  	case IMAGE_PICKER_MARRIED:
			  		imageName = "MARRIAGE_BG_IMAGE";
			  		imageView = (ImageView)getView().findViewById(R.id.bgImageVerheiratetSeit);
			  		break;
			  }

			  if (imageName != null || imageView != null){
			  	  try {  
			  		  // The picked image arrives as a content Uri in the result Intent.
			  		  Uri imageUri = data.getData();
			  		  // The scaled bitmap serves two uses. A copy scaled to 250 with rounded
			  		  // corners goes on screen at once, and the scaled bitmap itself goes to the
			  		  // background task to be written out.
			  		  Bitmap scaledBitmap =  ImageHelper.ScaleImage(getActivity(), imageUri);
			  		  
			  		  // The thumbnail changes before the files are written, so the screen shows
			  		  // the new image even while the progress dialog is still open.
			  		  imageView.setImageBitmap(ImageHelper.GetRoundedCornerBitmap(ImageHelper.GetScaledImageFromBitmap(scaledBitmap, getActivity(), 250),25));

			  		  // Deleting the old files and saving the new ones both happen in this task.
			  		  // If anything above throws first, this call is skipped and the stored images
			  		  // stay as they were.
			  		  AlterBackgroundImage(imageName, imageUri, scaledBitmap);
			  	  } 
			  	  catch (Exception e) {  
		  		      // Any failure is only logged; the user gets no message.
		  		      Log.e(LOG_TAG, "An error occured while trying to receive an image from the gallery: " + e.getMessage());
			  	  }
			  }
		 }
	  }
	  
	  private void StartImagePicker(int requestCode){
		  Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);  
		  photoPickerIntent.setType("image/*");  
		  startActivityForResult(photoPickerIntent, requestCode); 
	  }
	  
	  /**
	   * Zeigt einen AlertDialog mit Optionen an, die für ein schon hinterlegtes Hintergrundbild angeboten werden
	   * sollen.
	   * @param requestCode Request-Code der Bildauswahl, zu der das Hintergrundbild gehört
	   */
	  private void StartImageOptionsDialog(final int requestCode){
		  // Used when an image is already stored. Item 0 picks a new image with the same Intent as
		  // StartImagePicker. Item 1 deletes the stored files and shows the ic_no_image
		  // placeholder.
		  new AlertDialog.Builder(getActivity())
		    .setTitle(getString(R.string.strDialogImageOptionsTitle))
		    .setItems(new CharSequence[]{getString(R.string.strDialogImageOptionsItem1), getString(R.string.strDialogImageOptionsItem2)}, new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index into the two-item array given to setItems.
					switch (which){
						case 0:
							Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);  
							photoPickerIntent.setType("image/*");  
							startActivityForResult(photoPickerIntent, requestCode);
							break;
							
						case 1:
							switch(requestCode){
								case IMAGE_PICKER_RELATIONSHIP:
									// Unlike saving, this deletion runs on the UI thread.
									ImageHelper.DeleteImagesFromAppDir("RELATIONSHIP_BG_IMAGE", getActivity());
									((ImageView)getView().findViewById(R.id.bgImageZusammenSeit)).setImageDrawable(getResources().getDrawable(R.drawable.ic_no_image));
									break;
									
								case IMAGE_PICKER_ENGAGED:
									ImageHelper.DeleteImagesFromAppDir("ENGAGEMENT_BG_IMAGE", getActivity());
									((ImageView)getView().findViewById(R.id.bgImageVerlobtSeit)).setImageDrawable(getResources().getDrawable(R.drawable.ic_no_image));
									break;
									
								case IMAGE_PICKER_MARRIED:
									ImageHelper.DeleteImagesFromAppDir("MARRIAGE_BG_IMAGE", getActivity());
									((ImageView)getView().findViewById(R.id.bgImageVerheiratetSeit)).setImageDrawable(getResources().getDrawable(R.drawable.ic_no_image));
									break;
							}
							break;
					}
				}
			})
		    .setPositiveButton(null, null)
		    .setNegativeButton(getString(android.R.string.cancel), null)
		    .create()
		    .show();
	  }
	  
	  /**
	   * Saves the picked image under imageName off the UI thread. The context is taken once on the
	   * UI thread before the task starts, so doInBackground never calls getActivity itself.
	   */
	  private void AlterBackgroundImage(final String imageName, final Uri imageUri, final Bitmap scaledBitmap){
		  final Context context = getActivity();
		  AsyncTask<Void, Void, Void> alterImageTask = new AsyncTask<Void, Void, Void>(){
			  @Override
			    protected void onPreExecute(){
				  // The dialog cannot be cancelled and shows an indeterminate spinner, because the
				  // save reports no progress.
				  _progressDialog = new ProgressDialog(context);
				  _progressDialog.setTitle(getString(R.string.strProgressDialogAlteringBackgroundImageTitle));
				  _progressDialog.setMessage(getString(R.string.strProgressDialogAlteringBackgroundImageMessage));
				  _progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
				  _progressDialog.setIndeterminate(true);
				  _progressDialog.show();
			  } 
			  
			  @Override
			 protected Void doInBackground(Void... params) {
				  try {  
					  // The old files are deleted before the new ones are written, so files under
					  // this name from the previous image do not remain next to the new ones.
					  ImageHelper.DeleteImagesFromAppDir(imageName, context);
					  ImageHelper.SaveScaledImagesToAppFolder(scaledBitmap, imageName, context);

				  } 
				  catch (Exception e) {  
					  // The error is swallowed and doInBackground returns normally. This means
					  // onPostExecute still runs and the dialog is still dismissed.
					  Log.e(LOG_TAG, "An error occured while trying to receive an image from the gallery: " + e.getMessage());
				  }
				 return null; 
			 }

			  @Override
			  protected void onPostExecute(Void result){
				  if (_progressDialog != null){
					  // onPostExecute runs on the UI thread, so the dialog can be dismissed here
					  // directly.
					  _progressDialog.dismiss();
				  }
			  }
			};
			
			// The task takes no parameters, so a single null Void is passed.
			alterImageTask.execute((Void)null);
	  }
	  
	  /**
	   * Attaches the handlers for the mail button, the colour reset, the three image rows, the
	   * alpha row and the ten colour rows. Each colour row follows one pattern: it opens the
	   * colour picker with the stored colour, and on OK it repaints its swatch, saves the colour,
	   * then calls ColorChanged.
	   */
	  private void SetOnClickMethods(){
		  Button cmdSendEmailToKI = (Button)getView().findViewById(R.id.cmdSendEmailToKI);
		  cmdSendEmailToKI.setOnClickListener(new View.OnClickListener() { 
			  @Override 
			  public void onClick(View v) { 
				  Intent i = new Intent(Intent.ACTION_SEND);
				  // The message/rfc822 type makes the system offer mail-handling apps in the
				  // chooser.
				  i.setType("message/rfc822");
				  i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
				  i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.strSettingsEMailSubject));
				  i.putExtra(Intent.EXTRA_TEXT   , getString(R.string.strSettingsEMailText));
				  
				  try {
				      // createChooser always shows the app picker. If no app can handle the
				      // Intent, startActivity throws ActivityNotFoundException, and the catch
				      // turns that into a short toast.
				      startActivity(Intent.createChooser(i, getString(R.string.strSettingsEMailSend)));
				  } 
				  catch (android.content.ActivityNotFoundException ex) {
				      Toast.makeText(getActivity(), getString(R.string.strSettingsEMailNoClientsFound), Toast.LENGTH_SHORT).show();
				  }
			  } 
		  });
		  
		  Button cmdResetColors = (Button)getView().findViewById(R.id.cmdResetColors);
		  cmdResetColors.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  // Nothing is deleted unless the user confirms. Cancel simply closes the dialog.
				  new AlertDialog.Builder(getActivity())
				    .setTitle(getString(R.string.strDialogResetColorsTitle))
				    .setMessage(getString(R.string.strDialogResetColorsMessage))
				    .setNegativeButton(android.R.string.cancel, null)
				    .setPositiveButton(android.R.string.ok, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// User confirmed setting default colors - delete set colors from Settings
							Settings.Delete(SETTING_KEY.COLOR_BACKGROUND);
							Settings.Delete(SETTING_KEY.COLOR_ELEMENTS01);
							Settings.Delete(SETTING_KEY.COLOR_ELEMENTS02);
							Settings.Delete(SETTING_KEY.COLOR_ICONS);
							Settings.Delete(SETTING_KEY.COLOR_ACTIVE_ICON);
							Settings.Delete(SETTING_KEY.COLOR_TEXT01);
							Settings.Delete(SETTING_KEY.COLOR_TEXT02);
							Settings.Delete(SETTING_KEY.COLOR_TEXT03);
							Settings.Delete(SETTING_KEY.COLOR_SEPARATOR);
							Settings.Delete(SETTING_KEY.COLOR_PROGRESS_BAR);
							// The swatches show whatever LoadColor returns once a key is deleted,
							// and the labels are repainted as after a single colour change.
							LoadColorsFromPreferences();
							ColorChanged();
						}
					})
					.create()
					.show();
			  } 
		  });
		  
		  // The three image rows differ only in their image name and request code. If a thumbnail
		  // exists, they offer replace or delete; otherwise they go straight to the gallery.
		  TableRow rowImageRelationship = (TableRow)getView().findViewById(R.id.appSettingsTableRowHintergundbildZusammenSeit);
		  rowImageRelationship.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  if (ImageHelper.HasImage("RELATIONSHIP_BG_IMAGE", ImageHelper.ImageType.THUMBNAIL_IMAGE, getActivity())){
		 				StartImageOptionsDialog(IMAGE_PICKER_RELATIONSHIP);
		 			}
		 			else{
		 				StartImagePicker(IMAGE_PICKER_RELATIONSHIP);
		 			}
			  } 
		  });
		  
		  TableRow rowImageEngaged = (TableRow)getView().findViewById(R.id.appSettingsTableRowHintergundbildVerlobtSeit);
		  rowImageEngaged.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  if (ImageHelper.HasImage("ENGAGEMENT_BG_IMAGE", ImageHelper.ImageType.THUMBNAIL_IMAGE, getActivity())){
		 				StartImageOptionsDialog(IMAGE_PICKER_ENGAGED);
		 			}
		 			else{
		 				StartImagePicker(IMAGE_PICKER_ENGAGED);		 				
		 			}
			  } 
		  });
		  
		  TableRow rowImageMarried = (TableRow)getView().findViewById(R.id.appSettingsTableRowHintergundbildVerheiratetSeit);
		  rowImageMarried.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
	 			if (ImageHelper.HasImage("MARRIAGE_BG_IMAGE", ImageHelper.ImageType.THUMBNAIL_IMAGE, getActivity())){
	 				StartImageOptionsDialog(IMAGE_PICKER_MARRIED);
	 			}
	 			else{
	 				StartImagePicker(IMAGE_PICKER_MARRIED);
	 			}
			  } 
		  });
		  
		  TableRow rowImageDefaultAlpha = (TableRow)getView().findViewById(R.id.appSettingsTableRowImageDefaultAlpha);
		  rowImageDefaultAlpha.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  // The slider runs from 0 to 100 and measures transparency in percent, not alpha.
				  SliderDialog sliderDialog = new SliderDialog();
				  sliderDialog.SetTitle(getString(R.string.strDialogImageTransparencyTitle));
				  sliderDialog.SetMessage(getString(R.string.strDialogImageTransparencyMessage));
				  sliderDialog.SetSeekBarMax(100);
				  // Same inversion as the alpha label in InitWithSettings: a stored alpha of 0.25,
				  // also the default, opens the slider at 100 - 25 = 75. It is rounded to
				  // the nearest percent, so a saved value reads back as it was set.
				  sliderDialog.SetSliderValue(Math.round(100.0f - Settings.LoadFloat(SETTING_KEY.IMAGE_DEFAULT_ALPHA, GlobalSettings.DEFAULT_IMAGE_START_ALPHA)*100));
				  sliderDialog.SetSliderDialogListener(new ISliderDialogListener(){
						@Override
						public void OnOk(int sliderValue) {
							// This turns transparency back into alpha. A slider value of 60 saves
							// 1 - 0.6 = 0.4 and the label shows "60 %". A value of 0 saves 1.0,
							// which is fully opaque.
							float theValue = 1-((float)sliderValue / 100); 
							Settings.Save(SETTING_KEY.IMAGE_DEFAULT_ALPHA, theValue);
							((TextView)getView().findViewById(R.id.txtImageAlpha)).setText(String.valueOf(sliderValue) + " %");
						}
						@Override
						public void OnCancel() {
							// Nothing to do
						}
					});
				  // The slider dialog is shown without a tag, because its result comes through the
				  // listener set above rather than a tag lookup.
				  sliderDialog.show(getFragmentManager(), null);
			  } 
		  });
		  
		  // The first colour row. The picker starts at the stored COLOR_BACKGROUND value. onCancel
		  // is left empty, so cancelling keeps both the swatch and the stored value.
		  TableRow rowColorBackground = (TableRow)getView().findViewById(R.id.appSettingsTableRowHintergundfarbe);
		  rowColorBackground.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  // Farbauswahldialog
				  AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(
						  getActivity(), Settings.LoadColor(SETTING_KEY.COLOR_BACKGROUND), 
						  new OnAmbilWarnaListener(){
							  @Override
							  public void onCancel(AmbilWarnaDialog dialog) {
							  }

							  @Override
							  public void onOk(AmbilWarnaDialog dialog, int color) {
								  	SetDrawableColor(getView().findViewById(R.id.txtColorBackground), color);
								  	// The save must happen before ColorChanged, because SetColors
								  	// reads the colours from Settings rather than taking them as
								  	// arguments.
								  	Settings.Save(SETTING_KEY.COLOR_BACKGROUND, color);
								  	ColorChanged();
								}
						  });
				  colorPickerDialog.show();
			  } 
		  });
		  

		  // Same pattern for COLOR_TEXT01. SetColors uses this colour for the labels, value texts
		  // and buttons, so they change at once.
		  TableRow rowColorText01 = (TableRow)getView().findViewById(R.id.appSettingsTableRowTextfarbe);
		  rowColorText01.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  // Farbauswahldialog
				  AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(getActivity(), Settings.LoadColor(SETTING_KEY.COLOR_TEXT01), new OnAmbilWarnaListener(){
					  @Override
					  public void onCancel(AmbilWarnaDialog dialog) {
					  }

					  @Override
					  public void onOk(AmbilWarnaDialog dialog, int color) {
							SetDrawableColor(getView().findViewById(R.id.txtColorText01), color);
							Settings.Save(SETTING_KEY.COLOR_TEXT01, color);
							ColorChanged();
						}
				  });
				  colorPickerDialog.show();
			  } 
		  });
		  
		  // Same pattern for COLOR_TEXT02, the text colour of the section captions.
		  TableRow rowColorText02 = (TableRow)getView().findViewById(R.id.appSettingsTableRowTextfarbe2);
		  rowColorText02.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(getActivity(), Settings.LoadColor(SETTING_KEY.COLOR_TEXT02), new OnAmbilWarnaListener(){
					  @Override
					  public void onCancel(AmbilWarnaDialog dialog) {
					  }

					  @Override
					  public void onOk(AmbilWarnaDialog dialog, int color) {
						  	SetDrawableColor(getView().findViewById(R.id.txtColorText02), color);
						  	Settings.Save(SETTING_KEY.COLOR_TEXT02, color);
						  	ColorChanged();
						}
					});
				  colorPickerDialog.show();
			  } 
		  });
		  
		  // Same pattern for COLOR_TEXT03. SetColors does not use it, so ColorChanged has no
		  // visible effect here.
		  TableRow rowColorText03 = (TableRow)getView().findViewById(R.id.appSettingsTableRowTextfarbe3);
		  rowColorText03.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(getActivity(), Settings.LoadColor(SETTING_KEY.COLOR_TEXT03), new OnAmbilWarnaListener(){
					  @Override
					  public void onCancel(AmbilWarnaDialog dialog) {
					  }

					  @Override
					  public void onOk(AmbilWarnaDialog dialog, int color) {
						  	SetDrawableColor(getView().findViewById(R.id.txtColorText03), color);
						  	Settings.Save(SETTING_KEY.COLOR_TEXT03, color);
						  	ColorChanged();
						}
					});
				  colorPickerDialog.show();
			  } 
		  });
		  
		  // Same pattern for COLOR_ELEMENTS01, which colours the tab host separator.
		  TableRow rowColorElements01 = (TableRow)getView().findViewById(R.id.appSettingsTableRowElementfarbe);
		  rowColorElements01.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(getActivity(), Settings.LoadColor(SETTING_KEY.COLOR_ELEMENTS01), new OnAmbilWarnaListener(){
					  @Override
					  public void onCancel(AmbilWarnaDialog dialog) {
					  }

					  @Override
					  public void onOk(AmbilWarnaDialog dialog, int color) {
						  	SetDrawableColor(getView().findViewById(R.id.txtColorElements01), color);
						  	Settings.Save(SETTING_KEY.COLOR_ELEMENTS01, color);
						  	ColorChanged();
						}
					});
				  colorPickerDialog.show();
			  } 
		  });
		  
		  // Same pattern for COLOR_ELEMENTS02, the background of the section captions.
		  TableRow rowColorElements02 = (TableRow)getView().findViewById(R.id.appSettingsTableRowElementfarbe2);
		  rowColorElements02.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(getActivity(), Settings.LoadColor(SETTING_KEY.COLOR_ELEMENTS02), new OnAmbilWarnaListener(){
					  @Override
					  public void onCancel(AmbilWarnaDialog dialog) {
					  }

					  @Override
					  public void onOk(AmbilWarnaDialog dialog, int color) {
						  	SetDrawableColor(getView().findViewById(R.id.txtColorElements02), color);
						  	Settings.Save(SETTING_KEY.COLOR_ELEMENTS02, color);
						  	ColorChanged();
						}
					});
				  colorPickerDialog.show();
			  } 
		  });

		  // Same pattern for COLOR_ICONS. Only its swatch changes on this screen.
		  TableRow rowColorIcons = (TableRow)getView().findViewById(R.id.appSettingsTableRowIconFarbe);
		  rowColorIcons.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(getActivity(), Settings.LoadColor(SETTING_KEY.COLOR_ICONS), new OnAmbilWarnaListener(){
					  @Override
					  public void onCancel(AmbilWarnaDialog dialog) {
					  }

					  @Override
					  public void onOk(AmbilWarnaDialog dialog, int color) {
						  	SetDrawableColor(getView().findViewById(R.id.txtColorIcons), color);
							Settings.Save(SETTING_KEY.COLOR_ICONS, color);
							ColorChanged();
						}
					});
				  colorPickerDialog.show();
			  } 
		  });
		  
		  // Same pattern for COLOR_ACTIVE_ICON. Only its swatch changes on this screen.
		  TableRow rowColorActiveIcon = (TableRow)getView().findViewById(R.id.appSettingsTableRowAktivesIconFarbe);
		  rowColorActiveIcon.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(getActivity(), Settings.LoadColor(SETTING_KEY.COLOR_ACTIVE_ICON), new OnAmbilWarnaListener(){
					  @Override
					  public void onCancel(AmbilWarnaDialog dialog) {
					  }

					  @Override
					  public void onOk(AmbilWarnaDialog dialog, int color) {
						  	SetDrawableColor(getView().findViewById(R.id.txtColorActiveIcon), color);
							Settings.Save(SETTING_KEY.COLOR_ACTIVE_ICON, color);
							ColorChanged();
						}
					});
				  colorPickerDialog.show();
			  } 
		  });
		  
		  // Same pattern for COLOR_SEPARATOR, which SetColors applies to separators 01 to 15.
		  TableRow rowColorSeparator = (TableRow)getView().findViewById(R.id.appSettingsTableRowFarbeSeparator);
		  rowColorSeparator.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(getActivity(), Settings.LoadColor(SETTING_KEY.COLOR_SEPARATOR), new OnAmbilWarnaListener(){
					  @Override
					  public void onCancel(AmbilWarnaDialog dialog) {
					  }

					  @Override
					  public void onOk(AmbilWarnaDialog dialog, int color) {
						  SetDrawableColor(getView().findViewById(R.id.txtColorSeparator), color);
						  	Settings.Save(SETTING_KEY.COLOR_SEPARATOR, color);
						  	ColorChanged();
						}
					});
				  colorPickerDialog.show();
			  } 
		  });
		  
		  // Same pattern for COLOR_PROGRESS_BAR. Only its swatch changes on this screen.
		  TableRow rowColorProgressBar = (TableRow)getView().findViewById(R.id.appSettingsTableRowFarbeProgressBar);
		  rowColorProgressBar.setOnClickListener(new View.OnClickListener() {  
			  @Override 
			  public void onClick(View v) {
				  AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(getActivity(), Settings.LoadColor(SETTING_KEY.COLOR_PROGRESS_BAR), new OnAmbilWarnaListener(){
					  @Override
					  public void onCancel(AmbilWarnaDialog dialog) {
					  }

					  @Override
					  public void onOk(AmbilWarnaDialog dialog, int color) {
						  SetDrawableColor(getView().findViewById(R.id.txtColorProgressBar), color);
						  Settings.Save(SETTING_KEY.COLOR_PROGRESS_BAR, color);
						  ColorChanged();
						}
					});
				  colorPickerDialog.show();
			  } 
		  });
	  }
	  
	  /**
	   * Re-runs SetColors on the live view so the new stored colours show at once. It reads
	   * Settings again and does not take the colour as an argument.
	   */
	  private void ColorChanged(){
		  SetColors(getView());
	  }
	  
	  /**
	   * The annotations silence the lint warnings about the newer and the deprecated background
	   * call in the branch below.
	   */
	  @SuppressLint("NewApi")
	  @SuppressWarnings("deprecation")
	  private void SetDrawableColor(View view, int color){
		  // Every swatch gets its drawable from the same bordered_rect resource, mutated so that the
		  // colour set afterwards stays its own.
		  GradientDrawable theDrawable = (GradientDrawable)getResources().getDrawable(R.drawable.bordered_rect).mutate();
		  theDrawable.setColor(color);
		  
		  // setBackground exists from API 16 (JELLY_BEAN). Older devices use
		  // setBackgroundDrawable, which does the same thing.
		  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			  view.setBackground(theDrawable);
		  }
		  else{
			  view.setBackgroundDrawable(theDrawable);
		  }
	  }
	  
	  /***
	   * 
	   * @param settingKey Settings.Key, unter dem ein DateTime hinterlegt ist
	   * @param tableRowViewID View-ID des TableRows, mit dem das DateTime eingestellt wird
	   * @param textViewID View-ID des TextViews, in dem das ausgewählte DateTime 
	   * als Text angezeigt wird
	   */
	  public void InitDateTimeTableRows(SETTING_KEY settingKey, int tableRowViewID, int textViewID, DATETIME_TAGS datetimeTag){
		  // A null date means nothing is stored, and the row shows the strSettingsNoDateSet
		  // placeholder. Otherwise the date is formatted with the default locale's date-time
		  // format, the same format onSetDateTimePicker uses.
		  Date theDate = Settings.LoadDate(settingKey);
		  TableRow theTableRow = (TableRow)getView().findViewById(tableRowViewID);
		  TextView theTextView = (TextView)getView().findViewById(textViewID);

		  if (theDate != null){
			  theTextView.setText(DateFormat.getDateTimeInstance().format(theDate));
		  }
		  else{
			  theTextView.setText(R.string.strSettingsNoDateSet);
		  }

		  // Called after every text change to this view, here and in both date callbacks.
		  LayoutHelper.CenterTextView(theTextView);

		  // The anonymous subclass keeps the key and tag in fields instead of reading them from
		  // the enclosing method. The date is loaded again on each click, so the picker opens at
		  // the latest saved value, not at the one shown when the row was set up.
		  theTableRow.setOnClickListener(new SettingsOnClickListener(settingKey, datetimeTag){
			  @Override 
			  public void onClick(View v) {
				  DateTimePickerDialog theDialog = new DateTimePickerDialog();
				  
				  Date theDate = Settings.LoadDate(_key);
				  
				  if (theDate != null){
					  theDialog.setDate(theDate);
				  }
				  else{
					  // With no stored date, the picker is told to zero the time part instead of
					  // starting from a given date.
					  theDialog.SetTimeToZero(true);
				  }
				  
				  // The fragment itself receives the result. The tag passed to show is the enum
				  // name, which onSetDateTimePicker and onResetDateTimePicker parse to find which
				  // date was edited.
				  theDialog.setDateTimeListener(SettingsFragment.this);
				  theDialog.set24HourFormat(true);
				  theDialog.show(getFragmentManager(), _tag.toString());
			  }
		  });
	  }
	  
	  	/**
	  	 * Holds a settings key and a date tag for a row click handler. Its own onClick does
	  	 * nothing; InitDateTimeTableRows overrides it with the real handler.
	  	 */
	  	public class SettingsOnClickListener implements View.OnClickListener{

	  		Settings.SETTING_KEY _key;
			DATETIME_TAGS _tag;
			
			public SettingsOnClickListener(Settings.SETTING_KEY key, DATETIME_TAGS tag){
				_key = key;
				_tag = tag;
			}
			
			@Override 
			public void onClick(View v) {
			}
		}

		@Override
		public void onSetDateTimePicker(Dialog dialog,
				Calendar calendarSelected, Date dateSelected, int year,
				String monthFullName, String monthShortName, int monthNumber,
				int date, String weekDayFullName, String weekDayShortName,
				int hour24, int hour12, int min, int sec, String AM_PM, String callerTag)
		{
			// Seconds are set to 0 before saving, so the stored time is whole minutes.
			calendarSelected.set(Calendar.SECOND, 0);

			TextView theTextView = null;
			
			// The tag is the name of a DATETIME_TAGS constant, set when the picker was shown. A
			// tag that is not a constant name would make valueOf throw IllegalArgumentException.
			switch (DATETIME_TAGS.valueOf(callerTag)){
				case RELATIONSHIP_DATETIME:
					theTextView = (TextView)getView().findViewById(R.id.txtRelationshipDateTime);
					Settings.Save(SETTING_KEY.RELATIONSHIP_DATETIME, calendarSelected.getTime());
					break;
					
				// The MARRIAGE_DATETIME tag is stored under SETTING_KEY.MARRIAGED_DATETIME, the
				// same key InitDateTimeTableRows reads for the marriage row.
				case MARRIAGE_DATETIME:
					theTextView = (TextView)getView().findViewById(R.id.txtMarriageDateTime);
					Settings.Save(SETTING_KEY.MARRIAGED_DATETIME, calendarSelected.getTime());
					break;
					
				case ENGAGEMENT_DATETIME:
					theTextView = (TextView)getView().findViewById(R.id.txtEngagedDateTime);
					Settings.Save(SETTING_KEY.ENGAGEMENT_DATETIME, calendarSelected.getTime());
					break;
					
				case BIRTHDAY_DATETIME:
					theTextView = (TextView)getView().findViewById(R.id.txtBirthdayDateTime);
					Settings.Save(SETTING_KEY.BIRTHDAY_DATETIME, calendarSelected.getTime());
					break;
			}
			
			if (theTextView != null){
				// The label is formatted from the same Calendar instant that was just saved, with
				// seconds already set to 0.
				theTextView.setText(DateFormat.getDateTimeInstance().format(calendarSelected.getTime()));

				LayoutHelper.CenterTextView(theTextView);
			}
		}

		/**
		 * Cancelling leaves both the stored date and the label unchanged.
		 */
		@Override
		public void onCancelDateTimePicker()
		{
		}

		@Override
		public void onResetDateTimePicker(String callerTag)
		{
			TextView theTextView = null;
			
			switch (DATETIME_TAGS.valueOf(callerTag)){
				case RELATIONSHIP_DATETIME:
					Settings.Delete(SETTING_KEY.RELATIONSHIP_DATETIME);
					theTextView = (TextView)getView().findViewById(R.id.txtRelationshipDateTime);
					break;
					
				case MARRIAGE_DATETIME:
					Settings.Delete(SETTING_KEY.MARRIAGED_DATETIME);
					theTextView = (TextView)getView().findViewById(R.id.txtMarriageDateTime);
					break;
					
				case ENGAGEMENT_DATETIME:
					Settings.Delete(SETTING_KEY.ENGAGEMENT_DATETIME);
					theTextView = (TextView)getView().findViewById(R.id.txtEngagedDateTime);
					break;
					
				case BIRTHDAY_DATETIME:
					Settings.Delete(SETTING_KEY.BIRTHDAY_DATETIME);
					theTextView = (TextView)getView().findViewById(R.id.txtBirthdayDateTime);
					break;
			}
			
			if (theTextView != null){
				theTextView.setText(R.string.strSettingsNoDateSet);

				LayoutHelper.CenterTextView(theTextView);
			}
		}
}
