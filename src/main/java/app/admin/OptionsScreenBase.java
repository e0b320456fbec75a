/*
 * Abstract screen base whose constructor passes a null activity to BaseScreen.
 */
package app.admin;

public abstract class OptionsScreenBase extends BaseScreen {

	protected OptionsScreenBase() {
		super(null);
	}
	
}
