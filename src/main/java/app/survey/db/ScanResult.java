package app.survey.db;

import app.survey.model.ImageMetadata;

/**
 * One screen result of a downloaded baseline (a FolderColumns row), as SurveyDatabase.readLocation
 * reads it. Screens preset their answer from it.
 */
public final class ScanResult {

  public Long idValue;
  /** Id of the owning baseline row. */
  public long sizeValue;
  /** Custom identifier of the screen. */
  public String pathValue;
  /** Custom identifier of the question, or null. */
  public String nameValue;
  /** Custom identifier of the chosen answer, or null. */
  public String mimeValue;
  /** Answer text, or null. */
  public String hashValue;
  /** Loop iteration, or null outside a loop. */
  public Long parentValue;

  /**
   * True when the baseline chose this answer: its answer identifier equals the answer's custom
   * identifier (the url column SurveyUtils.saveQuestion fills). Null on either side never matches.
   */
  public boolean matchesMime(ImageMetadata answer) {
    return mimeValue != null && answer != null && mimeValue.equals(answer.url);
  }
}
