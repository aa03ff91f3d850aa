/*
 * Shows a list of numbers loaded from the local database, each row with its learning-language
 * text, native text and an optional middle line, and plays a downloaded or cached audio file per
 * number. The constructor builds the options menu and starts a background load that fills
 * wordlists and only then attaches the adapter. playfile fetches or plays a clip and, while
 * isAllPlaying is set, its completion callback schedules the next index after pauseDuratio
 * milliseconds. startStopPlayAll flips that flag to start or end the chain, and onDestroy clears
 * it so no pending step resumes playback.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.ImageUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.io.File;
import java.util.Vector;

/******************************************************************************************************
 * This is the view which displays the list of numbers. It gets the numbers from the local database.
 ******************************************************************************************************/
public class LearnNumberViewController  extends AbstractViewController
{
	/**
	 * Rows as String[] entries: element 0 is the numeric text parsed into the audio index, 1 the
	 * learning-language text, 2 the native text and 3 an optional middle line; it stays empty
	 * until the background load replaces it.
	 */
	public Vector wordlists = new Vector();
	public View rootView;
    public EfficientAdapter adap;
    public ListView listView;
   	public Bundle args ;
   	public TextView titleTextView;
   	public float textSize3;
   	public float textSize5;
   	public float textSizeButtonDefault;
   	/**
   	 * Row text sizes in pixels, computed as textSize5 times the matching language factor and
   	 * recomputed when those preferences change.
   	 */
   	public float sizeNative;
   	public float sizeLearning;
   	/**
   	 * Shared between playfile, its completion callback, startStopPlayAll and onDestroy; the
   	 * play-all chain only advances while this is true.
   	 */
   	public boolean isAllPlaying;
   	/**
   	 * Pause between clips in milliseconds.
   	 */
   	public long pauseDuratio;
   	public Drawable playAllDrawable;
   	public Drawable stopPlayingDrawable;

   	/*&*********************************************************************************************
	 * Constructor
	 ***********************************************************************************************/
   	
