/*
 * Picks the background that setRankingItemStyle gives an item view.
 */
package app.ranking;

public enum RankingStyle {
    RankingSourceStyle,
    RankingDestStyle
}
