package app.survey.widget;

import android.graphics.Bitmap;

import app.survey.model.ImageMetadata;

/**
 * Holds an image's title, metadata and thumbnail.
 */
public final class ImageEntry {

	/**
	 * Plain public fields with no checks; each is null until assigned.
	 */
	public String title;
	public ImageMetadata media;
	public Bitmap thumbnail;

}
