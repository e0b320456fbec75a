/*
 * Runs a background animation loop for one of three survey screen types, chosen by mode: 0 pulses
 * the slider of a SelectionScreen, 1 pulses the slider of a SliderScreen, and any other value
 * fades a MultipleChoiceScreen's image tiles or answer list out and back in. Each loop runs only
 * while a flag on the screen stays true, so the screen stops the thread by clearing that flag.
 * Modes 0 and 1 mark the screen busy (loading, sliderBusy) for as long as they run, and the fade
 * clears animating when it ends.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;

import app.photo.LaunchHolder;

public final class AnimationThread extends Thread
{
	public final BaseSurveyScreen screen;
	public final int mode;

	public AnimationThread(BaseSurveyScreen screen, int mode)
	{
		super();

		this.mode = mode;
		this.screen = screen;
	}

	@Override
	public final void run()
	{
		switch (mode)
		{
			case 0:
			{
				final SelectionScreen s = (SelectionScreen)screen;
				s.loading = true;
				// The index wraps back to 0 after 16, so ALPHA_LEVELS and INTERVAL_WEIGHTS need at
				// least 16 entries each.
				int i = 0;
				try
				{
					s.slider.setArrowHidden(true);
					final int[] alpha_levels = SelectionScreen.ALPHA_LEVELS;
					final int[] interval_weights = SelectionScreen.INTERVAL_WEIGHTS;
					// Pulse the slider through the alpha levels while polling runs
					while(s.pollingStarted)
					{
						s.slider.setSliderAlpha(alpha_levels[i]);
						int time_count = 0;
						// A weight in milliseconds is split into 100 ms sleeps, e.g. 750 gives 7
						// sleeps (700 ms); the flag is checked after each sleep, so clearing
						// pollingStarted ends the pulse within about 100 ms.
						while (time_count < interval_weights[i] / 100)
						{
							try
							{
								Thread.sleep(100);
							} catch (InterruptedException e) {}
							if (!s.pollingStarted)
								break;
							++time_count;
						}
						++i;
						if (i >= 16)
						{
							i = 0;
						}
					}

					// Full opacity and the arrow are restored only if no slider call threw; either
					// way loading is reset below.
					s.slider.setSliderAlpha(255);
					s.slider.setArrowHidden(false);
				}
				catch (Exception e) {}

				s.loading = false;
			} break;

			case 1:
			{
				final SliderScreen s = (SliderScreen)screen;
				s.sliderBusy = true;
				try
				{
					final int[] colors = SliderScreen.COLORS;
					final int[] weights = SliderScreen.WEIGHTS;
					int index = 0;
					while(s.autoAdvanceStarted)
					{
						s.slider.setSliderAlpha(colors[index]);
						int time_count = 0;
						// Same timing as mode 0: weights[index] / 100 sleeps of 100 ms, stopping
						// early once autoAdvanceStarted is cleared.
						while (time_count < weights[index] / 100)
						{
							try
							{
								Thread.sleep(100);
							} catch (InterruptedException e) {}
							if (!s.autoAdvanceStarted)
								break;
							++time_count;
						}
						++index;
						if (index >= 16)
						{
							index = 0;
						}
					}
					s.slider.setSliderAlpha(255);
				}
				catch (Exception e) {}

				s.sliderBusy = false;
			} break;

			default:
			{
				final MultipleChoiceScreen s = (MultipleChoiceScreen)screen;
				View anchor;
				// The fade targets the image tiles when selectable images are on, and the answer
				// list otherwise.
				if (s.selectableImages != null &&
						s.selectableImages.getBooleanValue() == true)
				{
					anchor = s.imageLayout;
				}
				else
				{
					anchor = s.answerList;
				}

				// Fade out to zero, then back in to full alpha, while running
				int change = -90;
				// Starting from 255 the alpha goes 165, 75, then clamps at 0 and turns around: 90,
				// 180, and 270 clamps to 255 and ends the loop; the 250 ms pause only applies at
				// full alpha before fading out.
				while (s.animating)
				{
					anchor.post(new LaunchHolder(this, anchor,
							6, false));
					if (s.textAlpha == 255)
					{
						if (change > 0)
							break;

						try
						{
							Thread.sleep(250);
						}
						catch (Exception e)
						{
							break;
						}
					}

					s.textAlpha += change;
					if (s.textAlpha >= 255)
					{
						s.textAlpha = 255;
						break;
					}
					else if (s.textAlpha <= 0)
					{
						s.textAlpha = 0;
						change = 90;
					}

					try
					{
						Thread.sleep(100);
					}
					catch (Exception e)
					{
						break;
					}
				}
				// Cleared on every exit path, including an interrupted sleep, so the screen can
				// tell the fade is over.
				s.animating = false;
			} break;
		}
	}

}
