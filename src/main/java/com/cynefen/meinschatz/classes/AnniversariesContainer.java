/*
 * Holds one stored marriage date's anniversaries, sorted into past ones, the single next one and
 * the later future ones, as filled in by Anniversary.GetAnniversariesContainer.
 */
package com.cynefen.meinschatz.classes;

import java.util.ArrayList;
import java.util.List;

public class AnniversariesContainer {

  private List<Anniversary> _pastAnniversaries = new ArrayList<Anniversary>();
  private List<Anniversary> _futureAnniversaries = new ArrayList<Anniversary>();
  /**
   * Stays null until SetNextAnniversary is called.
   */
  private Anniversary _nextAnniversary;

  public void AddPastAnniversary(Anniversary anniversary) {
    _pastAnniversaries.add(anniversary);
  }
  
  public void AddFutureAnniversary(Anniversary anniversary) {
    _futureAnniversaries.add(anniversary);
  }
  
  public void SetNextAnniversary(Anniversary anniversary) {
    _nextAnniversary = anniversary;
  }
  
  public Anniversary GetNextAnniversary() {
    return _nextAnniversary;
  }
  
  /**
   * Returns the internal list itself, so changes made by a caller show up in the container.
   */
  public List<Anniversary> GetPastAnniversaries() {
    return _pastAnniversaries;
  }
  public List<Anniversary> GetFutureAnniversaries() {
    return _futureAnniversaries;
  }

}
