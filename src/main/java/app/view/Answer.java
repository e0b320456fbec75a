package app.view;

/**
 * Read-only view of one answer of a screen as the server sends it.
 */
public interface Answer {
	long getId();
	String getCustomAttribute();
	String getText();
	String getCustomIdentifier();
	String getImageUrl();
	Long getFlowToScreenId();
	Float getScore();
	long getOrder();
}
