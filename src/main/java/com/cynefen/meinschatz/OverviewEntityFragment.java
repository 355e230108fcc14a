/*
 * Shows one dated entity (relationship, engagement, marriage or memory) as a page that refreshes
 * itself: a caption, the formatted start date, the elapsed time as calendar components and as
 * totals, an optional life-percentage bar, and an optional background image that can be faded in
 * front of the text. _entityData must be supplied through SetEntity or restored from saved state
 * before the view is built. onCreateView picks the layout, onViewCreated looks up the views and
 * calls InitView, which wires the buttons, loads the image, renders once and starts a one-second
 * Handler loop. The pause, stop and destroy callbacks end that loop, and onResume restarts it.
 * Free builds add a banner ad, hide the date calculator and force a white background.
 */
package com.cynefen.meinschatz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynefen.meinschatz.classes.OverviewEntityData;
import com.cynefen.meinschatz.classes.Settings;
import com.cynefen.meinschatz.classes.TotalTimeComponents;
import com.cynefen.meinschatz.helper.AdHelper;
import com.cynefen.meinschatz.helper.DateTimeHelper;
import com.cynefen.meinschatz.helper.ImageHelper;
import com.cynefen.meinschatz.helper.ShareHelper;
import com.cynefen.meinschatz.helper.VersionHelper;

import java.text.DecimalFormat;
import java.util.Date;

import org.joda.time.Period;

public class OverviewEntityFragment extends Fragment {

    /**
     * Bundle key for _entityData; onSaveInstanceState writes it and onCreate reads it back with
     * the same key.
     */
    private static final String PARCELABLE_ENTITY = "PARCEABLE_ENTITY";

    /**
     * Entity being displayed. It must be non-null by onViewCreated, because InitView and
     * UpdateView dereference it without checking.
     */
    private OverviewEntityData _entityData;
    /**
     * Root of the whole activity window, not just this fragment, so screenshots and shares capture
     * everything on screen.
     */
    private View _rootView;
    private TextView _captionView;
    private TextView _dateTextView;
    private TextView _timeDiffTextView;
    private TextView _totalTimeComponentsTextView;
    private TextView _equatesToTextView;
    private LinearLayout _mainLayoutContainer;
    private ImageView _backgroundImageView;
    /**
     * Last animation started on the background image; a zero-length one sets the resting alpha,
     * and one-second ones run the fades.
     */
    private AlphaAnimation _alphaAnimationBackgroundImageView;
    /**
     * Last fade of the text container; its hasEnded() is the guard that blocks a new fade while
     * one is still running.
     */
    private AlphaAnimation _alphaAnimationLayoutContainer;
    /**
     * True after FadeBackgroundImageIn has faded the text out, false after FadeBackgroundImageOut
     * brings it back.
     */
    private boolean _layoutContainerIsHidden;
    /**
     * Set when the entity type is NO_PAGE_FOUND; onViewCreated then skips all view setup and
     * onResume never starts the timer, since the not-found layout lacks those views.
     */
    private boolean _noSettingsFound;
    /**
     * The four progress widgets stay null unless SetProgressBarAndLabel finds a birthday, so
     * InitColors and UpdateView check them before use.
     */
    private TextView _progressLabel;
    private ProgressBar _progressBar;
    private TextView _progressLabelPercentFrom;
    private TextView _progressLabelPercentTo;

    // ui buttons
    private Button  _cmdBlendBackgroundImage;
    private Button  _cmdShowDateCalculator;

    /**
     * Created with the default constructor, so it posts to the looper of the thread that built the
     * fragment, where UI updates are allowed.
     */
    private Handler _timerHandler = new Handler();
    /**
     * Self-rescheduling tick: each run redraws, then posts itself 1000 ms later, looping until
     * StopTimer removes it.
     */
    private Runnable _runnable = new Runnable() {

        @Override
        public void run() {
            UpdateView();
            _timerHandler.postDelayed(this, 1000L);
        }
    };

    // free ads
    private AdHelper _adHelper;
    /**
     * May be null when the layout has no ad container; HideAdContainer and ShowAdContainer check
     * it.
     */
    private LinearLayout _adContainerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _noSettingsFound = false;