	public LearnNumberViewController(final AbstractTabRootManager tabBarMgr, final Bundle args) 
	{
		super(tabBarMgr, R.layout.rd_learn_numbers);
		try
		{
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();
			final float factor = getActivity().getOtherTextFontSizeFactor();
			sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
			sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
			// The preference holds seconds with a default of 1, so 1 becomes 1000 ms and 1.5
			// becomes 1500 ms.
			pauseDuratio = (long)(getSharedPreferences().getFloat("PAUSE_DURATION_KEY", 1) * 1000);
			this.args = args;
		    rootView = getView();
			listView = (ListView) rootView.findViewById(R.id.list_view);
		    titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
		    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);
		    
		    // Created before the data arrives but only attached to the list in onPostExecute, so
		    // the list shows no rows while loading.
		    adap = new EfficientAdapter(getActivity());
		    // Opens a full-screen transparent dialog that mimics a popup menu anchored under the
		    // menu button.
		    findViewById(R.id.button_menu).setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater l1 = (LayoutInflater) LayoutInflater.from(getActivity());
					View v1 = l1.inflate(R.layout.rd_number_option_menu, null);
					dialog.setContentView(v1);
					dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setCancelable(true);
					final View mainContainer = dialog.findViewById(R.id.main_container);
					final View visibleContainer = dialog.findViewById(R.id.visible_container);
					Button buttonRef = (Button)dialog.findViewById(R.id.button_ref);
					Button button = (Button)dialog.findViewById(R.id.button_play_all);
					// Dismisses the menu first, then toggles continuous playback.
					button.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
							startStopPlayAll();
						}
					});
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSizeButtonDefault);
					// The label and icon reflect the current state, so the same button reads stop
					// while the chain runs.
					button.setText(isAllPlaying ? getString(R.string.stop) : getString(R.string.play_all));
					
					// Icons are square and twice the default button text dimension; e.g. a 20 px
					// dimension gives 40x40 icons, decoded again on every menu open.
					final int iconWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_button_default) *  2;
					playAllDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_playall), iconWidth, iconWidth));
					stopPlayingDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_stop), iconWidth, iconWidth));
					button.setCompoundDrawablesWithIntrinsicBounds(isAllPlaying ? stopPlayingDrawable : playAllDrawable, null, null, null);
					// The reference button always shows the play-all icon regardless of playback
					// state.
					buttonRef.setCompoundDrawablesWithIntrinsicBounds(playAllDrawable, null , null, null);
					((LinearLayout.LayoutParams)visibleContainer.getLayoutParams()).topMargin = v.getTop() + v.getHeight();
					((LinearLayout.LayoutParams)visibleContainer.getLayoutParams()).leftMargin = v.getLeft();
					((LinearLayout.LayoutParams)dialog.findViewById(R.id.iv_arrow).getLayoutParams()).leftMargin = (v.getWidth() - getActivity().getResources().getDimensionPixelSize(R.dimen.popupmenu_arrow_size)) / 2;
					// Tapping anywhere on the full-screen container outside handled buttons closes
					// the menu.
					mainContainer.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});
		    
		    // Loads the rows off the UI thread; the spinner shows in onPreExecute and is dismissed
		    // after the adapter is attached.
		    new AsyncTask<String, Void, String>() 
		    {
		    	public DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

		    	@Override
		    	public void onPreExecute()
		    	{
					super.onPreExecute();
			    	spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());

					spinnerProgressDialog.show();

				}
				
				@Override
				public String doInBackground(String... param) 
				{
					try
					{
						// Queries number data for the selected user language and the learning
						// language; the transliteration preference defaults to true. On any
						// failure wordlists keeps its previous, initially empty, value and the
						// list shows no rows.
						wordlists = getActivity().getDatabaseAccessor().getNumberLessonData(args.getString(Constants.KEY_USERS_SELECTED_LANGUAGE_ID), getActivity().getDatabaseAccessor().getLanguageId(Utils.getLearingLanguageCode()), Utils.getUserNativeLanguageCode(), Utils.getLearingLanguageCode(), getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
					} catch (final Exception e) 
					{
						e.printStackTrace();
					}
					return null;
				}
				
		    	@Override
				public void onPostExecute(final String message)
				{
					try
					{
						// Runs on the UI thread, so the list reads wordlists only after the
						// background assignment has finished.
						listView.setAdapter(adap);
						spinnerProgressDialog.dismiss();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
		    }.execute(new String[0]);
		}
		catch (final Exception e) 
		{
			e.printStackTrace();
		}
	}

	/*&*********************************************************************************************
	 * Orientation Change: recreate the adapter so the rows are laid out again
	 ***********************************************************************************************/

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
	    try 
	    {
	        // A fresh adapter forces every row to be inflated and sized again; its selectedIndex
	        // starts at 0.
	        adap = new EfficientAdapter(getActivity());
	        listView.setAdapter(adap);
	    }
	    catch (Exception e) 
	    {
	     	e.printStackTrace();
		}
	}
	
    @Override
	public void onDestroy() 
	{
    	// Cleared before stopping so a pending delayed step or completion callback does not start
    	// the next clip.
    	isAllPlaying = false;
    	Utils.stopPlaying();
		super.onDestroy();
	}
    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key)
	{
		try
		{
			// Only three keys matter: the other-text factor resizes the title, and the two
			// language factors recompute row sizes and rebind visible rows through
			// notifyDataSetChanged.
			if(Constants.KEY_FONT_FACTOR_OTHETRS.equals(key))
			{
				final float factor = getActivity().getOtherTextFontSizeFactor();
			    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);
			}
			else if(Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key))
			{
				sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
				adap.notifyDataSetChanged();
			}
			else if(Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key))
			{
				sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
				adap.notifyDataSetChanged();
			}
		}
		catch (final Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/*&*********************************************************************************************
	 * This is an adapter which populates the list. Get View also populates the list from Views like 
	 * Button.
	 ***********************************************************************************************/
	
   public class EfficientAdapter extends BaseAdapter 
   {
      public LayoutInflater mInflater;
      public Context context;
 
      public EfficientAdapter(Context context)
      {
         mInflater = LayoutInflater.from(context);
         this.context = context;
         selectedIndex = 0;
      }
 
      /*&******************************************************************************************
       * What follows are the implementations of the BaseAdapters methods
       ********************************************************************************************/
      public int getCount() 
      {
         // Zero until the background load fills wordlists.
         return wordlists.size();
      }
 
      public Object getItem(int position) 
      {
         // Returns the learning-language text of the row, not the whole entry.
         return ((String[]) wordlists.get(position))[1];
      }
 
      public long getItemId(int position) 
      {
         return 0;
      }
 
     /**
      * Reset to 0 when play-all starts, stops or the chain finishes.
      */
     public int selectedIndex ;
     
      /* @param position The position of the item within the adapter's data set of the item whose view we want.
      * param convertView The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
      * param parent The parent that this view will eventually be attached to
      * return A View corresponding to the data at the specified position.
      */
      public View getView(int position, View convertView, ViewGroup parent) 
      {
     	try
     	{
            // A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row. 
	        ViewHolder holder;
	        // Inflates and caches child views only for new rows; recycled rows reuse the holder
	        // stored in the tag.
	        if (convertView == null)
	        {
	            convertView = mInflater.inflate(R.layout.rd_learn_numbers_content, null);
	            holder = new ViewHolder();
	            holder.buttonsLayout = (LinearLayout) convertView.findViewById(R.id.buttons_layout);
	            holder.playSoundButton = (Button) convertView.findViewById(R.id.play_sound_button);
	            holder.topWord = (TextView) convertView.findViewById(R.id.top_word_text);
	            holder.middleWord = (TextView) convertView.findViewById(R.id.middle_word_text);
	            holder.bottomWord = (TextView) convertView.findViewById(R.id.bottom_word_text);
	            convertView.setTag(holder);
	        }
	        else 
	        {
	            holder = (ViewHolder) convertView.getTag();
	        }  
	        holder.topWord.setText(((String[]) wordlists.get(position))[1]);
	        holder.topWord.setTypeface(Utils.getTypeface(context, Utils.getLearingLanguageCode()));
	        holder.topWord.setGravity(Utils.getGravity(context, Utils.getLearingLanguageCode()));
	        holder.bottomWord.setText(((String[]) wordlists.get(position))[2]);
	        holder.bottomWord.setTypeface(Utils.getTypeface(context, Utils.getUserNativeLanguageCode()));
	        holder.bottomWord.setGravity(Utils.getGravity(context, Utils.getUserNativeLanguageCode()));
	        // A new listener per bind keeps recycled rows pointing at their current number; a
	        // non-numeric element 0 throws here and the catch below leaves the rest of the row
	        // unset.
	        final PlayClickListener l = new PlayClickListener(((String[]) wordlists.get(position))[0]);
	        convertView.setOnClickListener(l);
	        holder.playSoundButton.setOnClickListener(l);
	        holder.topWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
	        // The middle line is two thirds of the learning size, e.g. 30 px gives 20 px.
	        holder.middleWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2 * sizeLearning / 3);
	        holder.bottomWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
	        // Empty or null hides the middle line entirely, so recycled rows don't keep text from
	        // an earlier row.
	        final String wordInOtherLang = ((String[]) wordlists.get(position))[3];
	        if (wordInOtherLang != null && wordInOtherLang.length() > 0)
	        {
	            holder.middleWord.setText(wordInOtherLang);
	            holder.middleWord.setVisibility(View.VISIBLE);
	        }
	        else 
	        {
	            holder.middleWord.setVisibility(View.GONE);
	        }
        }
	    catch (final Exception e) 
	    {
	    	e.printStackTrace();
	    }
         return convertView;
      }
      
      public class ViewHolder 
      {
          public LinearLayout buttonsLayout;
          public Button playSoundButton;
          public TextView topWord;
          public TextView middleWord;
          public TextView bottomWord;
      }
      
      public void setSelectedIndex(int index)
     {
    	 this.selectedIndex = index;
     }
   }
   
   /**
    * Stops any current clip, scrolls to the index, then plays the cached file or downloads it
    * first; errors appear as a toast with the exception message.
    */
   public final void playfile(final int index)
   {
	   try
	   {
	       Utils.stopPlaying();
	       listView.setSelection(index);
   		MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() 
	   	{
			
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				try
				{
					// Only in play-all mode does completion lead to another clip; otherwise rows
					// are just rebound.
					if(isAllPlaying)
					{
						// The chain continues while index is below 100, so the clip at index 100
						// ends it and resets the list to the top.
						if(index < 100)
						{
							
							if(isAllPlaying)
							{
								// The flag is checked again when the delay fires, so stopping
								// during the pause prevents the next clip.
								listView.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										if(isAllPlaying)
										{
											playfile(index + 1);
										}
									}
								}, pauseDuratio);
							}
							else
							{
					    		listView.setSelection(0);
								adap.notifyDataSetChanged();
							}
						}
						else
						{
							isAllPlaying = false;
							adap.setSelectedIndex(0);
				    		listView.setSelection(0);
							adap.notifyDataSetChanged();
						}
					}
					else
					{
						adap.notifyDataSetChanged();
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				}
			};
			// Each number maps to file id 20 times its index, e.g. index 3 uses id 60 for both the
			// local file and the download URL.
			final int id = 20 * index;
			final File file = FileUtils.getLocalFile(getActivity(), id);
			// A missing or zero-length file is treated as not cached.
			if(!file.exists() || file.length() <= 0)
		    {
		    	if (Utils.isDeviceOnline(getActivity())) 
	    		{
		    		DialogUtils.showToast(getActivity(), 
		    				String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_LONG);
		            String url = Constants.getLessonFileURL(id);
		            DownloadCompleteListener listener = new DownloadCompleteListener() {

						@Override
						public void exception(Exception e) {
							DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
							
						}

						@Override
						public void success() {
							// Plays with the same completion listener, so a downloaded clip still
							// continues the play-all chain.
							Utils.playFile(file, getActivity(), onCompletionListener);							
						}
					};
		            FileUtils.downloadFile(getActivity(), file, listener, url);

				} else 
				{
					// Offline with no cached file, nothing plays and the chain stops here because
					// no completion callback fires.
					DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
				}
		    }else {
		    	Utils.playFile(file, getActivity(), onCompletionListener);
		    }
		
	   }
	   catch(final Exception e)
	   {
		  DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
	   }
	}
   
   public class PlayClickListener implements View.OnClickListener
   {
       public int fIndex;

	   public PlayClickListener ( final String index)
	   {
		   // The index comes from element 0 of the row, not from the row position.
		   this.fIndex = Integer.parseInt(index);
	   }
	   
	   @Override
	   public void onClick(View arg0) 
	   {
		   playfile(fIndex);
	   }
   }
   
   /**
    * Stopping resets selection and scroll and halts audio; starting resets selection and plays
    * from index 0, after which completion callbacks drive the rest.
    */
   public final void startStopPlayAll()
   {
   	if(isAllPlaying)
   	{
   		isAllPlaying = false;
		adap.setSelectedIndex(0);
		listView.setSelection(0);
		adap.notifyDataSetChanged();
   	    // The flag is cleared before stopping so the halted clip cannot schedule another.
   	    Utils.stopPlaying();
   	}
   	else
   	{
   		isAllPlaying = true;
   		adap.setSelectedIndex(0);
   		adap.notifyDataSetChanged();
   		playfile(0);
   	}
   	
   }
}
