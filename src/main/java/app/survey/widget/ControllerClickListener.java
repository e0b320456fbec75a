/*
 * Maps a click to one MediaControls action chosen by the action code: 0 toggles play and pause, 1
 * stops, 2 seeks back 5000 ms, and any other code seeks forward 15000 ms. Each branch checks
 * controller.player for null before using it, then refreshes the controls and keeps them visible
 * with show(3000).
 */
package app.survey.widget;

import android.view.View;

public final class ControllerClickListener implements View.OnClickListener {

	public final int action;
	public final MediaControls controller;

	public ControllerClickListener(MediaControls controller, int action) {
		this.action = action;
		this.controller = controller;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
			// play / pause
			case 0:
				if (controller.player != null) {
					if (controller.player.isPlaying()) {
						controller.player.pause();
					}
					else {
						controller.player.start();
					}
					controller.updatePlayState();
				}
				// Runs even without a player, unlike the two seek branches.
				controller.show(3000);
				break;
			// stop
			case 1:
				if (controller.player != null) {
					controller.player.stop();
				}
				controller.show(3000);
				break;
			// rewind by 5 seconds
			case 2:
				if (controller.player != null) {
					int pos = controller.player.getCurrentPosition() - 5000;
					controller.player.seekTo(pos);
					controller.updateProgress();
					controller.show(3000);
				}
				break;
			// forward by 15 seconds
			default:
				if (controller.player != null) {
					int pos = controller.player.getCurrentPosition() + 15000;
					controller.player.seekTo(pos);
					controller.updateProgress();
					controller.show(3000);
				}
				break;
		}
	}
}
