/*
 * Shows the vocabulary words of one topic two ways: as cyclic slides with a title indicator, and
 * as a grid of square thumbnails, on the two faces of a ViewAnimator that a button flips between.
 * The constructor reads sizes, language codes and typefaces, wires the buttons, then starts an
 * AsyncTask. The task loads each word in the learning and native languages off the UI thread into
 * viewFlowItems. Its onPostExecute then builds both adapters over that shared Vector and reveals
 * the content. Slide taps play the word's audio when playing mode is on, grid taps jump to a slide
 * and flip back, and font preference changes resize the slide text.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.android.utils.animation.AnimationFactory;
import com.android.utils.animation.AnimationFactory.FlipDirection;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.taptwo.android.widget.TitleFlowIndicator;
import org.taptwo.android.widget.TitleProvider;
import org.taptwo.android.widget.ViewFlow;
import org.taptwo.android.widget.ViewFlow.ViewSwitchListener;

public class VocabularyWordsSlidesViewController extends AbstractViewController{
	
	public View v;
		
	/**
	 * True only when the learning language code appears in Constants.VOCABULARY_AUDIOS; it gates
	 * the sound button and playback.
	 */
	public boolean isAudioAvailable;
	/**
	 * Starts equal to isAudioAvailable and is flipped only by the sound button while audio is
	 * available; handleMode mirrors it in the button icon.
	 */
	public boolean isPlayingMode;
	public Bundle args;
	
	public ViewFlow viewFlow;
	public TitleFlowIndicator indicator;
	public ViewAnimator mainViewAnimator;
	public ViewFlowAdapter adap;
	public View view1;	//listview or viewflow container
	public View view2;//gridview
	public GridView gridView;
	public String languageCode1;
	public String languageCode2;
	public Button soundToggleButton;
	public float textSize3;
	public float textSize5;
	public float sizeNative;
	public float sizeLearning;
	public int imageWidthGrid;
	/**
	 * Raw Vector of ListItem filled on the background thread. Both adapters read it, and they are
	 * created only in onPostExecute, after the filling has finished.
	 */
	public Vector viewFlowItems = new Vector();
	public TextView titleTextView = null;
	public GridAdapter gridAdapter;
	public Typeface typeface1;//learning language
	public Typeface typeface2;//native language
	public String soundFileFormat;

	public VocabularyWordsSlidesViewController(final AbstractTabRootManager rootManager, Bundle args) {
		super(rootManager, R.layout.rd_vocabulary_words_slides);
		try {
			this.textSize3 = getActivity().getTextSize3();
			this.textSize5 = getActivity().getTextSize5();
			getActivity().getOtherTextFontSizeFactor();
			// Sizes are in pixels: a base textSize5 of 20 with a factor of 1.5 gives 30 px;
			// onSharedPreferenceChanged recomputes them the same way.
			this.sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
			this.sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
			this.args = args;
			this.v = getView();
			this.mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
			this.imageWidthGrid = getActivity().getResources().getDimensionPixelSize(R.dimen.grid_image_width);
			this.viewFlow = (ViewFlow) v.findViewById(R.id.viewflow);
			this.indicator = (TitleFlowIndicator) v.findViewById(R.id.viewflowindic);
			this.titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			this.gridView = (GridView) v.findViewById(R.id.gridview);
			this.view1 = v.findViewById(R.id.list_container);
			this.view2 = gridView;
			this.soundToggleButton = (Button) v.findViewById(R.id.sound_button);
			this.titleTextView.setText(this.args.getString(Constants.KEY_TOPICS_NAME));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getNativeLangFontSizeFactor());
			this.languageCode1 = Utils.getLearingLanguageCode();
			this.languageCode2 = Utils.getUserNativeLanguageCode();
			isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(languageCode1);
			// Word id zero-padded to four digits after the learning code: for code X and word id
			// "7" the file name becomes X + "vocab_0007.mp3".
			soundFileFormat = this.languageCode1 + "vocab_%04d.mp3";

			this.typeface1 = Utils.getTypeface(getActivity(), languageCode1);
			this.typeface2 = Utils.getTypeface(getActivity(), languageCode2);
			
			// Only for these native codes does the title get the native typeface; otherwise it
			// keeps the layout's font.
			if("KA".equals(languageCode2)||"HI".equals(languageCode2)||"AR".equals(languageCode2)||"FA".equals(languageCode2)||"UR".equals(languageCode2)||"HE".equals(languageCode2)||"MR".equals(languageCode2)||"TE".equals(languageCode2)||"BN".equals(languageCode2)||"TH".equals(languageCode2)){
				titleTextView.setTypeface(typeface2);
			}
			
			// Indicator titles come from nativeLable, which holds the learning-language word,
			// hence the learning typeface.
			this.indicator.setTypeface(typeface1);
			   
			soundToggleButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(isAudioAvailable){
						isPlayingMode = !isPlayingMode;
						handleMode();
					}else{
						DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
					}
				}
			});
			
			v.findViewById(R.id.button_switch).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {							
							toggleView();
						}
				});
			
			// Playing mode is on from the start whenever audio exists, and the icon is set to
			// match before any load.
			isPlayingMode = isAudioAvailable;
			handleMode();
			
			// onPreExecute shows the spinner on the UI thread before doInBackground runs;
			// onPostExecute dismisses it and swaps in the content.
			new AsyncTask<String, Void, String>(){
				
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				
				@Override
				protected String doInBackground(String... params) {
					try{
						
						String topicsid = VocabularyWordsSlidesViewController.this.args.getString(Constants.KEY_TOPICS_ID);
						// Both queries use the same topic id and transliteration preference
						// (default true), so rows of the two lists are expected to line up by
						// index.
						List<String[]> vocabularyWordsL1  = getActivity().getDatabaseAccessor()
								.getVocabularyWords(topicsid, languageCode1,getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
						List<String[]> vocabularyWordsL2  = getActivity().getDatabaseAccessor()
								.getVocabularyWords(topicsid, languageCode2, getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
						// Indexes the native list with the learning list's positions, so it must
						// be at least as long. Otherwise the exception ends the loop, keeps the
						// items added so far, and onPostExecute still shows them.
						for (int i = 0; i < vocabularyWordsL1.size(); i++) {
							
							// Columns of a learning-language row: 0 word id, 1 word text (stored
							// as nativeLable), 2 image file name, 3 transliteration; only column 1
							// of the native row is used, as targetLable.
							ListItem item = new ListItem(
									vocabularyWordsL1.get(i)[0],
									vocabularyWordsL1.get(i)[2],
									vocabularyWordsL1.get(i)[1],
									vocabularyWordsL2.get(i)[1],
									vocabularyWordsL1.get(i)[3]);
							viewFlowItems.add(item);
							
						}
						
						
					}catch (Exception e) {e.printStackTrace();}
					// The result is ignored; onPostExecute reads viewFlowItems directly.
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {
					try{
						adap = new ViewFlowAdapter(getActivity());
						
						// The slide adapter also serves as the indicator's TitleProvider, so
						// titles and slides share positions.
						indicator.setTitleProvider(adap);
						viewFlow.setAdapter(adap);
						viewFlow.setFlowIndicator(indicator);
				 	    viewFlow.setSelection(0);
						
						// use a cyclic list of images
			 	        viewFlow.setCyclic(true);

						viewFlow.setOnViewSwitchListener(new ViewSwitchListener() {
		
							public void onSwitched(View view, int position) {
							}
							
						});
						
						gridAdapter = new GridAdapter(getActivity());
						
						gridView.setAdapter(gridAdapter);

						spinnerProgressDialog.dismiss();
						// Reveals the animator's child 1 once data is in place.
						mainViewAnimator.setDisplayedChild(1);
						mainViewAnimator.setVisibility(View.VISIBLE);
					}catch (Exception e) {e.printStackTrace();}
				}
				
				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}
				
			}.execute();
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only changes the icon; whether audio plays is decided in onViewFlowItemClick from
	 * isPlayingMode.
	 */
	public final void handleMode(){
		try{
			if(isPlayingMode){
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_on);
			}else{
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_off);
			}
		}catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * wordId must parse as an integer to build the audio file name; a NumberFormatException is not
	 * caught here.
	 */
	public void onViewFlowItemClick(ListItem item){
		if(isPlayingMode){
			if(isAudioAvailable){
				Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode1, String.format(Locale.ENGLISH, soundFileFormat, Integer.parseInt(item.wordId))), getActivity(), new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer arg0) {
					}
				});
			}else{
				DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
			}
		}
	}
	
	
	/**
	 * Wraps at the end: with 5 slides, position 4 selects 0, and position 2 selects 3.
	 */
	public final void moveNext(int position){
		try{
			if(position + 1 < adap.getCount()){
				position++;
				viewFlow.setSelection(position);
			}else{
				viewFlow.setSelection(0);
			}
			
		}catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Wraps at the start: position 0 selects the last slide, adap.getCount() - 1.
	 */
	public final void movePrevious(int position){
		try{
			if(position - 1 >= 0){

				position--;
				viewFlow.setSelection(position);
			}else{
				viewFlow.setSelection(adap.getCount() - 1);
			}
			
		}catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Selects the slide before flipping, so the slide face opens on the tapped word.
	 */
	public void onGridItemClick(int position){
		try{
			
			viewFlow.setSelection(position);
			toggleView();
			
		}catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Builds slide pages from viewFlowItems and supplies the indicator titles for the same
	 * positions.
	 */
	public class ViewFlowAdapter extends BaseAdapter implements TitleProvider{
		
		public Context context;
		public LayoutInflater mInflater;
		
		public ViewFlowAdapter(Context context){

			mInflater = LayoutInflater.from(context);
			this.context = context;
		}
		
		/**
		 * Cached on each inflated page via setTag so recycled pages skip the findViewById lookups.
		 */
		public class ViewHolder{
			public ImageView imageView;
			public TextView listLableTop;
			public TextView listLableMiddle;
			public TextView listLableBottom;
			public View nextView;
			public View prevView;
		}

		@Override
		public int getCount() {
			if (viewFlowItems != null)
				return viewFlowItems.size();
			else return 0;
		}

		@Override
		public Object getItem(int position) {
			if (viewFlowItems != null && viewFlowItems.size() > 0) {
				return viewFlowItems.get(position);
			}else {
				 return null;
			 }
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}
		
		@Override
		public String getTitle(int position) {
			ListItem item = (ListItem) getItem(position);
			if(item != null){
				// right-to-left languages are shown reversed in the indicator
				if ("AR".equals(languageCode1) || "FA".equals(languageCode1) || "UR".equals(languageCode1) || "HE".equals(languageCode1)) {
					// Reverses the character order, so "abc" becomes "cba"; a null nativeLable
					// would throw here.
					return new StringBuilder(item.nativeLable).reverse().toString();
				}else{
					return item.nativeLable;
				}
			}
				
			return null;
		}

		/**
		 * Typefaces are set only when a page is inflated, since they are the same for all items.
		 * Text, sizes, visibility and listeners are reset on every bind because a recycled page
		 * still carries another word's values.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try{
				ViewHolder holder;
				
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.rd_vocabulary_words_slides_content, null);
					holder = new ViewHolder();
					holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
					holder.listLableTop = (TextView) convertView.findViewById(R.id.list_label_top);
					holder.listLableMiddle = (TextView) convertView.findViewById(R.id.list_label_middle);
					holder.listLableBottom = (TextView) convertView.findViewById(R.id.list_label_bottom);
					holder.listLableTop.setTypeface(typeface1);
					holder.listLableBottom.setTypeface(typeface2);
					holder.nextView = convertView.findViewById(R.id.button_next);
					holder.prevView = convertView.findViewById(R.id.button_prev);
					
					convertView.setTag(holder);
				}else{

					holder = (ViewHolder) convertView.getTag();
				}
				
				final ListItem listItem = (ListItem) getItem(position);
				// Decodes the image from the VOCAB folder on the UI thread at every bind; if
				// decodeFile returns null the image view is left empty.
				holder.imageView.setImageBitmap(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(context, "VOCAB", "vocab_" +  listItem.imageFileName).getAbsolutePath()));
				
				holder.imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						VocabularyWordsSlidesViewController.this.onViewFlowItemClick(listItem);
					}
				});
				
				holder.listLableTop.setText(listItem.nativeLable);
				holder.listLableBottom.setText(listItem.targetLable);
				holder.listLableTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				// The transliteration line is two thirds of the learning size: 30 px gives 20 px.
				holder.listLableMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning * 2 / 3);
				holder.listLableBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
				
				String transliteration = listItem.targetTr;
				// Both branches are needed because a recycled page may still have the middle label
				// visible or gone from its last word.
				if(transliteration != null && transliteration.length() > 0){
					holder.listLableMiddle.setText(transliteration);
					holder.listLableMiddle.setVisibility(View.VISIBLE);
				}
				else{
					holder.listLableMiddle.setVisibility(View.GONE);
				}
				
				// The captured position is the page's own index, so next and previous move
				// relative to the slide the button sits on.
				holder.nextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						moveNext(position);
					}
				});
				
				
				holder.prevView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {

						movePrevious(position);
					}
				});
				
			}catch (Exception e) {e.printStackTrace();}
			
			return convertView;
		}

		
	}
	
	/**
	 * Shows one square, center-cropped thumbnail per word from the same viewFlowItems, in the same
	 * order as the slides, so a grid position is a slide position.
	 */
	public class GridAdapter extends BaseAdapter implements TitleProvider{
		
		public Context context;
		
		public GridAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			if (viewFlowItems != null)
				return viewFlowItems.size();
			else return 0;
		}

		@Override
		public Object getItem(int position) {
			if (viewFlowItems != null) {
				return viewFlowItems.get(position);
			}else {
				 return null;
			 }
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView imageView = null;

			try {
				
				if (convertView == null) {
					imageView = new ImageView(context);
					// Cells are imageWidthGrid pixels on both sides, taken from the
					// grid_image_width dimension.
					imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidthGrid, imageWidthGrid));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}else {
					imageView = (ImageView) convertView;
				}
				
				final ListItem item = (ListItem) getItem(position);
				imageView.setImageBitmap(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(context, "VOCAB", "vocab_" + item.imageFileName).getAbsolutePath()));
				
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onGridItemClick(position);	
					}
				});

			} catch (Exception e) {e.printStackTrace();}

			return imageView;
		}

		@Override
		public String getTitle(int position) {
			if (viewFlowItems != null) {
				
				if("AR".equals(languageCode1) || "FA".equals(languageCode1) || "UR".equals(languageCode1) || "HE".equals(languageCode1)){
					StringBuilder builder = new StringBuilder(((ListItem)viewFlowItems.get(position)).nativeLable);
					 return builder.reverse().toString();
				}else{
					return ((ListItem)viewFlowItems.get(position)).nativeLable;
				}
			}
			return null;
		}
	}
	
	
	/**
	 * Holds one word: nativeLable is the learning-language text and targetLable the
	 * native-language text, as filled in doInBackground.
	 */
	public class ListItem{
		public String wordId;
		public String imageFileName;
		public String nativeLable;
		public String targetLable;
		public String targetTr;
		
		public ListItem(String wordId, String imageFileName, String nativeLable, String targetLable, String transliteration){
			this.wordId = wordId;
			this.imageFileName = imageFileName;
			this.nativeLable = nativeLable;
			this.targetLable = targetLable;
			this.targetTr = transliteration;
		}
	}
	
	
	/**
	 * Flips between the animator's two children with a 500 ms left-right flip between view1 and
	 * view2.
	 */
	public final void toggleView(){
		try{
			
			Animation.AnimationListener animatorListener = new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					try{
						
						// Clearing the animations after the flip ends means later
						// setDisplayedChild calls switch without animating until toggleView sets
						// them again.
						mainViewAnimator.setOutAnimation(null);
						mainViewAnimator.setInAnimation(null);
						
					} catch (Exception e) {e.printStackTrace();}
				}
			};
			
			Animation[] animations = AnimationFactory.flipAnimation(view1, view2, FlipDirection.LEFT_RIGHT, 500l, null);
			mainViewAnimator.setOutAnimation(animations[0]);
			mainViewAnimator.setInAnimation(animations[1]);
			animations[1].setAnimationListener(animatorListener);
				
			// Only children 0 and 1 exist for this toggle; any other index switches to 0.
			if (mainViewAnimator.getDisplayedChild() == 0) {
				mainViewAnimator.setDisplayedChild(1);
			}else{
				mainViewAnimator.setDisplayedChild(0);
			}
			
		}catch (Exception e) {e.printStackTrace();}
	}
	

	/**
	 * Font factor changes recompute the pixel sizes and rebind the slides; the grid shows no text
	 * and is left alone.
	 */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		
		try{
			if (Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)) {
				
				// Despite its name this holds the native font factor, multiplied by the base sizes
				// as in the constructor.
				float textSize4 = getActivity().getNativeLangFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * textSize4);
				sizeNative = textSize4 * textSize5;
				
				// Before the words finish loading adap is null; the exception is caught after the
				// sizes are already updated, so the first bind still uses them.
				adap.notifyDataSetChanged();
				
			} else if (Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key)) {
				
				float textSize4 = getActivity().getLearningLangFontSizeFactor();
				sizeLearning = textSize4 * textSize5;
				
				adap.notifyDataSetChanged();
			}
			
		}catch (Exception e) {e.printStackTrace();}
		
	}
	
}
