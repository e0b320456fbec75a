/*
 * Media kinds an attachment can hold; attachments built from a Question start as Image.
 */
package app.survey.model;

public enum MediaType {
	Image,
	Video,
	Unimplemented
}
