/*
 * Runs the opposites matching game in landscape with the tab bar hidden, and onDestroy restores
 * both. The constructor sizes the text, then an AsyncTask loads 24 word pairs for the word type
 * stored in args: 20 go to the game and 4 to a demo played by the example button. MappingView
 * reports back through OnStateChangeListener for score changes, title animations and game
 * completion. It also reports through OnExampleListener when the demo ends, after which the game
 * pairs are loaded into it. On completion the player is asked for a name and the percentage score
 * is saved.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DialogUtils.OnNameInputButtonClickListener;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;
import com.ui.MappingView;
import com.ui.MappingView.OnExampleListener;
import com.ui.MappingView.OnStateChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OppositesViewController extends AbstractViewController implements OnStateChangeListener {

	public View v;
	public ViewAnimator mainViewAnimator;
	public ViewAnimator titleViewAnimator;
	public TextView titleTextView;
	public MappingView mappingView;
	public TextView messageTitleTextView;
	public TextView messageBodyTextView;
	public TextView successCountView;
	public TextView errorCountView;
	public TextView nativeTextView;
	public Button buttonExample;

	public String nativeLanguageCode;
	public String targetLanguageCode;

	public float textSize3;
	public float textSize4;
	public float textSize5;
	public float textSizeButtonDefault;
	public float sizeNative;
	public float sizeLearning;

	public List<String[]> oppositeWords = new ArrayList<String[]>();
	public List<String[]> exampleOppositeWords = new ArrayList<String[]>();

	/**
	 * True when the user's native language is in Constants.OPPOSITES_LANGUAGES; it is passed to
	 * the database query and decides whether onAnimationStarted switches the title to the
	 * native-text child.
	 */
	public boolean isNativeLanguaeDataAvailable;

	public Bundle args;

	@SuppressWarnings("unchecked")
	public OppositesViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.opposites);
		try {
			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSize5 = getActivity().getTextSize5();
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();
			float factor = getActivity().getOtherTextFontSizeFactor();
			float factorLearning = getActivity().getLearningLangFontSizeFactor();
			float factorNative = getActivity().getNativeLangFontSizeFactor();
			sizeNative = factorNative * textSize4;
			sizeLearning = factorLearning * textSize4;
			nativeLanguageCode = Utils.getUserNativeLanguageCode();
			targetLanguageCode = Utils.getLearingLanguageCode();
			isNativeLanguaeDataAvailable = Arrays.asList(Constants.OPPOSITES_LANGUAGES).contains(Utils.getUserNativeLanguageCode());

			this.args = args;
			v = getView();
			mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
			titleViewAnimator = (ViewAnimator) v.findViewById(R.id.title_view_flipper);
			titleViewAnimator.setDisplayedChild(0);
			titleTextView = (TextView) v.findViewById(R.id.title);
			mappingView = (MappingView) v.findViewById(R.id.mapping_view);
			messageTitleTextView = (TextView) v.findViewById(R.id.title_text_view);
			messageBodyTextView = (TextView) v.findViewById(R.id.message_text_view);
			messageTitleTextView.setText(getString(R.string.instruction_opposites_title));
			messageBodyTextView.setText(getString(R.string.instruction_opposites));
			successCountView = (TextView) v.findViewById(R.id.success_count);
			errorCountView = (TextView) v.findViewById(R.id.error_count);
			nativeTextView = (TextView) v.findViewById(R.id.native_text_view);
			nativeTextView.setTypeface(Utils.getTypeface(getActivity(), nativeLanguageCode));
			buttonExample = (Button) v.findViewById(R.id.button_example);
			// Stays hidden until the pairs have loaded in onPostExecute.
			buttonExample.setVisibility(View.INVISIBLE);

			float factorOthers = factor * textSize3;
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorOthers);
			messageTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorOthers);
			messageBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorOthers);
			successCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorOthers);
			errorCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorOthers);
			buttonExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSizeButtonDefault);
			nativeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNative * textSize3);

			buttonExample.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						// Hidden first so it cannot be tapped again while the demo runs on the 4
						// example pairs.
						buttonExample.setVisibility(View.INVISIBLE);
						mappingView.showExample(exampleOppositeWords, Utils.getTypeface(getActivity(), targetLanguageCode), sizeLearning);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mappingView.setOnStateChangeListener(this);
			mappingView.setOnExampleListener(new OnExampleListener() {

				public void onExampleCompleted() {
					try {
						successCountView.setText(Integer.toString(mappingView.getSuccessCount()));
						errorCountView.setText(Integer.toString(mappingView.getErrorCount()));
						// After the demo the counters are refreshed from the view and the 20 game
						// pairs replace the example data, drawn with the learning typeface, the
						// native typeface and sizeLearning.
						mappingView.setData(oppositeWords, Utils.getTypeface(getActivity(), targetLanguageCode),
								Utils.getTypeface(getActivity(), nativeLanguageCode), sizeLearning);
						mappingView.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			new AsyncTask<String, Integer, String>() {

				private long time;

				protected void onPreExecute() {
					// Child 0 of the main animator is the loading screen; onPostExecute switches
					// to child 1, the game.
					mainViewAnimator.setDisplayedChild(0);
				};

				protected String doInBackground(String... params) {
					try {
						time = System.currentTimeMillis();

						// Fetches 24 pairs for the word type set by the menu (1 to 3). At least 24
						// rows are needed: with fewer, lst.get throws, the exception is printed
						// and the lists keep only what was added before it.
						List<String[]> lst = getActivity().getDatabaseAccessor().getOppositesData(args.getInt(Constants.KEY_WORD_TYPE), 24, targetLanguageCode,
								nativeLanguageCode, isNativeLanguaeDataAvailable);

						// The first 20 pairs are the game, the last 4 the example
						oppositeWords.clear();
						exampleOppositeWords.clear();
						for (int i = 0; i < 20; i++) {
							oppositeWords.add(lst.get(i));
						}

						for (int i = 20; i < 24; i++) {
							exampleOppositeWords.add(lst.get(i));
						}

						// Keep the loading screen visible for at least four seconds
						time = 4000 - System.currentTimeMillis() + time;

						// time now holds 4000 minus the elapsed milliseconds: a 1500 ms load
						// sleeps 2500 ms more, and a 5000 ms load gives -1000 and no sleep.
						if (time > 0) {
							Thread.sleep(time);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				};

				// Runs on the UI thread after doInBackground returns, so the lists filled in the
				// background are final here, or partial if loading failed.
				protected void onPostExecute(String result) {
					try {
						mappingView.setWillNotDraw(true);
						mainViewAnimator.setDisplayedChild(1);
						mappingView.setData(oppositeWords, Utils.getTypeface(getActivity(), targetLanguageCode),
								Utils.getTypeface(getActivity(), nativeLanguageCode), sizeLearning);
						mappingView.setEnabled(true);
						buttonExample.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
					}
				};

			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onAnimationEnded() {
		try {
			titleViewAnimator.setDisplayedChild(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	/**
	 * Shows the given text in the native-text view; the title flipper only moves to it when
	 * native-language data exists, and onAnimationEnded switches back to child 0.
	 */
	public void onAnimationStarted(String title) {
		try {
			nativeTextView.setText(title);

			if (isNativeLanguaeDataAvailable) {
				titleViewAnimator.setDisplayedChild(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * The first listener needs a non-empty name: it dismisses, saves, closes this screen and
	 * selects tab index 2, while an empty name only shows a toast and keeps the dialog open. The
	 * second listener closes without saving.
	 */
	public void onGameCompleted() {
		try {
			DialogUtils.popForName(getActivity(), new OnNameInputButtonClickListener() {

				public void onClick(Dialog dialog, String name) {
					if (name != null && name.length() > 0) {
						dialog.dismiss();
						saveData(name);
						finish();
						getActivity().setCurrentTabIndex(2);
					} else {
						DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name), Toast.LENGTH_SHORT);
					}
				}

			}, new OnNameInputButtonClickListener() {

				public void onClick(Dialog dialog, String name) {
					dialog.dismiss();
					finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onScoreChanged() {
		try {
			// Any score change hides the example button, and nothing later shows it again, so the
			// demo can only start before the first score change.
			if (buttonExample.getVisibility() == View.VISIBLE) {
				buttonExample.setVisibility(View.INVISIBLE);
			}
			successCountView.setText(Integer.toString(mappingView.getSuccessCount()));
			errorCountView.setText(Integer.toString(mappingView.getErrorCount()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void saveData(String name) {
		int successCount = mappingView.getSuccessCount();
		// Integer percentage of correct matches: 15 successes and 5 errors give 1500 / 20 = 75,
		// saved as "75 %".
		int percentage = Math.round((successCount * 100) / (successCount + mappingView.getErrorCount()));
		// The score is stored with the learning language code and the LESSON_INDEX from args, 0
		// when absent.
		getActivity().getDatabaseAccessor().saveScore(name, Integer.toString(percentage) + " %", Utils.getLearingLanguageCode(),
				Integer.toString(args.getInt("LESSON_INDEX", 0)));
		Utils.putValue(Constants.KEY_SCORE_DATA_CHANGED_TIME, System.currentTimeMillis());
	}
}
