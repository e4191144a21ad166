/*
 * Lets the user type text that is shown, char by char, as animated picture tiles in a chosen
 * style, and turns those tiles into a GIF that is sent back as an emoji reply to a WeChat request.
 * The shared counter frameIndex drives both paths: applyStyleFrame picks an asset image, color,
 * text size and offset from styleName, frameIndex and the char's position, and drawTextWithOffset
 * or drawTextOnImage paints the char onto that image. applyImageSpans puts these tiles into the
 * EditText as ImageSpans and advances one frame per call. generateGif removes the handler's
 * message 0, sets up the GIF encoder and calls renderFrame until running turns false. renderFrame
 * lays each frame's tiles out in a grid of at most six columns, adds it to the encoder, and after
 * the style's last frame finishes the file, sends it through the WeChat API with the transaction
 * from the intent extras, and closes the activity.
 */
package com.zalredex.xuancaizi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ActivityChooserView;
import com.zalredex.common.AppKeys;
import com.zalredex.common.BitmapUtil;
import com.zalredex.common.SlideAnimation;
import com.zalredex.common.gif.GifEncoder;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity that is also the click listener of the three bottom icon buttons; its fields hold both
 * the panel and keyboard state and the frame state that renderFrame and applyImageSpans share.
 */
public class FromWeixinActivity extends SherlockActivity implements
		View.OnClickListener {
	
	/**************************************************************************************/
	
	// Icons 
	ImageButton inputButton;
	ImageButton styleButton;
	ImageButton fontsButton;
	
	// Bottom fragment
	FrameLayout bottomFragment;
	
	// Main view of the activity
	FrameLayout mainView;
	
	// Input string 
	EditText textInput;
	
	// Whether keyboard is shown or not
	boolean keyboardShown;
	
	// Handler to handle messages
	Handler handler;
	
	// Density of screen
	int density;

	/**
	 * ISO language code of the default locale, read once in onCreate; any value other than "en"
	 * hides the fonts button.
	 */
	String language;
	
	// Names of the fonts found in /system/fonts
	List fontList;
	// The styleName user chose  
	String styleName;
	
	/****************** User preference ******************/
	SharedPreferences prefs;
	/**
	 * One editor reused by every setter below; each setter commits right after its put, so the
	 * value is written before the setter returns.
	 */
	SharedPreferences.Editor prefsEditor;
	
	// Whether bottom fragment is shown or not
	boolean bottomPanelOpen;
	
	// Chars in input string
	String inputText;
	
	/**
	 * Created in onCreate with AppKeys.APP_ID and used in renderFrame to send the finished emoji
	 * back.
	 */
	private IWXAPI wxApi;
	/**
	 * Extras of the intent that started the activity, or of the last one delivered to onNewIntent;
	 * renderFrame rebuilds a GetMessageFromWX.Req from them to copy its transaction into the
	 * reply.
	 */
	private Bundle extras;
	/**
	 * Path placed in the emoji object that is sent back; generateGif writes the GIF itself to
	 * /sdcard/xuancaizi/final.gif.
	 */
	private final String finalGifPath = "sdcard/xuancaizi/final.gif";
	/**
	 * Stream the encoder writes to; opened in generateGif and closed in renderFrame once the last
	 * frame has been added.
	 */
	FileOutputStream outputStream;
	/**
	 * Encoder of the current GIF; set to null at the start of generateGif and then set up there
	 * before renderFrame adds any frame.
	 */
	GifEncoder gifEncoder;
    /**
     * Grid bitmap of the frame being assembled; a new one is allocated at the first char of each
     * renderFrame pass while drawingPending is true, and it is dropped after the last frame.
     */
    Bitmap frameBitmap;
    /**
     * Canvas over frameBitmap; renderFrame draws tiles only while it is non-null.
     */
    Canvas frameCanvas;
    Paint frameBitmapPaint;
    /**
     * True when the next renderFrame pass must allocate a new frameBitmap at its first char; set
     * by generateGif and after the last char of a pass is drawn, cleared once the bitmap exists.
     */
    boolean drawingPending;
    private final String thumbPath = "sdcard/xuancaizi/thumb.png";
    /**
     * Current animation frame, shared by applyImageSpans and renderFrame; applyStyleFrame sets it
     * to -1 after the last char of a style's final frame, and both loops turn -1 back into 0.
     */
    int frameIndex;
    Map cache = new HashMap();
    
	// Frame index of the last encoded frame
	int lastFrameIndex;
	/**
	 * Keeps generateGif's loop going; renderFrame sets it to false once the GIF is finished and
	 * sent.
	 */
	boolean running;
	
	// Paint used to draw text & bitmap
	Paint textPaint;

	{
		// Default running status
		running = true;
		
		// No frame encoded yet
		lastFrameIndex = -3;
		
		// One Paint for every tile; drawTextOnImage and drawTextWithOffset set its color, size and
		// alignment again on each call, so no setting carries over between styles.
		textPaint = new Paint();
		
		// No bottom icon clicked yet
		lastClickedId = 0;
	}
	
	/**************************************************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/******************************** Start custom ActionBar ********************************/
		setTitle(R.string.app_name);
        // Change ActionBar background
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
		// Override HOME icon support 
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // With the home-as-up arrow off and logo use on, the action bar shows the logo set next in
        // place of the app icon.
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // Change HOME icon
        getSupportActionBar().setLogo(R.drawable.ic_launcher_actionbar);
		/******************************** End custom ActionBar ********************************/
        
		setContentView(R.layout.layout_main);
		// Only the language part of the locale is kept, for example "zh" for a Chinese locale, and
		// it is compared with "en" below.
		language = Locale.getDefault().getLanguage();
		
		/******************************** Set bottom fragment ICON START ********************************/
        inputButton = (ImageButton) findViewById(R.id.btn_input);
    	styleButton = (ImageButton) findViewById(R.id.btn_style);
    	fontsButton = (ImageButton) findViewById(R.id.btn_fonts);
		
		// All three buttons go to this activity's onClick, which tells them apart by view id.
		inputButton.setOnClickListener(this);
    	styleButton.setOnClickListener(this);
    	fontsButton.setOnClickListener(this);
    	
		// The fonts button stays only for English; a "zh" locale, for example, removes it from the
		// layout with GONE.
		if (!language.equals("en")) {
        	fontsButton.setVisibility(View.GONE);
    	} 
		/******************************** Set bottom fragment ICON END ********************************/
    	
    	bottomFragment = (FrameLayout) findViewById(R.id.bottom_fragment);
    	
    	mainView = (FrameLayout) this.findViewById(R.id.main_view);
    	
    	mainView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
    	
    	textInput = (EditText) this.findViewById(R.id.text);
    	
    	textInput.setOnLongClickListener(new MainLongClickListener(this));
    	
    	// Add text input listener
    	textInput.addTextChangedListener(new InputTextWatcher(this));
    	
    	textInput.setOnClickListener(new TextClickListener(this));
    	
        /* Use Handler to repeat running some operations.. */
        handler = new Handler(new MessageHandlerCallback(this));
        
        // The display density is truncated to an int and then adjusted: 1 becomes 2 and 0 becomes
        // 1, so 0.75 gives 1, 1.0 and 1.5 give 2, 2.0 gives 2 and 3.0 gives 3. This int sets the
        // panel's opening offset of -240 * density.
        density = (int) getResources().getDisplayMetrics().density;
      	if (density == 1) density *= 2;
      	if (density == 0) density = 1;
      	
        // Load the names of all available typefaces
        fontList = loadFontList();
        
        /******************************** Init PREF START ********************************/
        // Set default underline icon
        inputButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pressed));
        // Private preferences file "xuancaizi"; styleName falls back to "aiqing" when nothing was
        // saved, so rendering has a known style from the first start.
        prefs = getSharedPreferences("xuancaizi", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        styleName = prefs.getString("stylename", "aiqing");
		/******************************** Init PREF END ********************************/
        
		wxApi = WXAPIFactory.createWXAPI(this, AppKeys.APP_ID);
		// These extras are used later to rebuild the request whose transaction the emoji reply
		// copies.
		extras = getIntent().getExtras();
		
		// A missing SD card only shows a toast and the activity stays open; generateGif shows the
		// same message again if the GIF file cannot be opened.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    		Toast.makeText(this, R.string.sd_not_found, Toast.LENGTH_SHORT).show();
		
    }
	
	/**
     * Draw one char of the input with the current frame of the chosen style.
     * @param bitmap Bitmap returned when the style has nothing to draw
     * @param currentChar Char to draw
     * @param index Position of the char in the whole string
     * @param wholeString Whole input string
     */
    private Bitmap applyStyleFrame(Bitmap bitmap, String currentChar, int index, String wholeString) {
    	// Every style below cycles through two, three or four frames chosen by frameIndex. Its
    	// last-frame case sets frameIndex to -1 only while drawing the final char, so all chars of
    	// one pass share one frame. If frameIndex matches no case of the style, or the style name
    	// is unknown, the bitmap passed in is returned unchanged; callers pass the previous char's
    	// tile, or null for the first char.
    	if (styleName.equals("aiqing")) {
        	switch (frameIndex) {
        	case 0:
        		// The four aiqing frames share one color and text size and change only the image;
        		// size 16 becomes a 28 px text size in drawTextWithOffset.
        		bitmap = drawTextWithOffset("xin_1", currentChar, getResources().getColor(R.color.aiqing_ziti), 16, 0, 2);
        		break;
        	case 1:
        		bitmap = drawTextWithOffset("xin_2", currentChar, getResources().getColor(R.color.aiqing_ziti), 16, 0, 2);
        		break;
        	case 2:
        		bitmap = drawTextWithOffset("xin_3", currentChar, getResources().getColor(R.color.aiqing_ziti), 16, 0, 2);
        		break;
        	case 3:
        		bitmap = drawTextWithOffset("xin_4", currentChar, getResources().getColor(R.color.aiqing_ziti), 16, 0, 2);
        		// Example with "abc": at frameIndex 3 chars 0 and 1 are drawn with xin_4, then
        		// char 2 (index 2 == length - 1) sets frameIndex to -1, which the callers turn
        		// back into frame 0.
        		if (index == wholeString.length() - 1) frameIndex = -1;
        		break;
        	}
        } else if (styleName.equals("bianbian")) {
        	switch (frameIndex) {
        	case 0:
                bitmap = drawTextWithOffset("bianbian_1", currentChar, getResources().getColor(R.color.bianbian_ziti), 14, -1, 4);
        		break;
        	case 1:
                bitmap = drawTextWithOffset("bianbian_2", currentChar, getResources().getColor(R.color.bianbian_ziti), 16, -1, 4);
        		if (index == wholeString.length() - 1) frameIndex = -1;
        		break;
        	}
        } else if (styleName.equals("caidan")) {
        	switch (frameIndex) {
        	case 0:
                // The y offset alternates between -1 and 2 across the four caidan frames, so the
                // text moves 3 px up and down as the images change.
                bitmap = drawTextWithOffset("dan_1.9", currentChar, getResources().getColor(R.color.caidan_ziti), 17, -1, -1);
        		break;
        	case 1:
                bitmap = drawTextWithOffset("dan_2.9", currentChar, getResources().getColor(R.color.caidan_ziti), 17, -1, 2);
        		break;
        	case 2:
                bitmap = drawTextWithOffset("dan_3.9", currentChar, getColorRes(R.color.caidan_ziti), 17, -1, -1);
        		break;
        	case 3:
                bitmap = drawTextWithOffset("dan_4.9", currentChar, getColorRes(R.color.caidan_ziti), 17, -1, 2);
        		if (index == wholeString.length() - 1) frameIndex = -1;
        		break;
        	}
        } else if (styleName.equals("kapian")) {
        	// Position of the char within a group of four
        	int position = index;
        	while (position > 3) position -= 4;
        	// The loop above is index mod 4 for a non-negative index: index 9 gives 9, 5, 1, so
        	// the tenth char uses kapian_2. Position 0 draws centered text with no offset,
        	// positions 1 to 3 use offsets; positions 0 and 2 grow from size 18 to 20 while 1 and
        	// 3 shrink from 20 to 18, so neighbouring tiles pulse out of step.
        	switch (position) {
        	case 0:
            	switch (frameIndex) {
            	case 0:
            		bitmap = drawTextOnImage("kapian_1", currentChar, getColorRes(R.color.kapian_ziti), 18);
            		break;
            	case 1:
                	bitmap = drawTextOnImage("kapian_1", currentChar, getColorRes(R.color.kapian_ziti), 20);
                	if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 1:
            	switch (frameIndex) {
            	case 0:
    				bitmap = drawTextWithOffset("kapian_2", currentChar, getColorRes(R.color.kapian_ziti), 20, 0, 2);
            		break;
            	case 1:
                	bitmap = drawTextWithOffset("kapian_2", currentChar, getColorRes(R.color.kapian_ziti), 18, 0, 2);
                	if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 2:
            	switch (frameIndex) {
            	case 0:
    				bitmap = drawTextWithOffset("kapian_3", currentChar, getColorRes(R.color.kapian_ziti), 18, 0, 2);
            		break;
            	case 1:
                	bitmap = drawTextWithOffset("kapian_3", currentChar, getColorRes(R.color.kapian_ziti), 20, 0, 2);
                	if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 3:
            	switch (frameIndex) {
            	case 0:
            		bitmap = drawTextWithOffset("kapian_4", currentChar, getColorRes(R.color.kapian_ziti), 20, 0, 2);
            		break;
            	case 1:
                	bitmap = drawTextWithOffset("kapian_4", currentChar, getColorRes(R.color.kapian_ziti), 18, 0, 2);
                	if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	}
        } else if (styleName.equals("keai")) {
        	// Even indexes use yifu_1.9 with the first keai color and odd indexes yifu_3.9 with
        	// the second; both grow from size 12 to 14 between the two frames.
        	switch (index % 2) {
        	case 0:
        		switch (frameIndex) {
        		case 0:
        	        bitmap = drawTextWithOffset("yifu_1.9", currentChar, getColorRes(R.color.keai_ziti1), 12, 0, 3);
            		break;
        		case 1:
        	        bitmap = drawTextWithOffset("yifu_1.9", currentChar, getColorRes(R.color.keai_ziti1), 14, 0, 3);
            		if (index == wholeString.length() - 1) frameIndex = -1;
        			break;
        		}
        		break;
        	case 1:
        		switch (frameIndex) {
        		case 0:
        	        bitmap = drawTextWithOffset("yifu_3.9", currentChar, getColorRes(R.color.keai_ziti2), 12, 0, 3);
            		break;
        		case 1:
        	        bitmap = drawTextWithOffset("yifu_3.9", currentChar, getColorRes(R.color.keai_ziti2), 14, 0, 3);
            		if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
        		}
        		break;
        	}
        } else if (styleName.equals("langman")) {
        	switch (frameIndex) {
    		case 0:
    			// Frame 0 uses the _2 image and frame 1 the _1 image, with text sizes 8 and 10.
    			bitmap = drawTextWithOffset("langman_2", currentChar, getColorRes(R.color.langman_ziti), 8, 0, -2);
    			break;
    		case 1:
    			bitmap = drawTextWithOffset("langman_1", currentChar, getColorRes(R.color.langman_ziti), 10, 0, -2);
        		if (index == wholeString.length() - 1) frameIndex = -1;
    			break;
    		}
        } else if (styleName.equals("maomao")) {
        	switch (frameIndex) {
    		case 0:
    			// Both maomao frames keep size and offset and switch between two color resources
    			// along with the image.
    			bitmap = drawTextWithOffset("cat_1", currentChar, getColorRes(R.color.maomao_ziti1), 13, -2, 4);
    			break;
    		case 1:
    			bitmap = drawTextWithOffset("cat_2", currentChar, getColorRes(R.color.maomao_ziti2), 13, -2, 4);
        		if (index == wholeString.length() - 1) frameIndex = -1;
    			break;
    		}
        } else if (styleName.equals("muke")) {
        	// Position of the char within a group of four
        	int position = index;
        	while (position > 3) position -= 4;
        	// Same mod-4 grouping as kapian: positions 0 and 2 go from size 19 (y offset 3) to 15
        	// (y offset 2), while 1 and 3 go the other way, so adjacent tiles alternate.
        	switch (position) {
        	case 0:
        		switch (frameIndex) {
        		case 0:
    				bitmap = drawTextWithOffset("muke_1", currentChar, getColorRes(R.color.muke_ziti), 19, 0, 3);
        			break;
        		case 1:
    				bitmap = drawTextWithOffset("muke_1", currentChar, getColorRes(R.color.muke_ziti), 15, 0, 2);
            		if (index == wholeString.length() - 1) frameIndex = -1;
        			break;
        		}
        		break;
    		case 1:
        		switch (frameIndex) {
        		case 0:
    				bitmap = drawTextWithOffset("muke_2", currentChar, getColorRes(R.color.muke_ziti), 15, 0, 2);
        			break;
        		case 1:
    				bitmap = drawTextWithOffset("muke_2", currentChar, getColorRes(R.color.muke_ziti), 19, 0, 3);
            		if (index == wholeString.length() - 1) frameIndex = -1;
        			break;
        		}
    			break;
    		case 2:
        		switch (frameIndex) {
        		case 0:
    				bitmap = drawTextWithOffset("muke_3", currentChar, getColorRes(R.color.muke_ziti), 19, 0, 3);
         			break;
        		case 1:
    				bitmap = drawTextWithOffset("muke_3", currentChar, getColorRes(R.color.muke_ziti), 15, 0, 2);
            		if (index == wholeString.length() - 1) frameIndex = -1;
        			break;
        		}
        		break;
    		case 3:
        		switch (frameIndex) {
        		case 0:
    				bitmap = drawTextWithOffset("muke_4", currentChar, getColorRes(R.color.muke_ziti), 15, 0, 2);
        			break;
        		case 1:
    				bitmap = drawTextWithOffset("muke_4", currentChar, getColorRes(R.color.muke_ziti), 19, 0, 3);
            		if (index == wholeString.length() - 1) frameIndex = -1;
        			break;
        		}
    			break;
        	}
        } else if (styleName.equals("qixi")) {
        	switch (frameIndex) {
        	case 0:
                // The x offset stays at 3 while the y offset alternates 0 and 2 over the four qixi
                // frames.
                bitmap = drawTextWithOffset("redheart_1.9", currentChar, getColorRes(R.color.qixi_ziti), 14, 3, 0);
        		break;
        	case 1:
                bitmap = drawTextWithOffset("redheart_2.9", currentChar, getColorRes(R.color.qixi_ziti), 14, 3, 2);
        		break;
        	case 2:
                bitmap = drawTextWithOffset("redheart_3.9", currentChar, getColorRes(R.color.qixi_ziti), 14, 3, 0);
        		break;
        	case 3:
                bitmap = drawTextWithOffset("redheart_4.9", currentChar, getColorRes(R.color.qixi_ziti), 14, 3, 2);
        		if (index == wholeString.length() - 1) frameIndex = -1;
        		break;
        	}
        } else if (styleName.equals("shuqian")) {
        	// Position of the char within a group of six
        	int position = index;
        	while (position > 5) position -= 6;
        	// The loop above is index mod 6, each position having its own image. All positions
        	// shrink from size 21 to 17; even positions use y offsets 2 then 1, odd positions 1
        	// then 2.
        	switch (position) {
        	case 0:
            	switch (frameIndex) {
            	case 0:
            		bitmap = drawTextWithOffset("shuqian_1", currentChar, getColorRes(R.color.shuqian_ziti), 21, 0, 2);
            		break;
            	case 1:
                	bitmap = drawTextWithOffset("shuqian_1", currentChar, getColorRes(R.color.shuqian_ziti), 17, 0, 1);
                	if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 1:
            	switch (frameIndex) {
            	case 0:
    				bitmap = drawTextWithOffset("shuqian_2", currentChar, getColorRes(R.color.shuqian_ziti), 21, 0, 1);
            		break;
            	case 1:
                	bitmap = drawTextWithOffset("shuqian_2", currentChar, getColorRes(R.color.shuqian_ziti), 17, 0, 2);
                	if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 2:
            	switch (frameIndex) {
            	case 0:
    				bitmap = drawTextWithOffset("shuqian_3", currentChar, getColorRes(R.color.shuqian_ziti), 21, 0, 2);
            		break;
            	case 1:
                	bitmap = drawTextWithOffset("shuqian_3", currentChar, getColorRes(R.color.shuqian_ziti), 17, 0, 1);
                	if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 3:
            	switch (frameIndex) {
            	case 0:
            		bitmap = drawTextWithOffset("shuqian_4", currentChar, getColorRes(R.color.shuqian_ziti), 21, 0, 1);
            		break;
            	case 1:
                	bitmap = drawTextWithOffset("shuqian_4", currentChar, getColorRes(R.color.shuqian_ziti), 17, 0, 2);
                	if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 4:
            	switch (frameIndex) {
            	case 0:
            		bitmap = drawTextWithOffset("shuqian_5", currentChar, getColorRes(R.color.shuqian_ziti), 21, 0, 2);
            		break;
            	case 1:
                	bitmap = drawTextWithOffset("shuqian_5", currentChar, getColorRes(R.color.shuqian_ziti), 17, 0, 1);
                	if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 5:
            	switch (frameIndex) {
            	case 0:
            		bitmap = drawTextWithOffset("shuqian_6", currentChar, getColorRes(R.color.shuqian_ziti), 21, 0, 1);
            		break;
            	case 1:
                	bitmap = drawTextWithOffset("shuqian_6", currentChar, getColorRes(R.color.shuqian_ziti), 17, 0, 2);
                	if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	}
        } else if (styleName.equals("shuijing")) {
        	switch (frameIndex) {
        	case 0:
                // Each shuijing frame has its own color resource, while size and offsets stay at
                // 13, -7 and -5.
                bitmap = drawTextWithOffset("blue1.9", currentChar, getColorRes(R.color.shuijing_ziti1), 13, -7, -5);
        		break;
        	case 1:
                bitmap = drawTextWithOffset("blue2.9", currentChar, getColorRes(R.color.shuijing_ziti2), 13, -7, -5);
        		break;
        	case 2:
                bitmap = drawTextWithOffset("blue3.9", currentChar, getColorRes(R.color.shuijing_ziti3), 13, -7, -5);
        		break;
        	case 3:
                bitmap = drawTextWithOffset("blue4.9", currentChar, getColorRes(R.color.shuijing_ziti4), 13, -7, -5);
             	if (index == wholeString.length() - 1) frameIndex = -1;
        		break;
        	}
        } else if (styleName.equals("shuizhu")) {
        	// Even indexes return here with y offsets -4 then -1; odd indexes fall through to the
        	// switch below with -3 then -1. All use the shuizhu_1.9 image and differ only in the
        	// text's vertical position.
        	if (index % 2 == 0) {
        		switch (frameIndex) {
        		case 0:
        	        bitmap = drawTextWithOffset("shuizhu_1.9", currentChar, getColorRes(R.color.shuizhu_ziti), 16, 0, -4);
        			break;
        		case 1:
        	        bitmap = drawTextWithOffset("shuizhu_1.9", currentChar, getColorRes(R.color.shuizhu_ziti), 16, 0, -1);
        			if (index == wholeString.length() - 1) frameIndex = -1;
        			break;
        		}
        		return bitmap;
        	}
    		switch (frameIndex) {
    		case 0:
    			bitmap = drawTextWithOffset("shuizhu_1.9", currentChar, getColorRes(R.color.shuizhu_ziti), 16, 0, -3);
    			break;
    		case 1:
    			bitmap = drawTextWithOffset("shuizhu_1.9", currentChar, getColorRes(R.color.shuizhu_ziti), 16, 0, -1);
    			if (index == wholeString.length() - 1) frameIndex = -1;
    			break;
    		}
        } else if (styleName.equals("taiyanghua")) {
        	switch (frameIndex) {
    		case 0:
    			// taiyanghua draws the text centered with no offset, at size 12 on the first image
    			// and 16 on the second.
    			bitmap = drawTextOnImage("taiyanghua_1", currentChar, getColorRes(R.color.taiyanghua_ziti), 12);
    			break;
    		case 1:
    			bitmap = drawTextOnImage("taiyanghua_2", currentChar, getColorRes(R.color.taiyanghua_ziti), 16);
    			if (index == wholeString.length() - 1) frameIndex = -1;
    			break;
        	}
        } else if (styleName.equals("tianshi")) {
        	switch (frameIndex) {
        	case 0:
        		bitmap = drawTextWithOffset("tianshi_1.9", currentChar, getColorRes(R.color.tianshi_ziti), 17, 1, 4);
        		break;
        	case 1:
            	bitmap = drawTextWithOffset("tianshi_2.9", currentChar, getColorRes(R.color.tianshi_ziti), 17, 1, 7);
        		break;
        	case 2:
            	bitmap = drawTextWithOffset("tianshi_3.9", currentChar, getColorRes(R.color.tianshi_ziti), 17, 1, 4);
        		break;
        	case 3:
            	bitmap = drawTextWithOffset("tianshi_4.9", currentChar, getColorRes(R.color.tianshi_ziti), 17, 1, 7);
            	if (index == wholeString.length() - 1) frameIndex = -1;
        		break;
        	}
        } else if (styleName.equals("xiqing")) {
        	switch (frameIndex) {
        	case 0:
                bitmap = drawTextWithOffset("xiqing_1.9", currentChar, getColorRes(R.color.xiqing_ziti), 13, 0, -5);
        		break;
        	case 1:
                bitmap = drawTextWithOffset("xiqing_2.9", currentChar, getColorRes(R.color.xiqing_ziti), 13, 0, -3);
        		if (index == wholeString.length() - 1) frameIndex = -1;
        		break;
        	}
        } else if (styleName.equals("xiaoxiong")) {
        	switch (frameIndex) {
    		case 0:
    			bitmap = drawTextWithOffset("xiaoxiong_0", currentChar, getColorRes(R.color.xiaoxiong_ziti2), 16, 0, 2);
    			break;
    		case 1:
    			bitmap = drawTextWithOffset("xiaoxiong_1", currentChar, getColorRes(R.color.xiaoxiong_ziti1), 18, 0, 2);
    			if (index == wholeString.length() - 1) frameIndex = -1;
    			break;
        	}
        } else if (styleName.equals("xingxing")) {
        	// Position of the char within a group of six
        	int position = index;
        	while (position > 5) position -= 6;
        	// Each of the six positions has its own pair of star images. The x offset flips
        	// between -5 and 5 on each frame, starting at -5 on even positions and at 5 on odd
        	// ones, so neighbouring texts sway opposite ways.
        	switch (position) {
        	case 0:
            	switch (frameIndex) {
            	case 0:
                    bitmap = drawTextWithOffset("star_1_1.9", currentChar, getColorRes(R.color.xingxing_ziti), 16, -5, 2);
            		break;
            	case 1:
                    bitmap = drawTextWithOffset("star_1_2.9", currentChar, getColorRes(R.color.xingxing_ziti), 16, 5, 2);
                     if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 1:
            	switch (frameIndex) {
            	case 0:
                    bitmap = drawTextWithOffset("star_2_1.9", currentChar, getColorRes(R.color.xingxing_ziti), 16, 5, 2);
            		break;
            	case 1:
                    bitmap = drawTextWithOffset("star_2_2.9", currentChar, getColorRes(R.color.xingxing_ziti), 16, -5, 2);
                     if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 2:
            	switch (frameIndex) {
            	case 0:
                    bitmap = drawTextWithOffset("star_3_1.9", currentChar, getColorRes(R.color.xingxing_ziti), 16, -5, 2);
            		break;
            	case 1:
                    bitmap = drawTextWithOffset("star_3_2.9", currentChar, getColorRes(R.color.xingxing_ziti), 16, 5, 2);
                     if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 3:
            	switch (frameIndex) {
            	case 0:
                    bitmap = drawTextWithOffset("star_4_1.9", currentChar, getColorRes(R.color.xingxing_ziti), 16, 5, 2);
            		break;
            	case 1:
                    bitmap = drawTextWithOffset("star_4_2.9", currentChar, getColorRes(R.color.xingxing_ziti), 16, -5, 2);
                     if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 4:
            	switch (frameIndex) {
            	case 0:
                    bitmap = drawTextWithOffset("star_5_1.9", currentChar, getColorRes(R.color.xingxing_ziti), 16, -5, 2);
            		break;
            	case 1:
                    bitmap = drawTextWithOffset("star_5_2.9", currentChar, getColorRes(R.color.xingxing_ziti), 16, 5, 2);
                     if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 5:
            	switch (frameIndex) {
            	case 0:
                    bitmap = drawTextWithOffset("star_6_1.9", currentChar, getColorRes(R.color.xingxing_ziti), 16, 5, 2);
            		break;
            	case 1:
                    bitmap = drawTextWithOffset("star_6_2.9", currentChar, getColorRes(R.color.xingxing_ziti), 16, -5, 2);
                     if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	}
        } else if (styleName.equals("zhongguoxing")) {
        	// Only the first zhongguoxing frame uses an offset; the next three draw centered text
        	// at sizes 16, 20 and 16.
        	switch (frameIndex) {
    		case 0:
    			bitmap = drawTextWithOffset("love_1", currentChar, getColorRes(R.color.zhongguoxing_ziti), 12, 0, 1);
    			break;
    		case 1:
    			bitmap = drawTextOnImage("love_2", currentChar, getColorRes(R.color.zhongguoxing_ziti), 16);
    			break;
    		case 2:
    			bitmap = drawTextOnImage("love_3", currentChar, getColorRes(R.color.zhongguoxing_ziti), 20);
    			break;
    		case 3:
    			bitmap = drawTextOnImage("love_4", currentChar, getColorRes(R.color.zhongguoxing_ziti), 16);
    			if (index == wholeString.length() - 1) frameIndex = -1;
    			break;
        	}
        } else if (styleName.equals("jiaoyin")) {
        	// Even indexes use jiaoyin_0 going from size 21 to 18, odd indexes jiaoyin_1 going
        	// from 18 to 21, all raised by 10 px.
        	switch (index % 2) {
        	case 0:
            	switch (frameIndex) {
            	case 0:
            		bitmap = drawTextWithOffset("jiaoyin_0", currentChar, getColorRes(R.color.jiaoyin_ziti), 21, 0, -10);
            		break;
            	case 1:
                	bitmap = drawTextWithOffset("jiaoyin_0", currentChar, getColorRes(R.color.jiaoyin_ziti), 18, 0, -10);
                	if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
    			break;
    		case 1:
            	switch (frameIndex) {
            	case 0:
            		bitmap = drawTextWithOffset("jiaoyin_1", currentChar, getColorRes(R.color.jiaoyin_ziti), 18, 0, -10);
            		break;
            	case 1:
                	bitmap = drawTextWithOffset("jiaoyin_1", currentChar, getColorRes(R.color.jiaoyin_ziti), 21, 0, -10);
                	if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	}
        } else if (styleName.equals("majiang")) {
        	// Position of the char within a group of three
        	int position = index;
        	while (position > 2) position -= 3;
        	// The loop above is index mod 3: index 7 gives 7, 4, 1. All positions share one image
        	// and rotate three colors: at frame 0 positions 0, 1 and 2 get majiang_ziti, ziti1 and
        	// ziti2, and each later frame moves every position one color on, so each tile shows
        	// all three colors over the cycle.
        	switch (position) {
        	case 0:
            	switch (frameIndex) {
            	case 0:
            		bitmap = drawTextWithOffset("majiang_0", currentChar, getColorRes(R.color.majiang_ziti), 16, 0, 5);
            		break;
            	case 1:
            		bitmap = drawTextWithOffset("majiang_0", currentChar, getColorRes(R.color.majiang_ziti1), 16, 0, 5);
            		break;
            	case 2:
            		bitmap = drawTextWithOffset("majiang_0", currentChar, getColorRes(R.color.majiang_ziti2), 16, 0, 5);
            		if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
    			break;
    		case 1:
            	switch (frameIndex) {
            	case 0:
            		bitmap = drawTextWithOffset("majiang_0", currentChar, getColorRes(R.color.majiang_ziti1), 16, 0, 5);
            		break;
            	case 1:
            		bitmap = drawTextWithOffset("majiang_0", currentChar, getColorRes(R.color.majiang_ziti2), 16, 0, 5);
            		break;
            	case 2:
            		bitmap = drawTextWithOffset("majiang_0", currentChar, getColorRes(R.color.majiang_ziti), 16, 0, 5);
            		if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	case 2:
            	switch (frameIndex) {
            	case 0:
            		bitmap = drawTextWithOffset("majiang_0", currentChar, getColorRes(R.color.majiang_ziti2), 16, 0, 5);
            		break;
            	case 1:
            		bitmap = drawTextWithOffset("majiang_0", currentChar, getColorRes(R.color.majiang_ziti), 16, 0, 5);
            		break;
            	case 2:
            		bitmap = drawTextWithOffset("majiang_0", currentChar, getColorRes(R.color.majiang_ziti1), 16, 0, 5);
            		if (index == wholeString.length() - 1) frameIndex = -1;
            		break;
            	}
        		break;
        	}
         } else if (styleName.equals("naiping")) {
        	 switch (frameIndex) {
         	case 0:
         		// The three naiping frames keep the offset (-2, 19) and grow the text through
         		// sizes 16, 17 and 19.
         		bitmap = drawTextWithOffset("naiping_0", currentChar, getColorRes(R.color.naiping_ziti), 16, -2, 19);
         		break;
         	case 1:
         		bitmap = drawTextWithOffset("naiping_1", currentChar, getColorRes(R.color.naiping_ziti), 17, -2, 19);
         		break;
         	case 2:
             	bitmap = drawTextWithOffset("naiping_2", currentChar, getColorRes(R.color.naiping_ziti), 19, -2, 19);
         		if (index == wholeString.length() - 1) frameIndex = -1;
         		break;
         	}
         } else if (styleName.equals("qipao")) {
        	 switch (frameIndex) {
        	 case 0:
         		// One qipao image; the text grows from size 14 to 16 and its y offset moves from
         		// -6 to -5.
         		bitmap = drawTextWithOffset("qipao_0", currentChar, getColorRes(R.color.qipao_ziti), 14, 0, -6);
         		break;
         	case 1:
         		bitmap = drawTextWithOffset("qipao_0", currentChar, getColorRes(R.color.qipao_ziti), 16, 0, -5);
         		if (index == wholeString.length() - 1) frameIndex = -1;
         		break;
         	}
         } else if (styleName.equals("tutu")) {
        	 switch (frameIndex) {
         	case 0:
         		bitmap = drawTextWithOffset("tutu_0", currentChar, getColorRes(R.color.tutu_ziti), 14, 0, 11);
         		break;
         	case 1:
         		bitmap = drawTextWithOffset("tutu_1", currentChar, getColorRes(R.color.tutu_ziti), 16, 0, 11);
         		if (index == wholeString.length() - 1) frameIndex = -1;
         		break;
         	}
         } 
    	return bitmap;
    }
	
	/**
	 * Loads assets/<drawableName>.png, copies it into a new ARGB_8888 bitmap of the same size, and
	 * draws the char centered horizontally with its baseline 10 px below the middle; the text size
	 * is size + 12, so 16 becomes 28. The asset is decoded again on every call, once per char per
	 * frame.
	 */
	private Bitmap drawTextOnImage(String drawableName, String content, int color, int size) {
		Bitmap img = null;
		try (InputStream in = getResources().getAssets().open(drawableName + ".png")) {
			img = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap combineable = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(combineable);
    	// These calls change the shared textPaint; the same paint also draws the image, where
    	// setFilterBitmap smooths any scaling.
    	textPaint.setColor(color);
    	textPaint.setTextSize(size + 12);
    	textPaint.setFilterBitmap(true);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
    	canvas.drawBitmap(img, 0f, 0f, textPaint);
    	// Example: on a 60 x 60 image the text is centered on x 30 with its baseline at y 40.
    	canvas.drawText(content, canvas.getWidth() / 2, canvas.getHeight() / 2 + 10, textPaint);
		return combineable;
	}
	
	/**
	 * Works like drawTextOnImage but moves the text by xOffset and yOffset pixels: on a 60 x 60
	 * image with offsets -2 and 4 the text is centered on x 28 with its baseline at y 44.
	 */
	private Bitmap drawTextWithOffset(String drawableName, String content, int color, int size,
			int xOffset, int yOffset) {
		Bitmap img = null;
		try (InputStream in = getResources().getAssets().open(drawableName + ".png")) {
			img = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap combineable = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(combineable);
    	textPaint.setColor(color);
    	textPaint.setTextSize(size + 12);
    	textPaint.setFilterBitmap(true);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
    	canvas.drawBitmap(img, 0f, 0f, textPaint);
    	canvas.drawText(content, (canvas.getWidth() / 2) + xOffset, (canvas.getHeight() / 2) + 10 + yOffset, textPaint);
		return combineable;
	}
	
	// Column of a char in the six-column frame grid
	private static int columnOf(int index) {
		// index / 6 is integer division, so this equals index % 6 for a non-negative index: 13
		// gives 13 - 2 * 6 = 1.
		return (int) (index - Math.floor(index / 6) * 6);
	}
	
	/**
	 * Draws one frame of every char into frameBitmap, adds that frame to gifEncoder, and after the
	 * style's last frame finishes and sends the GIF. generateGif calls it repeatedly, and each
	 * call covers one value of frameIndex.
	 */
	private void renderFrame(String wholeString) {
		int currentTextLength = wholeString.length();
		
		Bitmap bitmap = null;
		if (styleName != null) {
    		for (int index = 0; index < wholeString.length(); index++) {
				// -1 marks a finished cycle and is turned back into frame 0 before drawing.
				if (frameIndex == -1) frameIndex = 0;
				String currentChar = wholeString.substring(index, index + 1);
    			bitmap = applyStyleFrame(bitmap, currentChar, index, wholeString);
    			// Only the first char of a pass, with drawingPending set, sizes and allocates the
    			// frame grid, using that char's tile size.
    			if (index == 0 & drawingPending) {
    				// rows ends as ceil(length / 6) for a non-empty string: length 6 gives 1, 7
    				// gives 2 and 13 gives 3.
    				int rows = 1;
    				int num = currentTextLength;
    				for (;;) {
    					if (num - 6 > 0) {
	            			rows++;
	            			num -= 6;
    					} else break;
    				}
    				int height = bitmap.getHeight() * rows;
    				// aiqing frames get 10 extra px of height below the rows of tiles.
    				if (styleName.equals("aiqing")) {
    					height += 10;
    				}
    				// Up to five chars the grid is exactly as wide as the chars; from six on it is
    				// six tiles wide, so 13 chars make a 6 by 3 grid.
    				if (wholeString.length() > 5) {
        				frameBitmap = Bitmap.createBitmap(bitmap.getWidth() * 6, height, Bitmap.Config.ARGB_8888);
    				} else {
        				frameBitmap = Bitmap.createBitmap(bitmap.getWidth() * wholeString.length(), height, Bitmap.Config.ARGB_8888);
    				}
    				frameCanvas = new Canvas(frameBitmap);
    				frameBitmapPaint = new Paint();
    				frameBitmapPaint.setFilterBitmap(true);
    				drawingPending = false;
    			}
				// Each tile goes to column index % 6 and row index / 6, scaled by its own tile
				// size: with 64 px tiles index 7 lands at (64, 64).
				if (frameCanvas != null) {
        			frameCanvas
					.drawBitmap(bitmap, columnOf(index) * bitmap.getWidth(), rowOf(index) * bitmap.getHeight(), frameBitmapPaint);
					// After the last char the next pass must allocate a new grid, so every frame
					// handed to the encoder is a separate bitmap.
					if (index == wholeString.length() - 1) {
						drawingPending = true;
					}
				}
			}
    		
    		// Check if need to add frame
    		if (lastFrameIndex > frameIndex | drawingPending) {
    			// The outer test passes when the last char was drawn or when frameIndex fell below
    			// the previous frame, which happens only after the style's last frame set it to
    			// -1. Because lastFrameIndex starts at -3, the first pass can never look like a
    			// wrap.
    			if (running) {
	    			// Example with a four-frame style: the passes for frames 0, 1 and 2 each add a
	    			// frame and record lastFrameIndex; the fourth pass ends with frameIndex -1,
	    			// and 2 > -1 leads here to add the final frame and finish.
	    			if (lastFrameIndex > frameIndex) {
	    				// All frames are encoded: finish the gif and send it
	    				gifEncoder.addFrame(frameBitmap);
	    				drawingPending = false;
						frameCanvas = null;
						frameBitmap = null;
						frameBitmapPaint = null;
						if (gifEncoder != null) {
							gifEncoder.finish();
							// Posts again, 500 ms from now, the message 0 that generateGif
							// removed.
							handler.sendEmptyMessageDelayed(0, 500);
							try {
								// Closed only after the encoder has been finished; a failure to
								// close is only logged and the reply is still sent.
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					        
							// The emoji reply refers to the GIF by path; title and description are
							// fixed strings.
							WXEmojiObject sWXEmojiObject = new WXEmojiObject();
							sWXEmojiObject.emojiPath = finalGifPath;
							  
							WXMediaMessage sWXMediaMessage = new WXMediaMessage(sWXEmojiObject);
							sWXMediaMessage.title = "Emoji Title";
							sWXMediaMessage.description = "Emoji Description";
							// The thumbnail is read back from the file saved at frame 0 and halved
							// with filtering, e.g. 384 x 128 becomes 192 x 64; the full-size
							// bitmap is recycled once the scaled copy exists.
							Bitmap thumb = BitmapFactory.decodeFile("/sdcard/xuancaizi/thumb.png");
							Bitmap scaledThumb = Bitmap.createScaledBitmap(thumb, thumb.getWidth()/2, thumb.getHeight()/2, true);
							thumb.recycle();
							sWXMediaMessage.thumbData = BitmapUtil.bmpToByteArray(scaledThumb);
							GetMessageFromWX.Resp sendData = new GetMessageFromWX.Resp();
							// The response reuses the transaction of the request rebuilt from
							// extras, tying the reply to the request that opened the activity or
							// the latest one from onNewIntent.
							sendData.transaction = new GetMessageFromWX.Req(extras).transaction;
							sendData.message = sWXMediaMessage;
							wxApi.sendResp(sendData);
							// The activity closes right after sending.
							finish();
						}
	    				// Ends generateGif's loop; the return skips the frameIndex++ below, so
	    				// frameIndex stays at -1.
	    				running = false;
	    				return;
	    			} else {
	    				// A normal frame: the grid just drawn is added to the GIF, and frame 0 is
	    				// also passed to BitmapUtil.saveBitmap as thumb.png, the name the
	    				// finishing step reads its thumbnail from.
	    				drawingPending = true;
	        			if (frameIndex == 0) {
	            			BitmapUtil.saveBitmap(frameBitmap, "thumb.png");
	        			}
	    				gifEncoder.addFrame(frameBitmap);
	    			}
    			}
    			// Recorded only for passes that handled a frame, so the next pass can detect the
    			// wrap by comparing with it.
    			lastFrameIndex = frameIndex;
    		}
    		
    		// Advance to the next frame
    		frameIndex++;
    	}
    }
	
	/**
	 * View id of the last clicked bottom button, 0 until the first click; onClick compares with it
	 * to decide whether to toggle the panel.
	 */
	int lastClickedId;
	
	// Row of a char in the six-column frame grid
	private static int rowOf(int l) {
		// Counts the multiples of 6 that are at most l and subtracts one, which is l / 6 for a
		// non-negative l: for 13 the test holds at 0, 6 and 12 and fails at 18, so i ends at 3 and
		// 2 is returned.
		int i = 0;
		for (;;) {
			if (l - (i * 6) >= 0) {
				i++;
			} else break;
		}
		return i - 1;
	}
	
	/**
     * Generate gif using current font & style.
     */
    private void generateGif() {
		// Message 0 is removed here and posted again when the GIF is finished or the file cannot
		// be opened.
		handler.removeMessages(0);

		// Frame state starts over: frame 0 first, lastFrameIndex -3, below the lowest value
		// frameIndex takes (-1), so the wrap test in renderFrame cannot fire before frames were
		// added, and drawingPending makes the first pass allocate the grid.
		frameIndex = 0;
		running = true;
		
		frameCanvas = null;
		outputStream = null;
		gifEncoder = null;
		lastFrameIndex = -3;
        // Repeat drawing operation
		drawingPending = true;
		
		// The folder is created if needed and an empty file is made if absent; a failure here is
		// only logged.
		File f = new File("/sdcard/xuancaizi/final.gif");
		File folder = new File("/sdcard/xuancaizi");
		folder.mkdirs();
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Newlines are removed before rendering, so "ab\ncd" becomes "abcd" and the grid holds
		// only the typed chars, six per row.
		char [] charArr = inputText.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<charArr.length;i++) {
			if (charArr[i] != '\n') sb.append(charArr[i]);
		}
		try {
			// The encoder is set up in this order before any addFrame: init, applyDefaults, start
			// on the stream, then header and frame setup.
			outputStream = new FileOutputStream(f);
			gifEncoder = new GifEncoder();
			gifEncoder.init();
			gifEncoder.applyDefaults();
			gifEncoder.start(outputStream);
			gifEncoder.prepareHeader();
			gifEncoder.beginFrames();
			
			if (inputText != null) {
				// Each renderFrame call advances frameIndex, and the call for the style's last
				// frame clears running; a two-frame style therefore takes two calls.
				while (running) {
					// Repeat rendering and encoding frames
					renderFrame(sb.toString());
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The preview message removed above is posted again, and the user is told.
			handler.sendEmptyMessageDelayed(0, 500);
			Toast.makeText(this, R.string.sd_not_found, Toast.LENGTH_SHORT).show();
		}
    }
	/**
     * Replace the chars of the input with ImageSpans drawn in the chosen style.
     * @param wholeString Whole input string
     */
    final void applyImageSpans(String wholeString) {
    	
    	int inputTextLength = textInput.getText().length();
    	Editable editable = textInput.getText();
    	
    	// Object.class fetches every span over the text; only ImageSpans are removed, so spans of
    	// any other type stay in place.
    	Object[] spans = textInput.getText().getSpans(0, inputTextLength, Object.class);
    	
    	// Remove the old ImageSpans
    	for (int i=0; i < spans.length; i++) {
    		if (spans[i] instanceof ImageSpan) {
   
    			editable.removeSpan(spans[i]);
    		}
    	}
    	
    	Bitmap bitmap = null;
    	if (styleName != null) {
    		for (int index = 0; index < wholeString.length(); index++) {
				// frameIndex is shared with renderFrame: a -1 left by the last cycle becomes 0
				// here, and the single increment after the loop moves the whole text on by one
				// frame per call.
				if (frameIndex == -1) frameIndex = 0;
				String currentChar = wholeString.substring(index, index + 1);
				bitmap = applyStyleFrame(bitmap, currentChar, index, wholeString);
				// Marking the tile as 240 dpi makes the ImageSpan's drawable scale by screen
				// density / 240, so on a 480 dpi screen each tile shows at twice its pixel size.
				bitmap.setDensity(240);
				ImageSpan span = new ImageSpan(this, bitmap);
				// Each span covers exactly one char, [index, index + 1), and EXCLUSIVE_EXCLUSIVE
				// keeps text inserted at its edges out of the span.
				textInput.getText().setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    		frameIndex++;
    	}
    }
    
    /**
     * Resolves a color resource to the ARGB int that the draw helpers set on textPaint.
     */
    private int getColorRes(int colorId) {
    	return getResources().getColor(colorId);
    }
	
	/**
	 * Load the names of the typefaces that can be used into a list.
	 * @return List of typeface names which can be used.
	 */
    private static List loadFontList() {
    	// If /system/fonts is not a directory the list stays empty; otherwise "Default Typeface"
    	// comes first, then each file name with every ".ttf" removed, in the unsorted order
    	// listFiles returns. "Sample.ttf" becomes "Sample", while other extensions stay as they
    	// are.
    	List fonts = new ArrayList();
    	File file = new File("/system/fonts/");
    	if (file.isDirectory()) {
    		fonts.add("Default Typeface");
    		for (File fontFile : file.listFiles())
    			fonts.add(fontFile.getName().replace(".ttf", ""));
    	}
		return fonts;
    }
    
    /**
     * Slide the bottom panel in or out.
     */
    private void toggleBottomPanel() {
        // clearAnimation stops any running slide first, and duration 0 applies each slide at once.
        // Hiding passes 0 and -240 times the display density; showing passes -240 times the int
        // density field and 0, e.g. -480 and 0 at density 2. bottomPanelOpen follows each change.
        bottomFragment.clearAnimation();
        if (bottomPanelOpen) {
        	// Slide to hide the sub menu
        	SlideAnimation animation = new SlideAnimation(bottomFragment, 0, (int) (-240 * getResources().getDisplayMetrics().density));
        	animation.setDuration(0);
        	bottomFragment.startAnimation(animation);
        	bottomPanelOpen = false;
        } else {
        	SlideAnimation animation = new SlideAnimation(bottomFragment, (int) (-240 * density), 0);
        	animation.setDuration(0);
        	bottomFragment.startAnimation(animation);
        	bottomPanelOpen = true;
        }
    }
    
    /**
     * Override onBackPressed method to hide bottom panel.
     */
    @Override
	public void onBackPressed() {
    	// Back first closes an open bottom panel; only when it is already closed does the activity
    	// handle back as usual.
    	if (bottomPanelOpen) {
    		toggleBottomPanel();
    	} else super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// All three buttons lose their pressed background; the clicked one gets it back at the end
		// only if the panel ends up open.
		inputButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
		styleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
		fontsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
		
		// The panel's content is cleared on every click; the style and fonts cases add their list
		// back below.
		bottomFragment.removeAllViews();
		
		// Toggle the panel when the same button is pressed again or the panel is closed
		if (((id == lastClickedId) || lastClickedId == 0)
				&& id != R.id.btn_input
				|| !bottomPanelOpen) {
			// A closed panel always toggles open. An open panel closes when the same non-input
			// button is clicked again, or on the very first click. Switching between style and
			// fonts keeps it open, and clicking input while it is open leaves the hiding to the
			// input case below.
			toggleBottomPanel();
		}
		InputMethodManager mgr = (InputMethodManager) FromWeixinActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (id) {
		case R.id.btn_input: {
	        // The input button toggles the keyboard and always hides the panel, even when the
	        // toggle above just opened it.
	        mgr.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
			SlideAnimation a = new SlideAnimation(bottomFragment, 0, (int) (-240 * getResources().getDisplayMetrics().density));
			a.setDuration(0);
			bottomFragment.startAnimation(a);
			this.bottomPanelOpen = false;
			break;
		}
		case R.id.btn_style: {
        	// Use style fragment as bottom panel
        	if (keyboardShown) {
    	        // Hide soft keyboard
    	        mgr.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            	// When the keyboard is up, it is hidden and the panel is shown here directly and
            	// marked open.
            	SlideAnimation sa = new SlideAnimation(bottomFragment, (int) (-240 * density), 0);
            	sa.setDuration(0);
            	bottomFragment.startAnimation(sa);
            	this.bottomPanelOpen = true;
        	}
        	LayoutInflater inflater = LayoutInflater.from(this);
        	// Inflate menu
			View menu = inflater.inflate(R.layout.layout_style, null);
			
			// Init list view
			ListView lv = (ListView) menu.findViewById(R.id.lv);
			
			StyleListAdapter adapter = new StyleListAdapter(FromWeixinActivity.this, FromWeixinActivity.this);
			
			// The header is added before setAdapter; older Android versions reject addHeaderView
			// after an adapter is set.
			lv.addHeaderView(inflater.inflate(R.layout.style_header, null));
			
			lv.setCacheColorHint(Color.TRANSPARENT);
			
			lv.setAdapter(adapter);
			
			// The item listener gets the same adapter instance that backs the list.
			lv.setOnItemClickListener(new StyleItemClickListener(FromWeixinActivity.this, adapter));
			// Add new menu
			bottomFragment.removeAllViews();
			bottomFragment.addView(menu);
			break;
		}
		case R.id.btn_fonts: {
        	// Use font fragment as bottom panel
        	if (keyboardShown) {
		        // Hide soft keyboard
		        mgr.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
	        	// Same keyboard handling as the style case: hide it, then show the panel and mark
	        	// it open.
	        	SlideAnimation sa = new SlideAnimation(bottomFragment, (int) (-240 * density), 0);
	        	sa.setDuration(0);
	        	bottomFragment.startAnimation(sa);
	        	this.bottomPanelOpen = true;
        	}
        	
        	LayoutInflater inflater1 = LayoutInflater.from(this);
        	// Inflate sub menu
			View sub = inflater1.inflate(R.layout.layout_style, null);
			
			// Init list view
			ListView lv1 = (ListView) sub.findViewById(R.id.lv);
			
        	// The font list allows one checked row, unlike the style list.
        	lv1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			FontListAdapter2 adapter1 = new FontListAdapter2(FromWeixinActivity.this, this);
			
			lv1.setCacheColorHint(Color.TRANSPARENT);
			
			// The same header layout as the style list, relabeled with choose_font.
			View header = inflater1.inflate(R.layout.style_header, null);
			((TextView) header.findViewById(R.id.style_font)).setText(R.string.choose_font);
			
			lv1.addHeaderView(header);
			
			lv1.setAdapter(adapter1);
			lv1.setOnItemClickListener(new FontItemClickListener(FromWeixinActivity.this, adapter1));
			
			// Add menu
			bottomFragment.removeAllViews();
			bottomFragment.addView(sub);
			break;
		}
		}
		// Kept for the toggle test of the next click.
		lastClickedId = v.getId();
		if (bottomPanelOpen) v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pressed));
	}
    
    /**
     * Stored style index, 0 if never set; it is a separate key from "stylename", which selects the
     * drawing style.
     */
    final int getStyle() {
    	return prefs.getInt("style", 0);
    }
    
    final void setStyle(int style) {
    	prefsEditor.putInt("style", style);
    	prefsEditor.commit();
    }
    
    final int getFontIndex() {
    	return prefs.getInt("font_index", 0);
    }
    
    final void setFontIndex(int fontIndex) {
    	prefsEditor.putInt("font_index", fontIndex);
    	prefsEditor.commit();
    }
    
    /**
     * Writes only the stored preference; the styleName field that rendering reads is not changed
     * here and is loaded from this key in onCreate.
     */
    final void setStyleName(String styleName) {
    	prefsEditor.putString("stylename", styleName);
    	prefsEditor.commit();
    }
    
    /**
     * Unlike toggleBottomPanel this only hides, and it also removes the panel's views, so the next
     * opening starts empty.
     */
    final void hideBottomPanel() {
		SlideAnimation sa = new SlideAnimation(bottomFragment, 0, (int) (-240 * getResources().getDisplayMetrics().density));
		sa.setDuration(0);
		bottomFragment.startAnimation(sa);
		bottomFragment.removeAllViews();
		bottomPanelOpen = false;
	}
	 
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The menu holds the help, about and send items handled in onOptionsItemSelected.
		getSupportMenuInflater().inflate(R.menu.send_action_provider, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.help_provider:
			startActivity(new Intent(this, Helper.class));
			break;
		case R.id.about_provider:
			startActivity(new Intent(this, About.class));
			break;
		case R.id.sender_provider:
			// Sending needs some text; a null or empty input shows no_input instead of encoding.
			if (inputText == null || inputText.length() == 0) {
				Toast.makeText(this, R.string.no_input, Toast.LENGTH_LONG).show();
			} else {
				generateGif();
			}
			break;
		}
		// The superclass result is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume, which posts message 0 again after 500 ms.
		handler.removeMessages(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Clears the static isWeixin flag of the bundled ActivityChooserView each time the
		// activity comes to the front.
		ActivityChooserView.isWeixin = false;
		
		// An open panel is closed and emptied on return, after the text field's focus is cleared.
		if (bottomPanelOpen) {
			textInput.clearFocus();
			hideBottomPanel();
		}
		InputMethodManager mgr = (InputMethodManager) FromWeixinActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY toggles the soft keyboard, hiding it only if it was shown implicitly.
        mgr.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        handler.sendEmptyMessageDelayed(0, 500);
    }
	
	@Override
	public void onNewIntent(Intent intent) {
		// A new intent replaces the stored extras, so a GIF sent later answers the newest request
		// and not the one that created the activity.
		super.onNewIntent(intent);
		
		// Keep the extras of the new intent
		extras = intent.getExtras();
	}
	
}
