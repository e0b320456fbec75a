/*
 * Three file formats: plain text, JPG images and SVG images.
 */
package app.survey.model;

public enum FileFormat {
	TextPlain,
	ImageJPG,
	ImageSVG
}
