/*
 * Shows pictures full screen, one at a time, from a local folder or from URLs passed in the
 * launching intent, with previous/next, rotate, zoom, slideshow, info and set-as-wallpaper
 * actions. ProcessIntent fills all_pics, url_list and cur_pic_index, then RefreshCurPic starts
 * decode_runnable on a background thread. That thread writes the result_* fields and mBmp, then
 * posts PROC_FINISH; its handler shows the bitmap on the main thread and clears mPicProcessing.
 * The volatile flags mPicProcessing and mCancel are shared by both threads, so at most one decode
 * runs at a time and a running one can be abandoned. A one-second timer_runnable drives slide
 * changes and auto-hides the control bar and hint icons, and two inner dialogs edit play settings
 * and show picture details.
 */
package com.eltavan.HiPictureShow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HiPictureShow extends Activity implements View.OnClickListener, Animation.AnimationListener
{
    private static final String TAG	= "HiPictureShow";
    /**
     * Static handle to the running activity, set in onCreate and cleared in onDestroy.
     */
    public static HiPictureShow sPictureShow = null;
    final boolean DEBUG = true;
    
    Button BtnPrePage;
    Button BtnNextPage;
    Button BtnPlay;
    TextView mScaleText;
    RelativeLayout mControlBar;
    ImageView image_view;
    ImageView icon_active, icon_tap;
    ImageView icon_left, icon_right;

    /**
     * Total number of attempts to open and download a URL; trycount is decremented before the
     * check, so a fifth failure is rethrown.
     */
    final int TRY_NUM = 5;

    /**
     * result_* values are written by the decode thread and copied into cur_* on the main thread in
     * PROC_FINISH; RotatePicture and InfoDialog read only the cur_* copies.
     */
    int result_pic_width;
    int result_pic_height;
    int result_pic_size;
    int cur_pic_width;
    int cur_pic_height;
    int cur_pic_size;
    /**
     * Kept equal to 1.3 raised to mPic_cur_scale_level, times need_correct_scale when that is not
     * 1.
     */
    float Pic_CurrentScale = 1.0f;
    float need_correct_scale = 1.0f;
    float Picture_CurrentAngle = 0;
    /**
     * Held in the range -2..5 by RotatePicture; 0 means no zoom.
     */
    int mPic_cur_scale_level = 0;
    /**
     * File names of the pictures; in URL mode url_list is read at the same index, so both lists
     * must line up.
     */
    ArrayList<String> all_pics = new ArrayList<String>();
    ArrayList<String> url_list = new ArrayList<String>();
    int cur_pic_index = 0;
    String cur_pic_dir_path;
    String cur_pic_filename;

    /**
     * Durations are counted in timer ticks, and each tick is about one second because
     * timer_runnable reposts itself every 1000 ms.
     */
    int picture_play_duration = 5;
    int bar_auto_hide_duration = 5;
    int icon_auto_hide_duration = 1;
    int pic_play_count = 0;
    int bar_hide_count = 0;
    int icon_hide_count = 0;

    /**
     * Speed and mode values are cycled as 0..2 by SelectPageDialog, so their order matters;
     * updatePlayAction maps each speed to a slide duration.
     */
    final int PlaySpeed_normal = 0;
    final int PlaySpeed_fast = 1;
    final int PlaySpeed_slow = 2;
    final int PlayMode_random = 0;
    final int PlayMode_sequence = 1;
    final int PlayMode_reverse = 2;
    int play_speed = PlaySpeed_normal;
    int play_mode = PlayMode_sequence;
    boolean play_with_music = true;
    boolean mPlaying = false;
    /**
     * Written by RefreshCurPic before the decode thread starts, and read only by that thread.
     */
    String mNext_Pic_Path;
    /**
     * True while a rotate/zoom animation or a wallpaper change is in progress; the timer skips
     * slide changes while it is set.
     */
    private boolean mIsAnimationRunning = false;
    private boolean mHttpMode = false;
    
    /**
     * Written by the decode thread, shown by the PROC_FINISH handler, and handed to
     * SetWallpaperThread by the CAPS_LOCK key.
     */
    Bitmap mBmp = null;
    BitmapFactory.Options mOptions = null;
    /**
     * Both flags are volatile because the main thread and the decode thread read and write them.
     */
    private volatile boolean mPicProcessing = false;
	private volatile boolean mCancel = false;

    public VgrCtrl vgr_ctrl = new VgrCtrl();
    
    private final static int DIALOG_CLOSE_MESSAGE = 1;
    final static int FINISH = 1;
    final static int PROC_FINISH = 101;
    final static int SHOW_PROGRESS = 0;

    /**
     * Registered in onStart and unregistered in DoRelease.
     */
    static ConnectionChangeReceiver conn_receiver = null;
    
    /**
     * Dismissing and nulling the field makes a second call do nothing, so the wallpaper and decode
     * paths can both call this.
     */
    private synchronized void closeProgressDialog(){
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * Shows an indeterminate dialog that the user cannot cancel; PROC_FINISH closes it through
     * closeProgressDialog.
     */
    private void ShowWaitDialog(){
        CharSequence c = getText(R.string.please_wait);
        mProgressDialog = ProgressDialog.show(HiPictureShow.this, "", c, true, false);
    }
    
    /**
     * Created while the activity is constructed on the main thread, so PROC_FINISH runs there and
     * may touch views even though it is sent from the decode thread.
     */
    private final Handler mProcHandler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
        	switch(msg.what){
	    	 	// Runs on the main thread after decode_runnable finishes. Zoom and rotation are reset
	    	 	// first, so the new picture does not inherit the old transform.
	    	 	case PROC_FINISH:
		    		ResetPicRotate();

	    	 		// A null mBmp clears the image view, so a failed load leaves a blank screen
	    	 		// and not the previous picture.
	    	 		image_view.setImageBitmap(mBmp);
	    	 		if (mBmp == null)
	    	 		{
	    	 			// mCancel can still be set here when a cancel arrived after the decode
	    	 			// finished; the toast is skipped in that case.
	    	 			if (!mCancel)
	    	 				Toast.makeText(HiPictureShow.this, R.string.cant_open_file, Toast.LENGTH_SHORT).show();
	    	 		}

		        	cur_pic_width = result_pic_width;
		        	cur_pic_height = result_pic_height;
		            cur_pic_size = result_pic_size;

	            mControlBar.invalidate();
	            // Cleared after the bitmap is applied. RefreshCurPic and the page methods refuse
	            // to start another decode until this happens. A cancel that came too late for
	            // the decode to see is dropped with it, so the next decode is not cancelled.
	            mCancel = false;
	            mPicProcessing = false;
	            closeProgressDialog();
			    break;
	    	 }
         }
    };
    private ProgressDialog mProgressDialog =null;
    /**
     * Drives the wallpaper progress dialog: SHOW_PROGRESS comes from the CAPS_LOCK key, and FINISH
     * comes from SetWallpaperThread once setting the wallpaper has either succeeded or failed.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_PROGRESS:
            {
            	CharSequence c = getText(R.string.wallpaper);
                mProgressDialog = ProgressDialog.show(HiPictureShow.this, "", c, true, false);
                break;
            }
            case FINISH:
                closeProgressDialog();
                mIsAnimationRunning = false;
                break;
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch (id) {
        case DIALOG_CLOSE_MESSAGE:
        	// The only button finishes the activity, so having no active network at startup ends
        	// the viewer once the dialog is confirmed.
        	dialog = new AlertDialog.Builder(HiPictureShow.this)
        	.setTitle(R.string.network_not_ready)
        	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
        		public void onClick(DialogInterface dialog, int whichButton) {
        			finish();
        		}
        	})
        	.create();
        	break;
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Bitmaps decode to 32-bit colour (ARGB_8888), the platform's default config.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        sPictureShow = this;
        
        // Taps on the picture reach onClick's default case, whose only effect is ShowControlBar.
        findViewById(R.id.view_main_view).setOnClickListener(this);
        BtnPrePage = (Button)findViewById(R.id.view_pre_button);
        BtnPrePage.setOnClickListener(this);
        BtnNextPage = (Button)findViewById(R.id.view_next_button);
        BtnNextPage.setOnClickListener(this);
        findViewById(R.id.view_cclockwise_button).setOnClickListener(this);
        findViewById(R.id.view_clockwise_button).setOnClickListener(this);
        findViewById(R.id.view_zoomin_button).setOnClickListener(this);
        findViewById(R.id.view_zoomout_button).setOnClickListener(this);
        findViewById(R.id.view_setting_button).setOnClickListener(this);
        findViewById(R.id.view_info_button).setOnClickListener(this);
        BtnPlay = (Button)findViewById(R.id.view_play_button);
        BtnPlay.setOnClickListener(this);

        findViewById(R.id.view_stop_button).setOnClickListener(this);

        mScaleText = (TextView)findViewById(R.id.text_ind1);
        mControlBar = (RelativeLayout)findViewById(R.id.RelativeLayout01);
        image_view = (ImageView)findViewById(R.id.view_main_view);
        
        icon_active = (ImageView)findViewById(R.id.icon_active);
        icon_tap = (ImageView)findViewById(R.id.icon_tap);
        icon_left = (ImageView)findViewById(R.id.icon_left);
        icon_right = (ImageView)findViewById(R.id.icon_right);
        
        // Checked once at startup in both modes; no active network at all shows the closing
        // dialog.
        ConnectivityManager connectivityManager = (ConnectivityManager) 
          getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            showDialog(DIALOG_CLOSE_MESSAGE);
        }
        Intent intent = getIntent();
    	ProcessIntent(intent);
        
    	// Starts the one-second timer; timer_runnable reposts itself, and onDestroy removes it.
    	timer_handler.postDelayed(timer_runnable, 1000);
    }
    
    /**
     * Percent-encodes each character at or above 128 as UTF-8 and copies every other character
     * unchanged, including spaces and '%'; for example "a/é.jpg" becomes "a/%C3%A9.jpg". If the
     * encoding is rejected, the part built so far is returned.
     */
    String ProcessURL(String input)
    {
	  		String ret = "";
		  	// One-character buffer, reused so that each character is encoded on its own.
		  	char ch[]=new char[1];
		  	try{
		  		// percent-encode every non-ASCII character, keep the rest as is
		  		for(int i=0;i<input.length();i++)
		  		{
		  			ch[0] = input.charAt(i);
		  			if(ch[0] >= 128)
		  				ret += URLEncoder.encode(new String(ch), "utf8");
		  			else
		  				ret += ch[0];
		  		}
		  	}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
		  	}
	  		return ret;
    }
    
    /**
     * Reads the picture list, the mode and the start position from the intent extras, then loads
     * the picture at that position. Any exception is only logged, which leaves the previous list
     * in place.
     */
    void ProcessIntent(Intent intent)
    {
        try
        {
        	// Read through a local copy because the decode thread sets mOptions to null when it
        	// ends, possibly between the null check and the call.
        	BitmapFactory.Options options = mOptions;
        	if (options != null)
            	options.requestCancelDecode();

          	Bundle bundle = intent.getExtras();
          	// Only the value "url_way", in any letter case, switches to URL mode. A missing bundle
          	// or key leaves folder mode.
          	mHttpMode = false;
          	try {
          		String external_way = bundle.getString("external_way");
	            if (external_way != null)
	            {
		            if (external_way.equalsIgnoreCase("url_way")){
		                mHttpMode = true;
		            }
	            }
          	}catch (Exception ex) {
          	}
          	try {
          		// Replaces the whole list with the one in the extras; the fallback below appends
          		// to whatever all_pics holds at the time of the exception.
          		all_pics = bundle.getStringArrayList("play_list");
          	
	        	if (mHttpMode)
	        	{
	        		ArrayList<String> temp_list = bundle.getStringArrayList("url_list");
	        		cur_pic_dir_path = "";
	        		// Cleared first so a new intent does not append to the URLs of the previous
	        		// one.
	        		url_list.clear();
	        		for (String url : temp_list)
	        			url_list.add(ProcessURL(url));
	        	}else{
	        		cur_pic_dir_path = bundle.getString("directory");
	        	}
	        	// Bundle.getInt returns 0 when play_pos is absent, so the show then starts at the
	        	// first picture.
	        	cur_pic_index = bundle.getInt("play_pos");
 
          	} catch (Exception ex) {
          		// no usable extras: fall back to a built-in list of test pictures
          		cur_pic_index = 0;
          		all_pics.add("ABCD3898924390r523-52935-993dsfjkds.jpg");
          		all_pics.add("32_229_\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd.jpg");
          		url_list.add("http://gb.cri.cn/mmsource/images/2005/08/02/pa050802101.jpg");
          		url_list.add(ProcessURL("http://10.68.10.84/\ufffd\ufffd\ufffd_\ufffd\ufffd\ufffd_~2.jpg"));
              	// Forces URL mode so the built-in url_list entries are read at the same indices as
              	// all_pics.
              	mHttpMode = true;
          	}
            // Makes sure the folder path ends in '/' so RefreshCurPic can join it to a file name,
            // for example "/sdcard/pics" becomes "/sdcard/pics/". An empty path makes charAt(-1)
            // throw, and the outer catch then skips loading.
            if (!mHttpMode)
            {
	            int len = cur_pic_dir_path.length();
	            if (cur_pic_dir_path.charAt(len-1) != '/')
	            {
	            		cur_pic_dir_path += "/";
	    	    }
	    	    Log.v(TAG,"cur_dir_path="+cur_pic_dir_path);
            }    	    
    	    Log.v(TAG,"cur_pic_index="+cur_pic_index);

            // Passing true means no wait dialog is shown for the first picture.
            RefreshCurPic(true);
        } catch (Exception ex) {
                ex.printStackTrace();
        }    	
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "onConfigurationChanged"+newConfig);
    }
    /**
     * Shows the pause image while a slideshow plays and the play image otherwise; focus goes back
     * to the play button each time.
     */
    void UpdateButtonStatus(){
        
        if (mPlaying) {
            BtnPlay.setBackgroundResource(R.drawable.button_pause); 
        }else{
            BtnPlay.setBackgroundResource(R.drawable.button_play);
        }
        BtnPlay.requestFocus();
    }

    public void onClick(View v)  
    {
        // Every button press first shows the control bar and restarts its auto-hide countdown.
        ShowControlBar();
    	switch (v.getId())  {
            case R.id.view_play_button: 
            {
            	// Toggles the slideshow; timer_runnable counts ticks only while mPlaying is true.
            	mPlaying = !mPlaying;
		    	UpdateButtonStatus();
                break;
            }
            case R.id.view_pre_button: 
            {
                PreviousPicture(true);
                break;
            }    		
            case R.id.view_next_button: 
            {
                NextPicture(true);
                break;
            }
            case R.id.view_clockwise_button: 
            {
            	// RotatePicture(angle, step) handles rotation with a zero step and zoom with a
            	// zero angle.
            	RotatePicture(90.0f, 0);
                break;
            }
            case R.id.view_cclockwise_button: 
            {
            	RotatePicture(-90.0f, 0);
                break;
            }
            case R.id.view_zoomin_button: 
            {
            	RotatePicture(0, 1);
                break;
            }
            case R.id.view_zoomout_button: 
            {
            	RotatePicture(0, -1);
                break;
            }
            case R.id.view_setting_button: 
            {
                SelectPageDialog dialog = new HiPictureShow.SelectPageDialog(HiPictureShow.this);
                dialog.setDisplay();
                break;
            }   
            case R.id.view_info_button: 
            {
                InfoDialog dialog = new HiPictureShow.InfoDialog(HiPictureShow.this);
                dialog.setDisplay();
                break;
            }    
            case R.id.view_stop_button: 
            {
            	// Kills this app's own process straight after finish.
            	finish();
            	android.os.Process.killProcess(android.os.Process.myPid());  
                break;
            }    
            default:
            {
                break;
            }
    	}
    	
    }
    
    /**
     * Starts loading the picture at cur_pic_index unless the list is empty or a decode is already
     * running, in which case the request is dropped. When bAuto is false, a wait dialog is shown
     * until PROC_FINISH closes it.
     */
    void RefreshCurPic(boolean bAuto){
        if (all_pics.size() <= 0)
        	return;
        
       	if (mPicProcessing)
       	{
            return;
       	}
    	
    	// cur_pic_index must already be in range; every caller wraps it before calling.
    	cur_pic_filename = all_pics.get(cur_pic_index);
    	if (mHttpMode)
    		mNext_Pic_Path = url_list.get(cur_pic_index);
    	else
    		mNext_Pic_Path = cur_pic_dir_path + cur_pic_filename;
    	
    	// Set before the thread starts, so a second call that arrives before the decode finishes
    	// is rejected.
    	mPicProcessing = true;
       	if (bAuto == false)
       		ShowWaitDialog();
        Thread thread = new Thread(decode_runnable);
        // Thread.MIN_PRIORITY is 1, so the decode runs at priority 4, one below normal, which
        // keeps the UI thread ahead of it.
        thread.setPriority(Thread.MIN_PRIORITY+3);
        thread.start();

    }
    /**
     * Builds one 600 ms animation that rotates by Angle and zooms by one step of 1.3. For an
     * 800x600 picture turned to 90 degrees, need_correct_scale is 600/800 = 0.75, so level 0 gives
     * scale 0.75 and level 1 gives 1.3 * 0.75 = 0.975. Any press also cancels an in-flight decode
     * and stops the slideshow.
     */
    void RotatePicture(float Angle, int in_out)
    {
    	AnimationSet ani_set = new AnimationSet(true);
    	
    	float   fromAngle = Picture_CurrentAngle;
    	float   toAngle   = Picture_CurrentAngle+Angle;
 		// Setting mCancel makes the decode thread drop its result, so a picture loading in the
 		// background cannot replace the one being transformed.
 		if (mPicProcessing)
 		{
	    		mCancel = true;
	    		BitmapFactory.Options options = mOptions;
	    		if (options != null)
	    			options.requestCancelDecode();
    	}
    	
    	mPlaying = false;
    	UpdateButtonStatus();

    	// Kept strictly between -360 and 360: 270 + 90 = 360 becomes 0, and -270 - 90 = -360
    	// becomes 0.
    	Picture_CurrentAngle += Angle;

    	if (Picture_CurrentAngle >= 360)
    	{
    		Picture_CurrentAngle -= 360;
    	}else if (Picture_CurrentAngle <= -360){
    		Picture_CurrentAngle += 360;
    	}
    	
        // The animation runs to the angle before it was wrapped, for example 270 to 360, and the
        // next one starts from 0, which looks the same on screen.
        RotateAnimation rotateAnim = new RotateAnimation(fromAngle,
                toAngle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(600);
		ani_set.addAnimation(rotateAnim);

    	// A zoom-only call (Angle 0) keeps the aspect correction from the last rotation.
    	if (Angle != 0)
    	{
			// a picture turned sideways is scaled by its aspect ratio
			float aspect_ratio = ((float)cur_pic_height)/cur_pic_width;
			if (Picture_CurrentAngle%180 != 0)
				need_correct_scale = aspect_ratio;
			else
				need_correct_scale = 1f;
    	}
        // The scale animation starts from the current scale, so each zoom step continues from
        // where the last one ended.
        float prev_scale_val = Pic_CurrentScale;
		int new_scale_level = mPic_cur_scale_level + in_out;
		// A step that would leave -2..5 is ignored, which limits the zoom to between 1.3^-2 ≈ 0.59
		// and 1.3^5 ≈ 3.71.
		if (new_scale_level <= 5 && new_scale_level >= -2)
		{
			mPic_cur_scale_level += in_out;
		}

    	Pic_CurrentScale = (float)Math.pow(1.3f, mPic_cur_scale_level);
        if (mPic_cur_scale_level!=0){
             // The label shows the zoom without the aspect correction, for example level 2 gives
             // 1.69, shown as "1.7".
             mScaleText.setText(String.format("%.1f", Pic_CurrentScale)+getText(R.string.multiple));
             mScaleText.setVisibility(View.VISIBLE);
        }else{
        	 mScaleText.setVisibility(View.GONE);
        }
		if (need_correct_scale != 1){
			Pic_CurrentScale*=need_correct_scale;
		}
        ScaleAnimation scaleAnim = new ScaleAnimation(prev_scale_val, Pic_CurrentScale, prev_scale_val, Pic_CurrentScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(600);
		ani_set.addAnimation(scaleAnim);
		
		// Fill before and after keep the final transform applied once the animation ends;
		// ResetPicRotate's clearAnimation removes it.
		ani_set.setFillBefore(true);
		ani_set.setFillAfter(true);
		ani_set.setAnimationListener(this);
		image_view.startAnimation(ani_set);
    }

    /**
     * Drops the transform left by RotatePicture and resets every zoom and angle field, so the next
     * RotatePicture starts from an untransformed picture.
     */
    void ResetPicRotate(){
	    image_view.clearAnimation();
	    Picture_CurrentAngle = 0;
	    Pic_CurrentScale = 1;
	    mPic_cur_scale_level = 0;
	    need_correct_scale = 1;
        mScaleText.setVisibility(View.GONE);
    }
    
    /**
     * Sets the slide duration in timer ticks: normal 5, fast 2, slow 10. Other speed values leave
     * it unchanged.
     */
    void updatePlayAction(){
    	switch (play_speed)
    	{
    	case PlaySpeed_normal:
    		picture_play_duration = 5;
    		break;
    	case PlaySpeed_fast:
    		picture_play_duration = 2;
    		break;
    	case PlaySpeed_slow:
    		picture_play_duration = 10;
    		break;
    	}
    }
    
    /**
     * Shows one hint icon: 0 is left, 1 is right, 2 is tap; any other value hides all three.
     * timer_runnable hides them again.
     */
    void UpdateIconSTS(int index){
		icon_left.setVisibility(View.GONE);
    	icon_right.setVisibility(View.GONE);
    	icon_tap.setVisibility(View.GONE);
    	switch (index){
    	case 0: icon_left.setVisibility(View.VISIBLE); break;
    	case 1: icon_right.setVisibility(View.VISIBLE); break;
    	case 2: icon_tap.setVisibility(View.VISIBLE); break;
    	}
    	
    }
    
    /**
     * Keyboard and gamepad keys map to the same actions as the buttons. Keys not handled here go
     * to the default Activity handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	ShowControlBar();
    	// BUTTON_Y and BUTTON_Z clear bWait and then fall through, so they page without a wait
    	// dialog, while the CTRL keys show one when a decode is busy.
    	boolean bWait = true;
        switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK: 
	    {
	    	// Releases the receiver and vgr_ctrl before finishing and killing the process.
	    	DoRelease();
	    	finish();
	    	android.os.Process.killProcess(android.os.Process.myPid());  
	    	break;
	    }
        case KeyEvent.KEYCODE_R:
        {
        	UpdatePicture();  
        	break;
        }
        case KeyEvent.KEYCODE_BUTTON_L1:
            UpdateIconSTS(2);
    		icon_hide_count = 0;
    		// falls through
	    case  KeyEvent.KEYCODE_SPACE:
	    case  KeyEvent.KEYCODE_SEMICOLON:
        {
        	mPlaying = !mPlaying;
	    	UpdateButtonStatus();
	    	break;
        }
        case KeyEvent.KEYCODE_BUTTON_Y:
            UpdateIconSTS(0);
    		icon_hide_count = 0;
    		bWait = false;
    		// falls through
        case KeyEvent.KEYCODE_CTRL_LEFT:
        {
	    	PreviousPicture(bWait);
            BtnPrePage.requestFocus();
	        // Returning true keeps the key from reaching the default handler.
	        return true;
        }
        case KeyEvent.KEYCODE_BUTTON_Z:
            UpdateIconSTS(1);
    		icon_hide_count = 0;
    		bWait = false;
    		// falls through
        case KeyEvent.KEYCODE_CTRL_RIGHT:
        {
	    	NextPicture(bWait);
            BtnNextPage.requestFocus();
	        return true;
        }
        case KeyEvent.KEYCODE_BUTTON_THUMBL:
	    	icon_active.setVisibility(View.VISIBLE);
	        break;
	    case KeyEvent.KEYCODE_BUTTON_THUMBR:
	    	icon_active.setVisibility(View.GONE);
	        break;
	    // Sets the shown bitmap as wallpaper on a worker thread. Setting mIsAnimationRunning
	    // pauses slide changes until the FINISH message clears it.
	    case  KeyEvent.KEYCODE_CAPS_LOCK:
	    {
	    	getFileStreamPath("temp-wallpaper").getParentFile().mkdirs();
	    	mIsAnimationRunning = true;
		    mHandler.sendEmptyMessage(SHOW_PROGRESS);
	    	new SetWallpaperThread(mBmp, mHandler, this).start();
	    	return true;
	    }
	    case KeyEvent.KEYCODE_SCROLL_LOCK:
        {
            SelectPageDialog dialog = new HiPictureShow.SelectPageDialog(HiPictureShow.this);
            dialog.setDisplay();
            return true;
        }
        default:
            break;
        }
         
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Stops the slideshow and steps back one picture, wrapping from index 0 to the last one.
     * Returns false without moving if a decode is running, optionally showing the wait dialog
     * first.
     */
    public boolean PreviousPicture(boolean show_wait)
    {
    	if (mPlaying)
    	{
	    	mPlaying = false;
	    	UpdateButtonStatus();
    	}
		if (mPicProcessing)
       	{
    		if (show_wait){
    			ShowWaitDialog();
    		}
           	return false;
       	}
    	
	cur_pic_index--;
    if (cur_pic_index < 0)
    	cur_pic_index = all_pics.size()-1;
  	if (show_wait)
  		RefreshCurPic(false);
  	else
  		RefreshCurPic(true);
	return true;
    }
    
    /**
     * Same as PreviousPicture but steps forward, wrapping from the last index back to 0.
     */
    public boolean NextPicture(boolean show_wait)
    {
    	if (mPlaying)
    	{
	    	mPlaying = false;
	    	UpdateButtonStatus();
    	}
		if (mPicProcessing)
       	{
    		if (show_wait){
    			ShowWaitDialog();
    		}
           	return false;
       	}
    	
  	cur_pic_index++;
    if (cur_pic_index >= all_pics.size())
    	cur_pic_index = 0;
  	if (show_wait)  	
  		RefreshCurPic(false);
  	else
  		RefreshCurPic(true);
	return true;
    }    
 
    /**
     * Reloads the current picture with the wait dialog, first resetting an out-of-range index to
     * 0.
     */
    public boolean UpdatePicture()
    {
    	if (mPlaying)
    	{
	    	mPlaying = false;
	    	UpdateButtonStatus();
    	}
		if (mPicProcessing)
       	{
			ShowWaitDialog();
           	return false;
       	}
    	
    	if (cur_pic_index >= all_pics.size())
    		cur_pic_index = 0;
         RefreshCurPic(false);
         
	    return true;
    }
    
    /**
     * Picks the next slide for the timer by play_mode. Random mode takes floor(Math.random() *
     * size), which is always below size; for example 0.99 * 4 gives index 3. RefreshCurPic drops
     * the request if a decode is running.
     */
    public boolean ChangePicture()
    {
         switch (play_mode)
         {
         case PlayMode_random:
        	 cur_pic_index = (int)(Math.random()*all_pics.size());
        	 break;
         case PlayMode_sequence:
            cur_pic_index++;
            if (cur_pic_index >= all_pics.size())
            	cur_pic_index = 0;
        	 break;
         case PlayMode_reverse:
            cur_pic_index--;
            if (cur_pic_index < 0)
            	cur_pic_index = all_pics.size()-1;
            break;
         }
         RefreshCurPic(true);
          
	    return true;
    }

    /**
     * Created on the main thread, so timer_runnable runs there and may change views.
     */
    private Handler timer_handler = new Handler();
    /**
     * Runs once per tick. pic_play_count advances only while playing; when it reaches
     * picture_play_duration it is reset, and the slide changes only if no animation is running. A
     * tick during an animation therefore waits a full period before the next change.
     */
    private Runnable timer_runnable = new  Runnable(){
        public void run() 
        {
        	if (mPlaying)
        		pic_play_count++;
        	
        	if (pic_play_count >= picture_play_duration)
    		{
        		if (!mIsAnimationRunning)
        			ChangePicture();
        		pic_play_count = 0;
    		}

    		// After ShowControlBar resets the count to 0, five ticks raise it to 5. The next tick
    		// hides the bar and raises the count to 6, after which neither branch runs, so the bar
    		// is hidden once per reset.
    		if (bar_hide_count == bar_auto_hide_duration)
    		{
    			HideControlBar();
    		}
    		if (bar_hide_count <= bar_auto_hide_duration)
    		{
    			bar_hide_count++;
    		}
    		
    		// With a duration of 1, the icons hide on the second tick after a key press reset the
    		// count.
    		if (icon_hide_count == icon_auto_hide_duration)
    		{
                icon_tap.setVisibility(View.GONE);
                icon_left.setVisibility(View.GONE);
                icon_right.setVisibility(View.GONE);
    		}
    		if (icon_hide_count <= icon_auto_hide_duration)
    		{
    			icon_hide_count++;
    		}
            timer_handler.postDelayed(this, 1000);  
        }  
    };     
  	/**
  	 * Settings dialog with rows for speed, mode and music. Up/down moves the arrow between rows
  	 * and left/right cycles the value in the selected row. It edits the activity's fields
  	 * directly, so changes take effect at once.
  	 */
  	class SelectPageDialog extends Dialog implements android.view.View.OnClickListener
  	{
		private Button close_button;
		private Window window = null;
		private ImageView R1A,R1B; 
		private ImageView R2A,R2B; 
		private ImageView R3A,R3B;
        private TextView R1, R2, R3; 
        /**
         * Selected row; the up/down keys keep it within 0..1.
         */
        private int current_row = 0;
    	public SelectPageDialog(Context context) 
    	{  	
    		super(context);  	
    	} 
        /**
         * requestWindowFeature must come before setContentView. The row views are looked up after
         * show(), and update_disp then fills them.
         */
        public void setDisplay(){
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.settingdialog);
			close_button = (Button) findViewById(R.id.clo);
			close_button.setOnClickListener(this);
			setProperty();
			setTitle("Select Dialog");
			show();
			
			R1A  = (ImageView) findViewById(R.id.ImageView_R1A);
			R1B  = (ImageView) findViewById(R.id.ImageView_R1B);
			R2A  = (ImageView) findViewById(R.id.ImageView_R2A);
			R2B  = (ImageView) findViewById(R.id.ImageView_R2B);
			R3A  = (ImageView) findViewById(R.id.ImageView_R3A);
			R3B  = (ImageView) findViewById(R.id.ImageView_R3B);

			R1   = (TextView) findViewById(R.id.TextView_R1);
			R2   = (TextView) findViewById(R.id.TextView_R2);
			R3   = (TextView) findViewById(R.id.TextView_R3);
						
			update_disp();
			update_arrow();
        }
		
		/**
		 * Anchors the dialog to the bottom of the screen, 180 pixels above it.
		 */
		public void setProperty()
		{
			window = getWindow(); 	
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0; 
			wl.y = 180; 
			wl.gravity = Gravity.BOTTOM; 
			window.setAttributes(wl); 
		}
		
		public void onClick(View v) {
			dismiss();
		} 

		/**
		 * Also calls updatePlayAction, so a speed change updates picture_play_duration straight
		 * away.
		 */
		void update_disp(){
          switch (play_speed){
          case PlaySpeed_normal: R1.setText(R.string.normal); break;
          case PlaySpeed_fast: R1.setText(R.string.fast); break;
          case PlaySpeed_slow: R1.setText(R.string.slow); break;
          }
          switch (play_mode){
          case PlayMode_random: R2.setText(R.string.random); break;
          case PlayMode_sequence: R2.setText(R.string.sequence); break;
          case PlayMode_reverse: R2.setText(R.string.reverse); break;
          }
          if (play_with_music)
        	  R3.setText(R.string.on);
          else
        	  R3.setText(R.string.off);
          updatePlayAction();

		}
		/**
		 * Shows the arrow pair of the selected row only; any other row value hides every arrow.
		 */
		void update_arrow(){
			switch (current_row){
			case 0:
				R1A.setVisibility(View.VISIBLE);
				R1B.setVisibility(View.VISIBLE);
				R2A.setVisibility(View.INVISIBLE);
				R2B.setVisibility(View.INVISIBLE);
				R3A.setVisibility(View.INVISIBLE);
				R3B.setVisibility(View.INVISIBLE);
			break;
			case 1:
				R1A.setVisibility(View.INVISIBLE);
				R1B.setVisibility(View.INVISIBLE);
				R2A.setVisibility(View.VISIBLE);
				R2B.setVisibility(View.VISIBLE);
				R3A.setVisibility(View.INVISIBLE);
				R3B.setVisibility(View.INVISIBLE);
			break;
			case 2: 
				R1A.setVisibility(View.INVISIBLE);
				R1B.setVisibility(View.INVISIBLE);
				R2A.setVisibility(View.INVISIBLE);
				R2B.setVisibility(View.INVISIBLE);
				R3A.setVisibility(View.VISIBLE);
				R3B.setVisibility(View.VISIBLE);
			break;
			default:
				R1A.setVisibility(View.INVISIBLE);
				R1B.setVisibility(View.INVISIBLE);
				R2A.setVisibility(View.INVISIBLE);
				R2B.setVisibility(View.INVISIBLE);
				R3A.setVisibility(View.INVISIBLE);
				R3B.setVisibility(View.INVISIBLE);
			break;
			}
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	        switch (keyCode) {
	        case KeyEvent.KEYCODE_DPAD_UP:
	        {
	        	if (current_row>0)
	        	{
		        	current_row--;
		        	update_arrow();
	        	}
		        return true;
	        } 
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        {
	        	if (current_row<1)
	        	{
		        	current_row++;
		        	update_arrow();
	        	}
		        return true;
	        }
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        {
				switch (current_row)
				{
				case 0:
					// Left cycles speed normal, slow, fast and mode random, reverse, sequence;
					// right cycles the other way.
					play_speed--;
					if (play_speed < 0)
						play_speed = PlaySpeed_slow;
			        break;
				case 1:
					play_mode--;
					if (play_mode < 0)
						play_mode = PlayMode_reverse;
					break;
				case 2: 
					play_with_music = !play_with_music;
					break;
				}
				update_disp();
		        return true;
	        }
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        {
				switch (current_row)
				{
				case 0:
					play_speed++;
					if (play_speed > PlaySpeed_slow)
						play_speed = PlaySpeed_normal;
	                break;
				case 1:
					play_mode++;
					if (play_mode > PlayMode_reverse)
						play_mode = PlayMode_random;
					break;
				case 2: 
					play_with_music = !play_with_music;
					break;
				}
				update_disp();
	           	return true;
	        }
	        default:
	            break;
	        }
	         
	        return super.onKeyDown(keyCode, event);
	    }
	}
	/**
	 * Shows the current file name, its pixel size and its byte size in KB of 1000 bytes; for
	 * example 153600 bytes becomes "154KB". The values are read when setDisplay runs.
	 */
	class InfoDialog extends Dialog implements android.view.View.OnClickListener
	{
		private Button close_button;
		private Window window = null;
		
  		public InfoDialog(Context context)
  		{  	
            super(context);  	
  		} 
        public void setDisplay()
        {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.info_dialog);
			close_button = (Button) findViewById(R.id.InfoClo);
			close_button.setOnClickListener(this);
			close_button.requestFocus();
			setProperty();
			setTitle("Select Dialog");
				
			TextView r1 = (TextView) findViewById(R.id.InfoTextView_R1);
			r1.setText(cur_pic_filename);
				   
			TextView r2 = (TextView) findViewById(R.id.InfoTextView_R2);
			r2.setText(String.valueOf(cur_pic_width)+"X"+String.valueOf(cur_pic_height));
			
			TextView r3 = (TextView) findViewById(R.id.InfoTextView_R3);
			String size = String.format("%.0f", cur_pic_size/1000.0f)+"KB";
			r3.setText(size);
				
			show();
		}
				
		public void setProperty()
		{
			window = getWindow(); 	
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0; 
			wl.y = 180; 
			wl.gravity = Gravity.BOTTOM; 
			window.setAttributes(wl); 
		}
				
		public void onClick(View v) {
			dismiss();
		} 

	}    
 
	@Override
	protected void onDestroy() 
	{
	    // Removing the callback stops the self-reposting timer after the activity is gone.
	    sPictureShow = null;
	    timer_handler.removeCallbacks(timer_runnable);
		super.onDestroy();
	}
	
	/**
	 * Resetting the counter restarts the five-tick countdown in timer_runnable.
	 */
	void ShowControlBar(){
    	mControlBar.setVisibility(View.VISIBLE);
		bar_hide_count = 0;
	}
  	void HideControlBar(){
  		mControlBar.setVisibility(View.INVISIBLE);
	}
	/**
	 * Sets the wallpaper off the main thread and always sends FINISH afterwards, so a failure is
	 * only logged and the progress dialog still closes.
	 */
	static class SetWallpaperThread extends Thread{
		private final Bitmap mBitmap;
		private final Handler mHandler;
		private final Context mContext;
		public SetWallpaperThread(Bitmap bitmap, Handler handler, Context context) {
			mBitmap = bitmap;
			mHandler = handler;
			mContext = context;
			}
		@Override
		public void run() {
			try {
				mContext.setWallpaper(mBitmap);
				} catch (Exception e) {
					Log.e(TAG, "Failed to set wallpaper.", e);
				}
			mHandler.sendEmptyMessage(FINISH);
			}
		}

	/**
	 * Called from the back key and from onStop; it undoes the registration and the vgr_start call
	 * made in onStart.
	 */
	void DoRelease(){
		if (conn_receiver!=null)
			unregisterReceiver(conn_receiver);
	    if (vgr_ctrl!=null)
	    	vgr_ctrl.vgr_stop();
	}
	
    /**
     * Stops the slideshow and releases resources, then finishes the activity, so leaving the
     * screen ends the viewer.
     */
    @Override
    protected void onStop() 
    {
    	mPlaying = false;
    	DoRelease();
    	super.onStop();
		finish();
    }

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clears the flag set at animation start so timer_runnable may change slides again.
		mIsAnimationRunning = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		mIsAnimationRunning = true;
	}

    @Override
    protected void onNewIntent(Intent intent) 
    {
    	// A decode in progress is cancelled and waited for, so the new intent's ProcessIntent
    	// starts its own decode instead of having RefreshCurPic drop it.
    	if (mPicProcessing)
       	{
    		mCancel = true;
    		
    		BitmapFactory.Options options = mOptions;
    		if (options != null)
    			options.requestCancelDecode();
			// Blocks the main thread, polling every 100 ms, until the decode thread clears
			// mPicProcessing. Setting mCancel first makes the thread stop at its next check.
			// A decode that finished before it saw mCancel has posted PROC_FINISH, which this
			// blocked thread runs itself.
			try 
			{
				while (mPicProcessing)
				{
					if (mProcHandler.hasMessages(PROC_FINISH))
					{
						// Removing the message before handling it directly stops the queued copy
						// from running a second time once the main looper resumes.
						mProcHandler.removeMessages(PROC_FINISH);
						mProcHandler.handleMessage(mProcHandler.obtainMessage(PROC_FINISH));
					}
					else
						Thread.sleep(100);
				}
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
       	}
    	mPlaying = false;
    	
    	ProcessIntent(intent);
    	
		super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
		// A new receiver is registered on each start, paired with the unregister in DoRelease
		// called from onStop.
		conn_receiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(conn_receiver, filter);
        
        if (vgr_ctrl!=null)
        	vgr_ctrl.vgr_start();
		super.onStart();
    }
    
    /**
     * Decodes in two passes: a bounds-only pass reads the size, then a full decode uses a sample
     * size chosen from that size. In URL mode the picture is first downloaded to a local file.
     */
    private final Runnable decode_runnable = new Runnable() {

		public void run() {
			             	
			if (DEBUG)
			{
				Log.d(TAG, "decode_runnable, Start");
			}
			String temp_name = null;
				// Published through the field so that the main thread can call requestCancelDecode
				// on this decode.
				mOptions = new BitmapFactory.Options();
				try 
				{
					mOptions.inPurgeable = true;
		            mOptions.inJustDecodeBounds = true;
		            if (DEBUG)
		            {
		            	Log.d(TAG, "Pic_Path="+mNext_Pic_Path);
		            }
		            if (mHttpMode)
		            {
		               	int trycount = TRY_NUM;
		               	while(true)
		               	{
		               		try{
			            		URL url = new URL(mNext_Pic_Path);
			            		InputStream is = url.openStream();
			            		
			            		// Any exception from opening, sleeping or copying lands in the
			            		// retry catch below.
			            		Thread.sleep(20);
			            		
			            		// download to a local file before decoding
			            		temp_name = getFilesDir().getAbsolutePath();
			            		// Every download overwrites the same file in the app's files
			            		// directory, because append is false.
			            		temp_name += "/picfile.tmp";
			        			FileOutputStream fos = new FileOutputStream(temp_name, false);
			        			// Copies in 32 KB chunks; result_pic_size counts the bytes written
			        			// and becomes the size InfoDialog shows.
			        			byte[] tempbuf = new byte[32*1024];
			        			int length = 0;
			        			result_pic_size = 0;
			        	        while(true)
			        	        {
			        	        	length = is.read(tempbuf, 0, tempbuf.length);
			        	        	// Cancel is checked once per chunk, so a cancelled download
			        	        	// stops after the chunk being read at most.
			        	        	if (length == -1 || mCancel)
			        	        		break;
			        	        	
			        	        	fos.write(tempbuf, 0, length);
			        	  			result_pic_size += length;
			        	        }
			        	        
			        			fos.close();
			        			is.close();
			        	        if (mCancel == false)
			        	        {
				        	        if (DEBUG)
				        	        {
				        	        	Log.d(TAG, "file_size="+result_pic_size);
				        	        }
				        	    	// Only the bounds are read here, because inJustDecodeBounds is
				        	    	// still true.
				        	    	BitmapFactory.decodeFile(temp_name, mOptions);
		        	        	}
			        	        break;
							} catch (Exception e) {
								if (--trycount > 0)
									continue;
								if (DEBUG)
								{
	          		       			Log.d(TAG, "====Error!, "+e.getMessage());
								}
								throw e;
							}
		               	}
		            }else{
		            	BitmapFactory.decodeFile(mNext_Pic_Path, mOptions);
		            }
					// Turns a cancel into an exception so the catch below sets mBmp to null.
					if (mCancel)
					{	
						throw new Exception();
					}
		            result_pic_width = mOptions.outWidth;
		            result_pic_height = mOptions.outHeight;
		            if (mHttpMode == false){
			            File file = new File(mNext_Pic_Path);
			            // In folder mode the size comes from the file's length; a missing file
			            // gives 0.
			            result_pic_size = (int)file.length();
		            }
		            // subsample large pictures to limit memory use
		            if (result_pic_width*result_pic_height > 8000000 || result_pic_width > 3200 || result_pic_height > 3200){
		            	mOptions.inSampleSize = 4;
		            }else if (result_pic_width*result_pic_height > 4000000 || result_pic_width > 2500 || result_pic_height > 2500){
		            	mOptions.inSampleSize = 2;
		            }else{
		            	mOptions.inSampleSize = 1;
		            }
		            // The second pass decodes the pixels, using the same options object.
		            mOptions.inJustDecodeBounds = false;
		            if (mHttpMode == false)
		            	mBmp = BitmapFactory.decodeFile(mNext_Pic_Path, mOptions);
		            else
		            	mBmp = BitmapFactory.decodeFile(temp_name, mOptions);
				}catch (Exception e)
				{
					if (!mCancel) {
						Log.d(TAG, "Exception catched");
						e.printStackTrace();
					}
					mBmp = null;
				}
	            
				// mOptions exists only while a decode runs. The cancel paths in RotatePicture,
				// ProcessIntent and onNewIntent check a copy of it for null for that reason.
				mOptions = null;
				// A cancelled decode clears both flags here and posts nothing, so the image view
				// keeps the picture it already shows.
				if (mCancel)
				{
					if (DEBUG)
					{
						Log.d(TAG, "decode_runnable, Canceled");
					}
					mCancel = false;
					mPicProcessing = false;
				}else {
	           	 	// Posted for success and for failure alike; a null mBmp makes the handler show
	           	 	// the cannot-open toast.
	           	 	mProcHandler.sendEmptyMessage(PROC_FINISH);
					if (DEBUG)
					{
						Log.d(TAG, "decode_runnable, End");
					}
				}
		}
	};
}