        if (savedInstanceState != null) {
            // Restores the entity after recreation; without it a recreated fragment would reach
            // InitView with a null entity.
            _entityData = (OverviewEntityData) savedInstanceState.getParcelable(PARCELABLE_ENTITY);
        }

        _layoutContainerIsHidden = false;

        // free ads
        if (VersionHelper.IsFreeVersion()) {
            // Only free builds get an ad helper; onCreateView also checks it for null before
            // showing a banner.
            _adHelper = new AdHelper();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        // Three cases: a not-found entity gets its own layout and disables the rest of the setup,
        // free builds get the normal layout plus a banner, and everything else gets the normal
        // layout alone.
        if (_entityData != null && _entityData.getEntityType() == OverviewEntityData.ENTITY_TYPE.NO_PAGE_FOUND) {
            _noSettingsFound = true;
            view = inflater.inflate(R.layout.overview_entity_not_found, container, false);

        } else if (VersionHelper.IsFreeVersion() && _adHelper != null) {

            view = inflater.inflate(R.layout.overview_entity, container, false);

            LinearLayout adContainer = (LinearLayout)view.findViewById(R.id.adContainerLayout);
            // The banner goes into the container inside this fragment's own freshly inflated
            // layout.
            _adHelper.ShowBannerAd(inflater, adContainer, container,savedInstanceState);


        } else {
            view = inflater.inflate(R.layout.overview_entity, container, false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!_noSettingsFound) {
            // Needs an attached activity; onViewCreated runs only while the fragment is attached.
            _rootView = getActivity().getWindow().getDecorView().getRootView();
            _mainLayoutContainer = (LinearLayout) view.findViewById(R.id.overviewLayoutWrapper);
            _backgroundImageView = (ImageView) view.findViewById(R.id.overviewBackgroundImage);
            _captionView = (TextView) view.findViewById(R.id.txtOE1);
            _cmdBlendBackgroundImage = (Button) view.findViewById(R.id.cmdBlendBackgroundImage);
            _cmdShowDateCalculator = (Button) getView().findViewById(R.id.cmdShowDateCalculator);
            _timeDiffTextView = (TextView) getView().findViewById(R.id.txtOEDateTimeDiff);
            _totalTimeComponentsTextView = (TextView) getView().findViewById(R.id.txtOETotalTimeComponents);
            _equatesToTextView = (TextView) getView().findViewById(R.id.txtOE2);
            _dateTextView = (TextView) getView().findViewById(R.id.txtOEDate);

            // ads
            _adContainerLayout = (LinearLayout)view.findViewById(R.id.adContainerLayout);

            // hide date calculator on free version and move the blend button to the right
            if (VersionHelper.IsFreeVersion()) {
                // The cast assumes the blend button sits in a RelativeLayout; aligning it to the
                // parent's right fills the place of the hidden calculator button.
                _cmdShowDateCalculator.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_cmdBlendBackgroundImage.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                _cmdBlendBackgroundImage.setLayoutParams(params);
            }

            // InitView's first UpdateView runs before the progress widgets are looked up, so the
            // bar is first filled by the timer tick. InitColors has to run after
            // SetProgressBarAndLabel so it can color those widgets.
            InitView(view);
            SetProgressBarAndLabel();

            if (!VersionHelper.IsFreeVersion()) {
                InitColors();
            } else {
                // free version always uses a white background
                _backgroundImageView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Chooses "since" or "in" wording by comparing the start date with now. Because it also runs
     * on every tick, a future entry switches to the "since" text once its date passes. Memories
     * show their quoted title either way, and other types leave the caption unchanged.
     */
    private void SetCaption() {
        if (_entityData.getStartDate().before(new Date())) {
            switch (_entityData.getEntityType()) {
                case RELATIONSHIP:
                    _captionView.setText(R.string.strRelationshipSince);
                    break;
                case ENGAGEMENT:
                    _captionView.setText(R.string.strEngagedSince);
                    break;
                case MARRIAGED:
                    _captionView.setText(R.string.strMarriedSince);
                    break;
                case MEMORY:
                    _captionView.setText(getString(R.string.strMemory) + " '" +  _entityData.getTitle() + "'");
                    break;
                default:
                    break;
            }
        } else {

            // handle future entries
            switch (_entityData.getEntityType()) {
                case RELATIONSHIP:
                    _captionView.setText(R.string.strRelationshipIn);
                    break;
                case ENGAGEMENT:
                    _captionView.setText(R.string.strEngagedIn);
                    break;
                case MARRIAGED:
                    _captionView.setText(R.string.strMarriedIn);
                    break;
                case MEMORY:
                    _captionView.setText(getString(R.string.strMemory) + " '" +  _entityData.getTitle() + "'");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Image key for ImageHelper: the three fixed types share one name each, while each memory uses
     * its own GUID so it can carry a separate picture. Any other type gives null.
     */
    private String getBackgroundImageName() {
        String strImgName = null;

        switch (_entityData.getEntityType()) {
            case RELATIONSHIP:
                strImgName = "RELATIONSHIP_BG_IMAGE";
                break;
            case ENGAGEMENT:
                strImgName = "ENGAGEMENT_BG_IMAGE";
                break;
            case MARRIAGED:
                strImgName = "MARRIAGE_BG_IMAGE";
                break;
            case MEMORY:
                strImgName = _entityData.GetGUID();
                break;
            default:
                break;
        }

        return strImgName;
    }

    /**
     * The v argument is the inflated layout; the share and save buttons are looked up here because
     * nothing else uses them.
     */
    private void InitView(View v) {
        // do not continue if entity type is not found
        if (_entityData.getEntityType() != OverviewEntityData.ENTITY_TYPE.NO_PAGE_FOUND) {

            SetCaption();

            // The start date is written once here; the ticking UpdateView never rewrites it.
            _dateTextView.setText(DateTimeHelper.GetFormattedDateTime(_entityData.getStartDate()));

            _equatesToTextView.setText(getString(R.string.strEquatesTo));

            // enable share button
            Button cmdShare = (Button) v.findViewById(R.id.cmdOverviewShare);
            cmdShare.setOnClickListener(cmdShareClicked());

            // day calculator button
            _cmdShowDateCalculator.setOnClickListener(cmdShowDateCalculatorClicked());

            // screenshot button
            Button cmdSave = (Button) v.findViewById(R.id.cmdOverviewSave);
            cmdSave.setOnClickListener(cmdOverviewSaveScreenshotClicked());

            Bitmap bmp = null;

            // load background image
            int orientation = getActivity().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bmp = ImageHelper.GetImage(getBackgroundImageName(), ImageHelper.ImageType.HORIZONTAL_IMAGE, getActivity());
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                bmp = ImageHelper.GetImage(getBackgroundImageName(), ImageHelper.ImageType.VERTICAL_IMAGE, getActivity());
            }

            if (bmp != null) {
                _backgroundImageView.setImageBitmap(bmp);
                // A zero-length animation with fillAfter applies the saved alpha at once and keeps
                // it. With a stored alpha of 0.3, for example, the image rests at 30% opacity
                // behind the text.
                _alphaAnimationBackgroundImageView = new AlphaAnimation(1F, Settings.LoadFloat(Settings.SETTING_KEY.IMAGE_DEFAULT_ALPHA, GlobalSettings.DEFAULT_IMAGE_START_ALPHA));
                _alphaAnimationBackgroundImageView.setDuration(0);
                _alphaAnimationBackgroundImageView.setFillAfter(true);
                _backgroundImageView.startAnimation(_alphaAnimationBackgroundImageView);

                // The blend button and a tap on the faded page are wired only when an image exists.
                _cmdBlendBackgroundImage.setOnClickListener(cmdBlendBackgroundImageClicked());
                _mainLayoutContainer.setOnClickListener(mainLayoutContainerClicked());
                _cmdBlendBackgroundImage.setVisibility(View.VISIBLE);

            } else {
                // Clears any earlier bitmap and removes the blend button, since there is nothing
                // to fade.
                _backgroundImageView.setImageBitmap(null);
                _cmdBlendBackgroundImage.setVisibility(View.GONE);
            }

            // Renders immediately so the page is never blank, then lets the loop take over after
            // 100 ms.
            UpdateView();
            _timerHandler.postDelayed(_runnable, 100L);
        }
    }

    /**
     * Init main layout colors (text colors, backgroundcolor...)
     */
    private void InitColors() {

        // Only paid builds reach this method; the background color falls back to white when no
        // setting is stored.
        int textColor = Settings.LoadColor(Settings.SETTING_KEY.COLOR_TEXT01);
        int progressBarColor = Settings.LoadColor(Settings.SETTING_KEY.COLOR_PROGRESS_BAR);
        int backgroundColor = Settings.LoadInt(Settings.SETTING_KEY.COLOR_BACKGROUND, Color.WHITE);

        _backgroundImageView.setBackgroundColor(backgroundColor);

        _captionView.setTextColor(textColor);

        _timeDiffTextView.setTextColor(textColor);

        _totalTimeComponentsTextView.setTextColor(textColor);

        _dateTextView.setTextColor(textColor);
        _equatesToTextView.setTextColor(textColor);

        if (_progressLabelPercentFrom != null) {
            _progressLabelPercentFrom.setTextColor(textColor);
        }

        if (_progressLabelPercentTo != null) {
            _progressLabelPercentTo.setTextColor(textColor);
        }

        if (_progressLabel != null) {
            _progressLabel.setTextColor(textColor);
        }

        if (_progressBar != null) {
            // The filter is applied only when the stored color differs from the default, so the
            // default drawable keeps its own tint.
            if (progressBarColor != Settings.GetDefaultColorForKey(Settings.SETTING_KEY.COLOR_PROGRESS_BAR)) {
                _progressBar.getProgressDrawable().setColorFilter(
                        progressBarColor, PorterDuff.Mode.SRC_IN);
            }
        }

    }

    private void UpdateView() {

        SetCaption();

        // time passed since the start date
        Period p = TotalTimeComponents.getTimePassedSince(_entityData.getStartDate());

        // get abs values
        int years = Math.abs(p.getYears());
        int months = Math.abs(p.getMonths());
        int weeks = Math.abs(p.getWeeks());
        int days = Math.abs(p.getDays());

        // Singular only for exactly 1, so 0 uses the plural. Years 1 and months 0, for example,
        // read "1 <year>, 0 <months>, …".
        String time = String.valueOf(years) + " " + (years == 1 ? getString(R.string.strYear) : getString(R.string.strYears)) + ", " +
                String.valueOf(months) + " " + (months == 1 ? getString(R.string.strMonth) : getString(R.string.strMonths)) + ", " +
                String.valueOf(weeks) + " " + (weeks == 1 ? getString(R.string.strWeek) : getString(R.string.strWeeks)) + ", " +
                String.valueOf(days) + " " + (days == 1 ? getString(R.string.strDay) : getString(R.string.strDays)) + " " + getString(R.string.strOr);

        _timeDiffTextView.setText(time);

        // display components
        TotalTimeComponents ttc = new TotalTimeComponents(_entityData.getStartDate(), new Date());

        // display total time components
        String strTtc = String.format("%.2f", ttc.getAbsYears()) + " " + getString(R.string.strYears) + " " + getString(R.string.strOr) + "\n" +
                String.format("%.2f", ttc.getAbsMonths()) + " " + getString(R.string.strMonths) + " " + getString(R.string.strOr) + "\n" +
                String.format("%.2f", ttc.getAbsWeeks()) + " " + getString(R.string.strWeeks) + " " + getString(R.string.strOr) + "\n" +
                String.format("%.2f", ttc.getAbsDays()) + " " + getString(R.string.strDays)  + " " + getString(R.string.strOr) + "\n" +
                String.format("%,d", ttc.getAbsHours()) + " " + getString(R.string.strHours) + " " + getString(R.string.strOr) + "\n" +
                String.format("%,d", ttc.getAbsMinutes()) + " " + getString(R.string.strMinutes) + " " + getString(R.string.strOr) + "\n" +
                String.format("%,d", ttc.getAbsSeconds()) + " " + getString(R.string.strSeconds);

        _totalTimeComponentsTextView.setText(strTtc);

        // get percent of life (if progress bar is set)
        if (_progressLabel != null && _progressBar != null) {

            // A fraction such as 0.4567 becomes the label "45.67 %" and bar position 45, because
            // the int cast truncates; the bar's maximum is set to 100 in SetProgressBarAndLabel.
            float percentOfLife = Math.abs(TotalTimeComponents.getProgress(_entityData.getStartDate(), _entityData.getBirthday()));
            DecimalFormat df = new DecimalFormat("#.##");
            String strPercentOfLife = df.format(percentOfLife * 100) + " %";
            _progressBar.setProgress((int)(percentOfLife * 100));
            _progressLabel.setText(getString(R.string.strProgressLife, strPercentOfLife));
        }
    }

    /**
     * Only stores the reference. The next tick's UpdateView reads it, but the date text,
     * background image and button wiring are set only in InitView.
     */
    public void SetEntity(OverviewEntityData entityData) {
        _entityData = entityData;
    }


    /**
     * Without a birthday there is no lifespan to compare against, and memories never show a bar,
     * so the whole progress block is removed and the widget fields stay null.
     */
    private void SetProgressBarAndLabel() {
        // hide progressbar/label if birthday is null or entity type is memory or not found
        if (_entityData.getBirthday() == null || _entityData.getEntityType() == OverviewEntityData.ENTITY_TYPE.MEMORY
                || _entityData.getEntityType() == OverviewEntityData.ENTITY_TYPE.NO_PAGE_FOUND) {

            // Relies on the normal layout containing this block; getView() is non-null here
            // because this runs from onViewCreated.
            View v = getView().findViewById(R.id.progressElementLinearLayout);
            v.setVisibility(View.GONE);

            // no need to show progress label!
            return;
        }

        // get label and progress bar
        _progressLabel = (TextView)getView().findViewById(R.id.txtProgressLife);
        _progressBar = (ProgressBar)getView().findViewById(R.id.progressBar);
        _progressLabelPercentFrom = (TextView)getView().findViewById(R.id.progessBarPercentFrom);
        _progressLabelPercentTo = (TextView)getView().findViewById(R.id.progessBarPercentTo);

        // set max to 100
        if (_progressBar != null) {
            // Fixes the scale so UpdateView can pass percentages straight to setProgress.
            _progressBar.setMax(100);
        }
    }


    /**
     * Removing the pending runnable ends the loop, and calling it when nothing is queued does
     * nothing. It runs before every repost so two loops never run at once, which would double the
     * refresh rate.
     */
    private void StopTimer() {
        _timerHandler.removeMessages(0);
        _timerHandler.removeCallbacks(_runnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the tick so no UI updates are posted while the fragment is not visible.
        StopTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // InitView has already posted the runnable by the time the fragment resumes; clearing
        // first leaves exactly one pending tick.
        StopTimer();
        if (!_noSettingsFound) {
            _timerHandler.postDelayed(_runnable, 100L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StopTimer();
    }

    /**
     * Taps on the page act only while the text is faded out, bringing it back; in the normal state
     * they do nothing.
     */
    View.OnClickListener mainLayoutContainerClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_layoutContainerIsHidden) {
                    FadeBackgroundImageOut();
                }
            }
        };
    }

    /**
     * Raises the image from its resting alpha to fully opaque and fades the text container out,
     * both over one second, and swaps the button icon. The guard checks only the container
     * animation, which runs as long as the image one.
     */
    private void FadeBackgroundImageIn() {

        // only allow click if animation layout object is not set or animation has ended
        if (_alphaAnimationLayoutContainer == null || _alphaAnimationLayoutContainer.hasEnded()) {
            _cmdBlendBackgroundImage.setBackgroundResource(R.drawable.ic_fade_text);
            _alphaAnimationBackgroundImageView =
                    new AlphaAnimation(
                            Settings.LoadFloat(Settings.SETTING_KEY.IMAGE_DEFAULT_ALPHA, GlobalSettings.DEFAULT_IMAGE_START_ALPHA)
                            , 1F);
            _alphaAnimationBackgroundImageView.setDuration(1000);
            _alphaAnimationBackgroundImageView.setFillAfter(true);
            _backgroundImageView.startAnimation(_alphaAnimationBackgroundImageView);
            _alphaAnimationLayoutContainer = new AlphaAnimation(1F, 0F);
            _alphaAnimationLayoutContainer.setDuration(1000);
            _alphaAnimationLayoutContainer.setFillAfter(true);
            _mainLayoutContainer.startAnimation(_alphaAnimationLayoutContainer);
            // The flag flips at the start, not the end, of the fade; clicks during the second are
            // stopped by the guard above, not by this flag.
            _layoutContainerIsHidden = true;
        }
    }

    private void FadeBackgroundImageOut() {
        // Mirror of FadeBackgroundImageIn with the same guard: the image returns to the default
        // alpha and the text container becomes opaque again.
        if (_alphaAnimationLayoutContainer == null || _alphaAnimationLayoutContainer.hasEnded()) {
            // Restores the gallery icon shown while the text is visible.
            _cmdBlendBackgroundImage.setBackgroundResource(android.R.drawable.ic_menu_gallery);
            _alphaAnimationBackgroundImageView =
                    new AlphaAnimation(1F, Settings.LoadFloat(Settings.SETTING_KEY.IMAGE_DEFAULT_ALPHA, GlobalSettings.DEFAULT_IMAGE_START_ALPHA));
            _alphaAnimationBackgroundImageView.setDuration(1000);
            _alphaAnimationBackgroundImageView.setFillAfter(true);
            _backgroundImageView.startAnimation(_alphaAnimationBackgroundImageView);
            _alphaAnimationLayoutContainer = new AlphaAnimation(0F, 1F);
            _alphaAnimationLayoutContainer.setDuration(1000);
            _alphaAnimationLayoutContainer.setFillAfter(true);
            _mainLayoutContainer.startAnimation(_alphaAnimationLayoutContainer);

            // After this the blend button fades in again and page taps are ignored.
            _layoutContainerIsHidden = false;
        }
    }

    /**
     * The button toggles by reading the flag: visible text fades out, hidden text fades back.
     */
    View.OnClickListener cmdBlendBackgroundImageClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!_layoutContainerIsHidden) {
                    FadeBackgroundImageIn();
                } else {
                    FadeBackgroundImageOut();
                }
            }
        };
    }

    /**
     * Asks for confirmation before saving, since the capture goes into the device's shared image
     * store.
     */
    View.OnClickListener cmdOverviewSaveScreenshotClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.strDialogTakeScreenshotTitle))
                        .setMessage(getString(R.string.strDialogTakeScreenshotMessage))
                        .setNegativeButton(getString(android.R.string.cancel), null)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // hide ad container
                                HideAdContainer();

                                Bitmap bitmap = ImageHelper.GetScreenshot(_rootView);

                                // make ad container visible again
                                ShowAdContainer();

                                // insertImage returns the new image's URI string or null on
                                // failure; the empty string is the image description.
                                String storedBitmap = MediaStore.Images.Media.insertImage(
                                        getActivity().getContentResolver(), bitmap, getString(R.string.strImageScreenshotTitle), "");

                                if (storedBitmap == null) {
                                    Toast.makeText(getActivity(), getText(R.string.strSaveScreenshotError), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), getText(R.string.strSaveScreenshotSuccess), Toast.LENGTH_LONG).show();
                                }
                            }
                        }).create();

                dialog.show();

            }
        };
    }

    View.OnClickListener cmdShowDateCalculatorClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // open the date calculator with the overview data
                Intent dateCalculatorIntent = new Intent(v.getContext(), DateCalculatorFragmentActivity.class);
                dateCalculatorIntent.putExtra("OverviewEntityDataTitle", _entityData.getTitle());
                dateCalculatorIntent.putExtra("OverviewEntityDataType", _entityData.getEntityType().ordinal());
                dateCalculatorIntent.putExtra("OverviewEntityDataDate", _entityData.getStartDate().getTime());
                startActivity(dateCalculatorIntent);
            }
        };
    }

    /**
     * Hidden and shown again around screenshot captures; it does nothing when the layout has no ad
     * container.
     */
    private void HideAdContainer() {
        if (_adContainerLayout != null) {
            _adContainerLayout.setVisibility(View.GONE);
        }
    }

    private void ShowAdContainer() {
        if (_adContainerLayout != null) {
            _adContainerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shares the captured bitmap directly without storing it, with the same ad hiding as the save
     * action.
     */
    View.OnClickListener cmdShareClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // hide ad container
                HideAdContainer();

                Bitmap bitmap = ImageHelper.GetScreenshot(_rootView);
                ShareHelper.ShareBitmap(getActivity(), bitmap);

                // make ad container visible again
                ShowAdContainer();
            }
        };
    }

    /**
     * Stores whatever entity is held, null included, for onCreate to read back under
     * PARCELABLE_ENTITY.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the displayed entity
        savedInstanceState.putParcelable(PARCELABLE_ENTITY, _entityData);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

}
