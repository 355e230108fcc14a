/*
 * Models one anniversary as a name and a number of years after the stored marriage date, and
 * builds the anniversary lists from the XML resource R.xml.anniversaries.
 * GetAnniversariesContainer walks the XML with a pull parser, creates an Anniversary for each
 * start tag and files it by the text that follows as past, next or future, measured against now.
 * GetAnniversariesTableWrapper flattens that container into header and entry rows for
 * AnniversariesListAdapter. Without a stored marriage date, the container is null and the row list
 * is empty.
 */
package com.cynefen.meinschatz.classes;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.cynefen.meinschatz.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Anniversary {
	private String _name;
	private String _description;
	/**
	 * Fractional years are allowed; they are turned into whole months when computing the date.
	 */
	private float _afterYears;
	private Date _marriageDate;
	
	public Anniversary(){
        // The no-argument form reads the stored marriage date, which is how the parser's entries
        // get their date.
        _marriageDate = Settings.LoadDate(Settings.SETTING_KEY.MARRIAGED_DATETIME);
	}

    public Anniversary(Date marriageDate){
        _marriageDate = marriageDate;
    }
	
	public void setName(String value) {
		_name = value;
	}
	public String getName() {
		return _name;
	}
	
	public void setDescription(String value) {
		_description = value;
	}
	public String getDescription() {
		return _description;
	}

	public void setAfterYears(float value) {
		_afterYears = value;
	}
	public float getAfterYears() {
		return _afterYears;
	}
	
	public DateTime getAnniversaryDate(){
        if (null == _marriageDate) { return null;}

		// Years become months and are truncated; 12.5 gives 150 months, and 0.1 gives 1.2, which
		// becomes 1 month.
		return new DateTime(_marriageDate.getTime())
				.plusMonths((int)(_afterYears*12));
	}
	
	public Boolean isPast(){
        // Without a marriage date, an anniversary counts as not past.
        if (null == _marriageDate) { return false;}

		DateTime targetDate = new DateTime(_marriageDate.getTime())
								.plusMonths((int)(_afterYears*12));
		return targetDate.isBeforeNow();
	}
	
	/**
	 * Sections come in the order next, future, past, each preceded by a header row; a section with
	 * no entries is left out entirely.
	 */
	public static List<AnniversaryTableWrapper> GetAnniversariesTableWrapper(Context context) throws XmlPullParserException, IOException {
		List<AnniversaryTableWrapper> anniversaryTableWrapper = new ArrayList<AnniversaryTableWrapper>();
		
		AnniversariesContainer anniversariesContainer = GetAnniversariesContainer(context);
		
		if (anniversariesContainer != null) {
		  if (anniversariesContainer.GetNextAnniversary() != null) {
		    anniversaryTableWrapper.add(new AnniversaryTableWrapper(context.getString(R.string.strAnniversaryHeaderNext)));
		    anniversaryTableWrapper.add(new AnniversaryTableWrapper(anniversariesContainer.GetNextAnniversary()));
		  }
		}

        if (anniversariesContainer != null) {
            if (anniversariesContainer.GetFutureAnniversaries().size() > 0){
                anniversaryTableWrapper.add(new AnniversaryTableWrapper(context.getString(R.string.strAnniversaryHeaderFuture)));
                for (Anniversary anniversary : anniversariesContainer.GetFutureAnniversaries()) {
                    anniversaryTableWrapper.add(new AnniversaryTableWrapper(anniversary));
                }
            }
        }
        if (anniversariesContainer != null) {
            if (anniversariesContainer.GetPastAnniversaries().size() > 0){
                anniversaryTableWrapper.add(new AnniversaryTableWrapper(context.getString(R.string.strAnniversaryHeaderPast)));
                for (Anniversary anniversary : anniversariesContainer.GetPastAnniversaries()) {
                    anniversaryTableWrapper.add(new AnniversaryTableWrapper(anniversary));
                }
            }
        }

		return anniversaryTableWrapper;
	}
	
	
	public static AnniversariesContainer GetAnniversariesContainer(Context context) throws XmlPullParserException, IOException {


        AnniversariesContainer container = new AnniversariesContainer();

        Date marriageDate = Settings.LoadDate(Settings.SETTING_KEY.MARRIAGED_DATETIME);

        // A missing marriage date yields null rather than an empty container.
        if (null == marriageDate) {return null;}

        // The first non-past anniversary in document order becomes the next one, so it is the
        // nearest only if the XML lists entries in ascending order.
        Boolean isFirstNotPassedAnniversary = true;

	  XmlResourceParser parser = context.getResources().getXml(R.xml.anniversaries);
	  int event = parser.getEventType();
	  Anniversary anniversary = new Anniversary();
	  
	  while (event != XmlResourceParser.END_DOCUMENT) {
		  String name;
		  event = parser.getEventType();
		  switch (event) {		 
		    case XmlPullParser.START_TAG:
	            name = parser.getName();
	            if (name.contentEquals("anniversary")) {
	            	anniversary = new Anniversary();
	            	// A missing afterYears attribute defaults to 0, which puts the anniversary on
	            	// the marriage date itself.
	            	anniversary.setAfterYears(parser.getAttributeFloatValue(null, "afterYears", 0));
	            }
	            break;
		    case XmlPullParser.TEXT: 
		 	    // Each text event names the most recently started anniversary, which is classified
		 	    // and added at once.
		 	    anniversary.setName(parser.getText());
		 	   if (anniversary.isPast()) {
       			container.AddPastAnniversary(anniversary);
       		  } else {
       			if (isFirstNotPassedAnniversary) {
       				  isFirstNotPassedAnniversary = false;
       				  container.SetNextAnniversary(anniversary);
       			} else {
       				container.AddFutureAnniversary(anniversary);
       			}
       		  }
		        break;
		    default:
		        break;
		  }
		  // Advances the parser; the event is read again at the top of the loop, which ends once
		  // END_DOCUMENT is reached.
		  parser.next();
		 }
		  parser.close();
        return container;
	}
}
