/*
 * Wraps one list row for AnniversariesListAdapter: an anniversary entry, a section header title
 * or, with the no-argument constructor, the placeholder shown when no marriage date is stored.
 */
package com.cynefen.meinschatz.classes;

public class AnniversaryTableWrapper {
	private Anniversary _anniversary;
	private Boolean _isTableHeader;
	private String _tableHeaderTitle;
    private Boolean _noMarriageDateSet;
	
	public AnniversaryTableWrapper() {
        // _isTableHeader stays null here, so readers must test NoMarriageDateSet before
        // IsTableHeader.
        _noMarriageDateSet = true;
	}
	
	/**
	 * An entry row, with no header title.
	 */
	public AnniversaryTableWrapper(Anniversary anniversary) {
		_anniversary = anniversary;
		_isTableHeader = false;
        _noMarriageDateSet = false;
	}
	
	/**
	 * A header row, with no anniversary.
	 */
	public AnniversaryTableWrapper(String tableHeaderTitle) {
		_tableHeaderTitle = tableHeaderTitle;
		_isTableHeader = true;
        _noMarriageDateSet = false;
	}

    public Boolean NoMarriageDateSet() {
        return _noMarriageDateSet;
    }

	public Boolean IsTableHeader() {
		return _isTableHeader;
	}
	
	public Anniversary getAnniversary() {
		return _anniversary;
	}
	
	public String getTableHeaderTitle() {
		return _tableHeaderTitle;
	}
}
