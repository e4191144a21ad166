/*
 * Turns typed text into animated, per-character images and exports them as a GIF. Each character
 * becomes a cell bitmap: a style background asset with the character drawn on it. A shared step
 * counter, frameIndex, picks the background, colour, size and offset for every character.
 * showPreview redraws the EditText's image spans at one step per call. The export path draws all
 * characters into a grid of up to six columns for each step and passes each grid to a GIF encoder
 * until the style's cycle wraps. It then shares the result through the WeChat API or an Android
 * send intent, and the activity also keeps the bottom style and font panel, the keyboard and the
 * saved preferences.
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
import android.net.Uri;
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.zalredex.common.AppKeys;
import com.zalredex.common.BitmapUtil;
import com.zalredex.common.SlideAnimation;
import com.zalredex.common.gif.GifEncoder;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.umeng.analytics.MobclickAgent;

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
 * Listens itself for clicks on the three toolbar buttons; the text field, layout and handlers get
 * separate listener objects, built in onCreate with this activity passed in.
 */
public class MainActivity extends SherlockActivity implements View.OnClickListener{

	private ShareActionProvider shareProvider;
	
	/**
	 * Used as the WeChat emoji's file path after export; the other sharing code spells out
	 * /sdcard/xuancaizi/final.gif directly.
	 */
	private final String gifPath = "sdcard/xuancaizi/final.gif";
	private final String thumbPath = "sdcard/xuancaizi/thumb.png";
	
	/*weixin*/
	private IWXAPI wxApi;
	
	/*图片切换 的定时器*/
	Handler uiHandler;
	/**
	 * Paired with uiHandler; both use message 0, which onResume posts and onPause removes.
	 */
	Handler exportHandler;
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	/*绘图代码的关键变量*/
	String text;//要呈现的文字
	/**
	 * Animation step shared by showPreview, recordText and applyStyle. On a style's last step,
	 * after the last character, applyStyle sets it to -1. The callers' increment then turns that
	 * back into 0, so the steps loop.
	 */
	int frameIndex = 0;
	Canvas frameCanvas;//最终的画布
	/**
	 * Grid bitmap for one GIF frame, sized from the first character's cell on each pass and
	 * dropped after the last frame.
	 */
	Bitmap frameBitmap;//每帧的bitmap
	GifEncoder encoder;//gif编辑器
	FileOutputStream gifStream;//录制gif的流对象
	/**
	 * True when the next recordText pass must allocate a fresh grid; recordText also sets it after
	 * drawing the last character, which is how a complete frame is detected.
	 */
	boolean needNewFrame = false;//是否需要创建新画布了
	String styleName;//当前的样式名称

	/*UI相关*/
	int scale;//density,像素密度
	FrameLayout mainView;//主界面
	EditText editText;
	FrameLayout bottomPanel;//底部pannel
	ImageButton inputButton;
	ImageButton styleButton;
	ImageButton fontsButton;
	/**
	 * Tracks whether the bottom panel is slid in; every slide animation in this class sets it to
	 * match.
	 */
	boolean panelOpen = false;//底部的panel是否打开
	boolean inputVisible;
	List fontNames;//系统字体的列表
	int lastX;
	int lastY;
	int lastClickedId = 0;
	String language;
	Map styleCache = new HashMap();
	
	/*录制相关*/
	boolean recording = true;
	/**
	 * Step of the previous frame given to the encoder. Starting at -3 keeps it below any
	 * frameIndex value, whose lowest is -1, so the first pass can never look like the end of a
	 * cycle.
	 */
	int lastFrame = -3;
	Paint framePaint;
	/**
	 * Shared by both renderGlyph overloads, which set colour, size, filtering, antialiasing and
	 * alignment on every call, so no setting carries over from one character to the next.
	 */
	Paint paint = new Paint();
	
	/**
	 * Back closes an open bottom panel instead of leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		if(this.panelOpen){
			toggleBottomPanel();
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * 打开或者关闭底部panel，关闭时参数依次为0, (int) (-240 * getResources().getDisplayMetrics().density);
	 */
	private void toggleBottomPanel() {
		// Any running slide is cleared first so the new one starts clean. Both slides use duration
		// 0, so the panel jumps to its end position at once and panelOpen flips right away;
		// offsets are -240 times a density figure, in pixels.
		this.bottomPanel.clearAnimation();
		final SlideAnimation anim;
		if(this.panelOpen){
			anim = new SlideAnimation(this.bottomPanel,0, (int) (-240 * getResources().getDisplayMetrics().density));
			anim.setDuration(0);
			bottomPanel.startAnimation(anim);
			this.panelOpen = false;
		}else{
			anim = new SlideAnimation(this.bottomPanel, (int) (-240 * this.scale) , 0);
			anim.setDuration(0);
			bottomPanel.startAnimation(anim);
			this.panelOpen = true;
		}
	}

	private int colorOf(int id){
		return getResources().getColor(id);
	}
	
	/**
	 * Returns the cell bitmap for one character. The branch comes from styleName, the step from
	 * frameIndex, and for some styles a variant from the character's position. On a style's last
	 * step, hit on the last character, frameIndex is set to -1 to mark the end of the cycle. A
	 * name or step that matches no case returns the passed bitmap unchanged, so frameIndex must
	 * stay within the current style's step count.
	 */
	private Bitmap applyStyle(Bitmap bitmap,String word,int index,String words) {
		if(styleName.equals("aiqing")){
			// Four steps, each with its own heart background, in the same colour and size; step 3
			// ends the cycle.
			switch (this.frameIndex) {
			case 0:
				bitmap = renderGlyph("xin_1", word, colorOf(R.color.aiqing_ziti) , 16, 0, 2);
				break;
			case 1:
				bitmap = renderGlyph("xin_2", word, colorOf(R.color.aiqing_ziti) , 16, 0, 2);
				break;
			case 2:
				bitmap = renderGlyph("xin_3", word, colorOf(R.color.aiqing_ziti) , 16, 0, 2);
				break;
			case 3:
				bitmap = renderGlyph("xin_4", word, colorOf(R.color.aiqing_ziti), 16, 0, 2);
				// Only the last character ends the cycle, so every character in one pass is drawn
				// at the same step before the step changes.
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("bianbian")){
			switch (frameIndex) {
			case 0:
				bitmap = renderGlyph("bianbian_1", word, colorOf(R.color.bianbian_ziti) , 14 , -1 , 4);
				break;
			case 1:
				bitmap = renderGlyph("bianbian_2", word, colorOf(R.color.bianbian_ziti) , 16,-1,4);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("caidan")){
			switch (this.frameIndex) {
			case 0:
				bitmap = renderGlyph("dan_1.9", word, colorOf(R.color.caidan_ziti) , 17,-1,-1);
				break;
			case 1:
				bitmap = renderGlyph("dan_2.9", word, colorOf(R.color.caidan_ziti) , 17,-1,2);
				break;
			case 2:
				bitmap = renderGlyph("dan_3.9", word, colorOf(R.color.caidan_ziti) , 17,-1,-1);
				break;
			case 3:
				bitmap = renderGlyph("dan_4.9", word, colorOf(R.color.caidan_ziti) , 17,-1,2);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("kapian")){
			// Repeated subtraction gives index mod 4 for a non-negative index, so kapian_1 to
			// kapian_4 repeat every four characters; e.g. index 9 gives 9-4-4 = 1, kapian_2.
			// Positions 0 and 2 grow from 18 to 20 while 1 and 3 shrink from 20 to 18, so
			// neighbouring cells pulse in opposite phase.
			int mod = index;
			while(mod > 3){
				mod -= 4;
			}
			switch (mod) {
			case 0:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("kapian_1", word, colorOf(R.color.kapian_ziti) , 18);
					break;
				case 1:
					bitmap = renderGlyph("kapian_1", word, colorOf(R.color.kapian_ziti), 20);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
				
			case 1:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("kapian_2", word, colorOf(R.color.kapian_ziti) , 20 , 0, 2);
					break;
				case 1:
					bitmap = renderGlyph("kapian_2", word, colorOf(R.color.kapian_ziti) , 18 , 0, 2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("kapian_3", word, colorOf(R.color.kapian_ziti) , 18 , 0, 2);
					break;
				case 1:
					bitmap = renderGlyph("kapian_3", word, colorOf(R.color.kapian_ziti) , 20 , 0, 2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			case 3:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("kapian_4", word, colorOf(R.color.kapian_ziti) , 20 , 0, 2);
					break;
				case 1:
					bitmap = renderGlyph("kapian_4", word, colorOf(R.color.kapian_ziti) , 18 , 0, 2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("keai")){
			// Even and odd characters use different colour resources on the same background, each
			// growing from size 12 to 14 across two steps.
			switch (index % 2) {
			case 0:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("yifu_1.9", word, colorOf(R.color.keai_ziti1) , 12 , 0, 3);
					break;
				case 1:
					bitmap = renderGlyph("yifu_1.9", word, colorOf(R.color.keai_ziti1) , 14 , 0, 3);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;

			case 1:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("yifu_3.9", word, colorOf(R.color.keai_ziti2) , 12 , 0, 3);
					break;
				case 1:
					bitmap = renderGlyph("yifu_3.9", word, colorOf(R.color.keai_ziti2) , 14 , 0, 3);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("langman")){
			switch (this.frameIndex) {
			case 0:
				// Steps swap between two backgrounds, langman_2 first, with text size 8 then 10,
				// i.e. 20 and 22 px once renderGlyph adds 12.
				bitmap = renderGlyph("langman_2", word, colorOf(R.color.langman_ziti) , 8 , 0, -2);
				break;
			case 1:
				bitmap = renderGlyph("langman_1", word, colorOf(R.color.langman_ziti) , 10,0,-2);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("maomao")){
			switch (frameIndex) {
			case 0:
				bitmap = renderGlyph("cat_1", word, colorOf(R.color.maomao_ziti1) , 13 , -2 , 4);
				break;
			case 1:
				bitmap = renderGlyph("cat_2", word, colorOf(R.color.maomao_ziti2) , 13,-2,4);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("muke")){
			// Same mod-4 rotation as kapian. Alternate positions start large (19, y+3) or small
			// (15, y+2), so neighbouring cells pulse in opposite phase.
			int mod = index;
			while(mod > 3){
				mod -= 4;
			}
			switch (mod) {
			case 0:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("muke_1", word, colorOf(R.color.muke_ziti) , 19 , 0 ,3);
					break;
				case 1:
					bitmap = renderGlyph("muke_1", word, colorOf(R.color.muke_ziti), 15 ,0,2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
				
			case 1:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("muke_2", word, colorOf(R.color.muke_ziti) , 15 ,0,2);
					break;
				case 1:
					bitmap = renderGlyph("muke_2", word, colorOf(R.color.muke_ziti), 19 ,0,3);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("muke_3", word, colorOf(R.color.muke_ziti) , 19 ,0,3);
					break;
				case 1:
					bitmap = renderGlyph("muke_3", word, colorOf(R.color.muke_ziti), 15,0,2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			case 3:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("muke_4", word, colorOf(R.color.muke_ziti) , 15 ,0,2);
					break;
				case 1:
					bitmap = renderGlyph("muke_4", word, colorOf(R.color.muke_ziti), 19,0,3);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("qixi")){
			switch (frameIndex) {
			case 0:
				bitmap = renderGlyph("redheart_1.9", word, colorOf(R.color.qixi_ziti) , 14 , 3, 0);
				break;
			case 1:
				bitmap = renderGlyph("redheart_2.9", word, colorOf(R.color.qixi_ziti) , 14 , 3 , 2);
				break;
			case 2:
				bitmap = renderGlyph("redheart_3.9", word, colorOf(R.color.qixi_ziti) , 14 , 3 , 0);
				break;
			case 3:
				bitmap = renderGlyph("redheart_4.9", word, colorOf(R.color.qixi_ziti) , 14 , 3 , 2);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("shuqian")){
			int mod = index;
			// Index mod 6 picks one of six backgrounds; e.g. index 13 gives 13-6-6 = 1, shuqian_2.
			// Size alternates between 21 and 17, and the y offset between 2 and 1, with the offset
			// order swapped on every other position.
			while(mod > 5){
				mod -= 6;
			}
			switch (mod) {
			case 0:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("shuqian_1", word, colorOf(R.color.shuqian_ziti) , 21,0,2);
					break;
				case 1:
					bitmap = renderGlyph("shuqian_1", word, colorOf(R.color.shuqian_ziti) , 17,0,1);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
				
			case 1:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("shuqian_2", word, colorOf(R.color.shuqian_ziti) , 21,0,1);
					break;
				case 1:
					bitmap = renderGlyph("shuqian_2", word, colorOf(R.color.shuqian_ziti) , 17,0,2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("shuqian_3", word, colorOf(R.color.shuqian_ziti) , 21,0,2);
					break;
				case 1:
					bitmap = renderGlyph("shuqian_3", word, colorOf(R.color.shuqian_ziti) , 17,0,1);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			case 3:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("shuqian_4", word, colorOf(R.color.shuqian_ziti) , 21,0,1);
					break;
				case 1:
					bitmap = renderGlyph("shuqian_4", word, colorOf(R.color.shuqian_ziti) , 17,0,2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			case 4:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("shuqian_5", word, colorOf(R.color.shuqian_ziti) , 21,0,2);
					break;
				case 1:
					bitmap = renderGlyph("shuqian_5", word, colorOf(R.color.shuqian_ziti) , 17,0,1);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			case 5:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("shuqian_6", word, colorOf(R.color.shuqian_ziti) , 21,0,1);
					break;
				case 1:
					bitmap = renderGlyph("shuqian_6", word, colorOf(R.color.shuqian_ziti) , 17,0,2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("shuijing")){
			switch (this.frameIndex) {
			case 0:
				// Both offsets are negative, so text sits 7 px left of centre with its baseline at
				// height/2 + 5; each of the four steps also changes the colour resource.
				bitmap = renderGlyph("blue1.9", word, colorOf(R.color.shuijing_ziti1) , 13,-7,-5);
				break;
			case 1:
				bitmap = renderGlyph("blue2.9", word, colorOf(R.color.shuijing_ziti2) , 13,-7,-5);
				break;
			case 2:
				bitmap = renderGlyph("blue3.9", word, colorOf(R.color.shuijing_ziti3) , 13,-7,-5);
				break;
			case 3:
				bitmap = renderGlyph("blue4.9", word, colorOf(R.color.shuijing_ziti4) , 13,-7,-5);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("shuizhu")){
			// Even characters render here and return; odd characters go on to the switch below.
			switch (index % 2) {
			case 0:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("shuizhu_1.9", word, colorOf(R.color.shuizhu_ziti) , 16,0,-4);
					break;
				case 1:
					bitmap = renderGlyph("shuizhu_1.9", word, colorOf(R.color.shuizhu_ziti) , 16,0,-1);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				return bitmap;

			case 1:
				break;
			default:
				return bitmap;
			}
			// odd indexes only
			switch (this.frameIndex) {
			// Odd positions differ from even ones only at step 0, where the baseline sits 1 px
			// lower (offset -3 against -4).
			case 0:
				bitmap = renderGlyph("shuizhu_1.9", word, colorOf(R.color.shuizhu_ziti) , 16,0,-3);
				break;
			case 1:
				bitmap = renderGlyph("shuizhu_1.9", word, colorOf(R.color.shuizhu_ziti) , 16,0,-1);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("taiyanghua")){
			// Uses the four-argument renderGlyph, so text is centred with its baseline at height/2
			// + 10 and no offsets.
			switch (frameIndex) {
			case 0:
				bitmap = renderGlyph("taiyanghua_1", word, colorOf(R.color.taiyanghua_ziti) , 12);
				break;
			case 1:
				bitmap = renderGlyph("taiyanghua_2", word, colorOf(R.color.taiyanghua_ziti) , 16);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("tianshi")){
			switch (frameIndex) {
			case 0:
				bitmap = renderGlyph("tianshi_1.9", word, colorOf(R.color.tianshi_ziti) , 17 , 1,4);
				break;
			case 1:
				bitmap = renderGlyph("tianshi_2.9", word, colorOf(R.color.tianshi_ziti) , 17 , 1,7);
				break;
			case 2:
				bitmap = renderGlyph("tianshi_3.9", word, colorOf(R.color.tianshi_ziti) , 17 , 1,4);
				break;
			case 3:
				bitmap = renderGlyph("tianshi_4.9", word, colorOf(R.color.tianshi_ziti) , 17 , 1,7);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("xiqing")){
			switch (this.frameIndex) {
			case 0:
				bitmap = renderGlyph("xiqing_1.9", word, colorOf(R.color.xiqing_ziti) , 13,0,-5);
				break;
			case 1:
				bitmap = renderGlyph("xiqing_2.9", word, colorOf(R.color.xiqing_ziti) , 13,0,-3);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("xiaoxiong")){
			switch (frameIndex) {
			case 0:
				bitmap = renderGlyph("xiaoxiong_0", word, colorOf(R.color.xiaoxiong_ziti2) , 16,0,2);
				break;
			case 1:
				bitmap = renderGlyph("xiaoxiong_1", word, colorOf(R.color.xiaoxiong_ziti1) , 18,0,2);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("xingxing")){
			int mod = index;
			while(mod > 5){
				mod -= 6;
			}
			switch (mod) {
			case 0:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("star_1_1.9", word, colorOf(R.color.xingxing_ziti) , 16,-5,2);
					break;
				case 1:
					bitmap = renderGlyph("star_1_2.9", word, colorOf(R.color.xingxing_ziti) , 16,5,2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
				
			case 1:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("star_2_1.9", word, colorOf(R.color.xingxing_ziti) , 16,5,2);
					break;
				case 1:
					bitmap = renderGlyph("star_2_2.9", word, colorOf(R.color.xingxing_ziti) , 16,-5,2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("star_3_1.9", word, colorOf(R.color.xingxing_ziti) , 16,-5,2);
					break;
				case 1:
					bitmap = renderGlyph("star_3_2.9", word, colorOf(R.color.xingxing_ziti) , 16,5,2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			case 3:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("star_4_1.9", word, colorOf(R.color.xingxing_ziti) , 16,5,2);
					break;
				case 1:
					bitmap = renderGlyph("star_4_2.9", word, colorOf(R.color.xingxing_ziti) , 16,-5,2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			case 4:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("star_5_1.9", word, colorOf(R.color.xingxing_ziti) , 16,-5,2);
					break;
				case 1:
					bitmap = renderGlyph("star_5_2.9", word, colorOf(R.color.xingxing_ziti) , 16,5,2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			case 5:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("star_6_1.9", word, colorOf(R.color.xingxing_ziti) , 16,5,2);
					break;
				case 1:
					bitmap = renderGlyph("star_6_2.9", word, colorOf(R.color.xingxing_ziti) , 16,-5,2);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("zhongguoxing")){
			// Text size climbs 12, 16, 20 and drops back to 16 over four steps; only step 0 adds
			// an offset, 1 px down.
			switch (this.frameIndex) {
			case 0:
				bitmap = renderGlyph("love_1", word, colorOf(R.color.zhongguoxing_ziti) , 12,0,1);
				break;
			case 1:
				bitmap = renderGlyph("love_2", word, colorOf(R.color.zhongguoxing_ziti) , 16);
				break;
			case 2:
				bitmap = renderGlyph("love_3", word, colorOf(R.color.zhongguoxing_ziti) , 20);
				break;
			case 3:
				bitmap = renderGlyph("love_4", word, colorOf(R.color.zhongguoxing_ziti) , 16);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("jiaoyin")){
			// Even and odd positions use two backgrounds with opposite size order, 21 to 18 and 18
			// to 21, so alternate cells pulse in opposite phase.
			switch (index % 2) {
			case 0:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("jiaoyin_0", word, colorOf(R.color.jiaoyin_ziti) ,21,0,-10);
					break;
				case 1:
					bitmap = renderGlyph("jiaoyin_0", word, colorOf(R.color.jiaoyin_ziti) ,18,0,-10);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;

			case 1:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("jiaoyin_1", word, colorOf(R.color.jiaoyin_ziti) , 18,0,-10);
					break;
				case 1:
					bitmap = renderGlyph("jiaoyin_1", word, colorOf(R.color.jiaoyin_ziti) , 21,0,-10);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("majiang")){
			// Index mod 3 sets where a cell starts in a three-colour rotation. At step 0,
			// positions 0, 1 and 2 use majiang_ziti, ziti1 and ziti2. Each step moves every cell
			// on by one colour, so three neighbours never share a colour at the same step;
			// background and size stay fixed.
			int mod = index;
			while(mod > 2){
				mod -= 3;
			}
			switch (mod) {
			case 0:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("majiang_0", word, colorOf(R.color.majiang_ziti) , 16,0,5);
					break;
				case 1:
					bitmap = renderGlyph("majiang_0", word, colorOf(R.color.majiang_ziti1) , 16,0,5);
					break;
				case 2:
					bitmap = renderGlyph("majiang_0", word, colorOf(R.color.majiang_ziti2) , 16,0,5);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
				
			case 1:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("majiang_0", word, colorOf(R.color.majiang_ziti1) , 16,0,5);
					break;
				case 1:
					bitmap = renderGlyph("majiang_0", word, colorOf(R.color.majiang_ziti2) , 16,0,5);
					break;
				case 2:
					bitmap = renderGlyph("majiang_0", word, colorOf(R.color.majiang_ziti) , 16,0,5);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (this.frameIndex) {
				case 0:
					bitmap = renderGlyph("majiang_0", word, colorOf(R.color.majiang_ziti2) , 16,0,5);
					break;
				case 1:
					bitmap = renderGlyph("majiang_0", word, colorOf(R.color.majiang_ziti) , 16,0,5);
					break;
				case 2:
					bitmap = renderGlyph("majiang_0", word, colorOf(R.color.majiang_ziti1) , 16,0,5);
					if(index == (words.length() - 1)){
						this.frameIndex = -1;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("naiping")){
			switch (this.frameIndex) {
			case 0:
				// Three steps with the baseline 19 px below the usual point, i.e. at height/2 +
				// 29, and sizes 16, 17 and 19; step 2 ends the cycle.
				bitmap = renderGlyph("naiping_0", word, colorOf(R.color.naiping_ziti) , 16,-2,19);
				break;
			case 1:
				bitmap = renderGlyph("naiping_1", word, colorOf(R.color.naiping_ziti) , 17,-2,19);
				break;
			case 2:
				bitmap = renderGlyph("naiping_2", word, colorOf(R.color.naiping_ziti) , 19,-2,19);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("qipao")){
			switch (this.frameIndex) {
			case 0:
				bitmap = renderGlyph("qipao_0", word, colorOf(R.color.qipao_ziti) , 14,0,-6);
				break;
			case 1:
				bitmap = renderGlyph("qipao_0", word, colorOf(R.color.qipao_ziti) , 16,0,-5);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}else if(styleName.equals("tutu")){
			switch (this.frameIndex) {
			case 0:
				bitmap = renderGlyph("tutu_0", word, colorOf(R.color.tutu_ziti) , 14,0,11);
				break;
			case 1:
				bitmap = renderGlyph("tutu_1", word, colorOf(R.color.tutu_ziti) , 16,0,11);
				if(index == (words.length() - 1)){
					this.frameIndex = -1;
				}
				break;
			default:
				break;
			}
		}
		// Styles without a per-position early exit reach this return; shuizhu's even positions
		// return earlier.
		return bitmap;
	}

	/**
	 * Loads assets/<background>.png and draws it into a new ARGB_8888 bitmap of the same size. It
	 * then draws word centred across, with its baseline 10 px below the vertical centre. Text size
	 * is 12 + size, so 18 gives 30 px; a new bitmap is built on every call.
	 */
	private Bitmap renderGlyph(String background,String word,int fontColor,int size) {
		Bitmap bitmap = null;
		// try-with-resources closes the asset stream once decoding is done.
		try (InputStream in = this.getResources().getAssets().open(background+".png")) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		this.paint.setColor(fontColor);
		this.paint.setTextSize(12 + size);
		this.paint.setFilterBitmap(true);
		this.paint.setAntiAlias(true);
		this.paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawBitmap(bitmap, 0, 0, this.paint);
		// Centre alignment makes the x coordinate the middle of the glyph, not its left edge.
		canvas.drawText(word, canvas.getWidth()/2, (canvas.getHeight()/2)+10, this.paint);
		return bmp;
	}
	
	/**
	 * Same as the four-argument version but shifts the text by adjustX and adjustY pixels. E.g. a
	 * 100×100 background with size 16, adjustX 0 and adjustY 2 draws 28 px text at x 50 with its
	 * baseline at 62.
	 */
	private Bitmap renderGlyph(String background,String word,int fontColor,int size,int adjustX,int adjustY) {
		Bitmap bitmap = null;
		try (InputStream in = this.getResources().getAssets().open(background+".png")) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		this.paint.setColor(fontColor);
		this.paint.setTextSize(12 + size);
		this.paint.setFilterBitmap(true);
		this.paint.setAntiAlias(true);
		this.paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawBitmap(bitmap, 0, 0, this.paint);
		canvas.drawText(word, (canvas.getWidth()/2) + adjustX, (canvas.getHeight()/2)+10 + adjustY, this.paint);
		return bmp;
	}
	
	/**
	 * Replaces every ImageSpan in the EditText with fresh ones, one per character of words at the
	 * matching index, all drawn at the current step. It then advances the step by one, so repeated
	 * calls animate the text. Spans are placed by index, so words must be no longer than the
	 * EditText's text. Spans of other kinds are left in place; with styleName null the old images
	 * are only removed.
	 */
	final void showPreview(String words) {
		int length = editText.getText().length();
		Editable t = this.editText.getText();
		Object[] spans = editText.getText().getSpans(0, length, Object.class); 
		for (int i=0;i<spans.length;i++) { 
			if (spans[i] instanceof ImageSpan){
				t.removeSpan(spans[i]); 
			}
		} 
		
		if (this.styleName != null) {
			Bitmap bitmap = null;
			for (int i = 0; i < words.length(); i++) {
				// A -1 left by an export that returned before its increment is turned back into
				// step 0 here.
				if (this.frameIndex == -1) {
					this.frameIndex = 0;
				}
				String word = words.substring(i, i + 1);
				bitmap = applyStyle(bitmap,word,i,words);

				// Marking the cell as 240 dpi makes the ImageSpan's drawable scale it by screen
				// density / 240, e.g. 4/3 on a 320 dpi screen.
				bitmap.setDensity(240);
				ImageSpan image = new ImageSpan(this,bitmap);
				this.editText.getText().setSpan(image, i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Advanced once per pass, not once per character; after a last step, the -1 set by
			// applyStyle becomes 0 here.
			this.frameIndex++;
		}
	}
	
	
	/**
	 * Builds one GIF frame per call by drawing every character's cell for the current step into a
	 * grid of up to six columns. The finished grid goes to the encoder. Once the step that ends
	 * the style's cycle has been drawn, the GIF is finished and shared. startExport calls it in a
	 * loop until recording turns false, so one call equals one animation step.
	 */
	private void recordText(String words) {
		// length counts words, which has the newlines stripped, so frame width and height follow
		// the cells drawn.
		int length = words.length();
		if (this.styleName != null) {
				Bitmap bitmap = null;
				for (int i = 0; i < words.length(); i++) {
					if (this.frameIndex == -1) {
						this.frameIndex = 0;
					}
					String word = words.substring(i, i + 1);
					bitmap = applyStyle(bitmap,word,i,words);
					
					// Only the first character of a pass allocates the grid, sized from its own
					// cell, so every cell is taken to be the size of the first.
					if (i == 0 & this.needNewFrame) {
						int bitmapHeight = bitmap.getHeight();
						// multi is the row count, ceil(length / 6) with a minimum of 1. E.g.
						// length 13: 13-6 = 7 > 0 gives 2, 13-12 = 1 > 0 gives 3, and 13-18 ≤ 0
						// stops at 3 rows.
						int multi = 1;
						while(true){
							if( (length - multi*6)>0  ){
								multi++;
							}else{
								break;
							}
						}
						int frameHeight = multi * bitmapHeight;
						if(this.styleName.equals("aiqing")){
							frameHeight += 10;
						}
						// Six or more characters fill all six columns, and fewer use one column
						// each; e.g. 4 characters with 80 px cells make a 320 px wide frame.
						if(words.length() > 5){
							this.frameBitmap = Bitmap.createBitmap(bitmap.getWidth() * 6, frameHeight,
									Bitmap.Config.ARGB_8888);
						}else{
							this.frameBitmap = Bitmap.createBitmap(bitmap.getWidth() * words.length() , frameHeight,
									Bitmap.Config.ARGB_8888);
						}
						this.frameCanvas = new Canvas(this.frameBitmap);
						this.framePaint = new Paint();
						this.framePaint.setFilterBitmap(true);
						this.needNewFrame = false;
					}

					// Character i goes at column i mod 6 and row i / 6; e.g. i = 8 with 80×90
					// cells is drawn at (160, 90).
					if(this.frameCanvas != null){
						this.frameCanvas.drawBitmap(bitmap,
								bitmap.getWidth() * columnIndex(i),
								bitmap.getHeight() * rowIndex(i), this.framePaint);
						if (i == (words.length() - 1)) {
							this.needNewFrame = true;
						}
					}

				}
				
				// needNewFrame was just set when the last character of this pass was drawn, so
				// this is true exactly when a complete frame sits in frameBitmap.
				// lastFrame > frameIndex only after applyStyle has wrapped frameIndex to -1, i.e.
				// the cycle's last step was just composed. Two-step style: pass 1 has frameIndex 0
				// and lastFrame -3, so the frame is added and lastFrame becomes 0. Pass 2 ends
				// with frameIndex -1; since 0 > -1, the second frame is added and the GIF is
				// closed.
				if(this.lastFrame > this.frameIndex | this.needNewFrame){
					if(this.recording){
						if(this.lastFrame > this.frameIndex){//整屏录完
							// Final pass: the cycle's last step is added, the grid references are
							// dropped, and the finished GIF is closed and shared before recording
							// stops.
							this.encoder.addFrame(frameBitmap);
							this.needNewFrame = false;
							this.frameCanvas = null;
							this.frameBitmap = null;
							this.framePaint = null;
							if(encoder!=null){
								this.encoder.finish();
								// Reposts the uiHandler message that startExport removed, 500 ms
								// from now.
								uiHandler.sendEmptyMessageDelayed(0, 500);
								
								try {
									this.gifStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}

								// The share target comes from static flags on ActivityChooserView,
								// checked in this order: WeChat chat, WeChat timeline, then any
								// other chosen app.
								if(ActivityChooserView.isWeixin){
									
									// Chat gets the GIF itself as an emoji, with a half-size copy
									// of thumb.png as its thumbnail.
									WXEmojiObject emoji = new WXEmojiObject();
									emoji.emojiPath = gifPath;
									
									WXMediaMessage msg = new WXMediaMessage(emoji);
									msg.title = "Emoji Title";
									msg.description = "Emoji Description";
									
									Bitmap thumbBmp = BitmapFactory.decodeFile("/sdcard/xuancaizi/thumb.png");
									Bitmap thumb = Bitmap.createScaledBitmap(thumbBmp,  thumbBmp.getWidth()/2, thumbBmp.getHeight()/2, true);
									thumbBmp.recycle();
									msg.thumbData = BitmapUtil.bmpToByteArray(thumb);
									
									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = uniqueName("emoji");
									req.message = msg;
									req.scene = 0;//会话
									System.out.println("weixin " + this.wxApi.sendReq(req));
									
								}else if(ActivityChooserView.isTimeLine){
									
									// Timeline gets thumb.png as a still image, not the GIF, with
									// the same half-size thumbnail.
									Bitmap thumbBmp = BitmapFactory.decodeFile("/sdcard/xuancaizi/thumb.png");
									WXImageObject imgObj = new WXImageObject(thumbBmp);
									WXMediaMessage msg = new WXMediaMessage();
									msg.mediaObject = imgObj;
									Bitmap thumb = Bitmap.createScaledBitmap(thumbBmp,  thumbBmp.getWidth()/2, thumbBmp.getHeight()/2, true);
									thumbBmp.recycle();
									msg.thumbData = BitmapUtil.bmpToByteArray(thumb);
									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = uniqueName("img");
									req.message = msg;
									req.scene = 1;//朋友圈
									this.wxApi.sendReq(req);
									
								}else if(ActivityChooserView.shareIntent != null){
									// Line and WhatsApp are sent thumb.png; any other app gets
									// final.gif. The intent built here only updates the action-bar
									// share provider; the activity started is the one held in
									// ActivityChooserView.shareIntent.
									Intent shareIntent = new Intent(Intent.ACTION_SEND);
									shareIntent.setType("image/*");
									if(ActivityChooserView.isLine){
										shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/sdcard/xuancaizi/thumb.png")));
									}else if(ActivityChooserView.isWhatsApp){
										shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/sdcard/xuancaizi/thumb.png")));
									}else{
										shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/sdcard/xuancaizi/final.gif")));
									}
									this.shareProvider.setShareIntent(shareIntent);
									startActivity(ActivityChooserView.shareIntent);
								}
								
							}
							// The return skips the frameIndex increment at the end, leaving
							// frameIndex at -1 for showPreview to reset.
							this.recording = false;
							return;
						}else{
							// Not the last step: the grid is added as a frame, and the next pass
							// will allocate a new one.
							this.needNewFrame = true;
							this.encoder.addFrame(frameBitmap);
							// The first pass also saves its grid as thumb.png before the final
							// pass reads a thumb.png. Every style in applyStyle has at least two
							// steps, so the final branch never runs on pass 1.
							if(this.frameIndex == 0){
								if(ActivityChooserView.isWeixin){
									BitmapUtil.saveBitmap(frameBitmap, "thumb.png");
								}else{
									// Apps other than WeChat get the frame flattened onto opaque
									// white; the WeChat thumbnail keeps its transparency.
									Bitmap thumbBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
									Canvas c = new Canvas(thumbBitmap);
									c.drawARGB(255, 255, 255, 255);
									c.drawBitmap(frameBitmap, 0, 0, null);
									BitmapUtil.saveBitmap(thumbBitmap, "thumb.png");
								}
							}
						}
					}
					// Remembers this step so the next pass can spot the wrap: a later frameIndex
					// smaller than this value means the cycle has just ended.
					this.lastFrame = this.frameIndex;
				}
				
			this.frameIndex++;
		}
	}

	/**
	 * Builds a WeChat transaction id by appending the current time in milliseconds to str; a null
	 * str yields the millisecond count alone.
	 */
	private static String uniqueName(String str) {
		if(str==null) return String.valueOf(System.currentTimeMillis());
		return str + System.currentTimeMillis();
	}

	/**
	 * Row of a cell in a six-column grid, i.e. value / 6 for non-negative values. multi counts the
	 * multiples of 6 at or below value, plus one, so 7 gives multi 2 and row 1, and 0 gives row 0.
	 */
	private static int rowIndex(int value) {
		int multi = 0;
		while (true) {
			if ((value - multi * 6) >= 0) {
				multi++;
			} else {
				break;
			}
		}
		return multi-1;
	}

	/**
	 * Column of a cell in a six-column grid, i.e. value mod 6 for non-negative values; e.g. 14
	 * gives 2.
	 */
	private static int columnIndex(int value) {
		while(value > 5){
			value -= 6;
		}
		return value;
	}
	
	/**
	 * Records the current text as a GIF. It resets the export state, opens
	 * /sdcard/xuancaizi/final.gif for writing and prepares the encoder. It then calls recordText
	 * until the cycle is done, all on the calling thread.
	 */
	final void startExport() {
		// Pending uiHandler messages are removed first, because the export resets and advances
		// frameIndex; recordText posts one again when the GIF is finished.
		this.uiHandler.removeMessages(0);
		this.frameIndex = 0;//每开始一次新录制，就把这个值还原为0
		this.recording = true;
		this.frameCanvas = null;
		this.gifStream = null;
		this.encoder = null;
		// Together with the next line, makes the first recordText pass allocate a new grid and
		// never treat pass 1 as the end of a cycle.
		this.lastFrame = -3;
		this.needNewFrame = true;
		String path = "/sdcard/xuancaizi";
		File file = new File(path + "/final.gif");
		File directory = new File(path);
		directory.mkdirs();
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Newlines are dropped so the grid holds only visible characters; e.g. "ab\ncd" records as
		// four cells in one row.
		String words = "";
		char[] array = this.text.toCharArray();
		for (int i = 0; i < array.length; i++) {
			if (array[i] != '\n') {
				words += String.valueOf(array[i]);
			}
		}
		
		try {
			this.gifStream = new FileOutputStream(file);
			// The encoder is set up in this sequence, ending with beginFrames, before recordText
			// adds any frame.
			this.encoder = new GifEncoder();
			this.encoder.init();

			this.encoder.applyDefaults();
			
			this.encoder.start(gifStream);
			this.encoder.prepareHeader();
			this.encoder.beginFrames();
			
			if (this.text != null) {
				// Each call is one animation step; the loop ends when recordText clears recording
				// after the last step.
				while(recording){
					this.recordText(words);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The preview message removed above is posted again, and the user is told.
			this.uiHandler.sendEmptyMessageDelayed(0, 500);
			Toast.makeText(this, R.string.sd_not_found, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Lists /system/fonts with "Default Typeface" first, then each file name with ".ttf" removed.
	 * If the directory is absent, the list is empty.
	 */
	private static List loadSystemFonts() {
		  List fontNames = new ArrayList();
		  File fontsDir = new File("/system/fonts/");
		  if(fontsDir.isDirectory()) {
			  fontNames.add("Default Typeface");
			  for(File font : fontsDir.listFiles()) {
				  fontNames.add(font.getName().replace(".ttf", ""));
			  }
		  }
		  return fontNames;
		}

	/**
	 * Handles the input, style and fonts buttons. All three lose their highlight, the panel is
	 * emptied and its open state is set from the last button pressed. Then the chosen list or the
	 * keyboard is shown.
	 */
	@Override
	public void onClick(View v) {
		this.inputButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
		this.styleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
		this.fontsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
		int id = v.getId();
		this.bottomPanel.removeAllViews();
		// A different button than last time, or the input button, opens the panel if it is closed.
		// Pressing the same button again, or a first press that is not input (lastClickedId still
		// 0), toggles it. E.g. style then style closes the panel; style then fonts keeps it open.
		if( (id != this.lastClickedId & this.lastClickedId != 0) | (id == R.id.btn_input)){
			if(!this.panelOpen){
				toggleBottomPanel();
			}
		}else{
			toggleBottomPanel();
		}
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (id) {
		case R.id.btn_style:
			// When inputVisible is set, the keyboard is hidden and the panel forced open, so the
			// list shows in the keyboard's place.
			if(this.inputVisible){
				imm.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
				final SlideAnimation anim = new SlideAnimation(this.bottomPanel, (int) (-240 * this.scale) , 0);
				anim.setDuration(0);
				bottomPanel.startAnimation(anim);
				this.panelOpen = true;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			LayoutInflater styleInflater = LayoutInflater.from(this);
			View stylePanel = styleInflater.inflate(R.layout.layout_style,null);
			ListView styleListView = (ListView)stylePanel.findViewById(R.id.lv);
			// Each press builds a new list, adapter and click listener, each given this activity.
			StyleListAdapter2 styleAdapter = new StyleListAdapter2(this,this);
			styleListView.addHeaderView(styleInflater.inflate(R.layout.style_header, null));
			styleListView.setCacheColorHint(Color.TRANSPARENT);
			styleListView.setAdapter(styleAdapter);
			styleListView.setOnItemClickListener(new StyleItemClickListener2(this,styleAdapter));
			this.bottomPanel.removeAllViews();
			this.bottomPanel.addView(stylePanel);
			break;
		case R.id.btn_fonts:
			if(this.inputVisible){
				imm.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
				final SlideAnimation anim = new SlideAnimation(this.bottomPanel, (int) (-240 * this.scale) , 0);
				anim.setDuration(0);
				bottomPanel.startAnimation(anim);
				this.panelOpen = true;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			LayoutInflater li = LayoutInflater.from(this);
			View ll = li.inflate(R.layout.layout_style,null);
			ListView listView = (ListView)ll.findViewById(R.id.lv);
			// The font list reuses the style layout, with single choice mode and its header text
			// changed to choose_font.
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			FontListAdapter adapter = new FontListAdapter(this,this);
			listView.setCacheColorHint(Color.TRANSPARENT);
			View headerLayout = li.inflate(R.layout.style_header, null);
			((TextView)headerLayout.findViewById(R.id.style_font)).setText(R.string.choose_font);
			listView.addHeaderView(headerLayout);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new FontItemClickListener2(this,adapter));
			this.bottomPanel.removeAllViews();
			this.bottomPanel.addView(ll);
			break;
		case R.id.btn_input:
			// The input button shows the keyboard and always ends with the panel closed, even when
			// the first branch above has just opened it.
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			final SlideAnimation hidePanelAnim = new SlideAnimation(this.bottomPanel,0, (int) (-240 * getResources().getDisplayMetrics().density));
			hidePanelAnim.setDuration(0);
			bottomPanel.startAnimation(hidePanelAnim);
			this.panelOpen = false;
			break;
		default:
			break;
		}
		this.lastClickedId = v.getId();
		
		// The pressed button is highlighted only while the panel is open; otherwise all three stay
		// plain.
		if(this.panelOpen){
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pressed));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.app_name);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_actionbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setLogo(R.drawable.ic_launcher_actionbar);
		setContentView(R.layout.layout_main);
		this.language = Locale.getDefault().getLanguage();
		this.inputButton = (ImageButton)findViewById(R.id.btn_input);
		this.styleButton = (ImageButton)findViewById(R.id.btn_style);
		this.fontsButton = (ImageButton)findViewById(R.id.btn_fonts);
		this.inputButton.setOnClickListener(this);
		this.styleButton.setOnClickListener(this);
		this.fontsButton.setOnClickListener(this);
		// The fonts button is shown only when the default locale's language is English.
		if(!this.language.equals("en")){
			this.fontsButton.setVisibility(View.GONE);
		}
		this.bottomPanel = (FrameLayout) this.findViewById(R.id.bottom_fragment);
		this.mainView = (FrameLayout)this.findViewById(R.id.main_view);
		mainView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
		this.editText = (EditText) this.findViewById(R.id.text);
		this.editText.setOnLongClickListener(new LongClickListener(this));
		this.editText.addTextChangedListener(new TextChangeWatcher(this));
		this.editText.setOnClickListener(new TextClickListener2(this));
		// Both handlers start idle; onResume posts their first messages.
		uiHandler = new Handler(new PreviewHandlerCallback(this));
		exportHandler = new Handler(new ExportHandlerCallback(this));
		// scale is the display density cut to an int, then adjusted: 1 becomes 2 and 0 becomes 1.
		// E.g. density 0.75 gives 1, 1.0 and 1.5 give 2, and 3.0 stays 3.
		this.scale  = (int)(getResources().getDisplayMetrics().density);
		if(this.scale == 1){
			this.scale = this.scale * 2;
		}
		if(this.scale == 0){
			this.scale = 1;
		}
		this.fontNames = loadSystemFonts();
		this.inputButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pressed));
		prefs = getSharedPreferences("xuancaizi", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Falls back to aiqing when no style name was saved; this is the only place in this class
		// that assigns styleName.
		this.styleName = prefs.getString("stylename", "aiqing");
		// Registers with the WeChat API under AppKeys.APP_ID before any share request is sent.
		this.wxApi = WXAPIFactory.createWXAPI(this,AppKeys.APP_ID);
		this.wxApi.registerApp(AppKeys.APP_ID);
		// Missing external storage only shows a toast; the activity carries on.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.sd_not_found, Toast.LENGTH_SHORT)
					.show();
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.share_action_provider, menu);
	    MenuItem shareItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);
	    shareProvider = (ShareActionProvider) shareItem.getActionProvider();
	    shareProvider.setShareHistoryFileName("share_history.xml");
	    
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/sdcard/xuancaizi/final.gif")));
		shareProvider.setShareIntent(shareIntent);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Opens the help or about screen; every item is also passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case R.id.help_provider:
	    	startActivity(new Intent(this,Helper.class));
	        break;
	    case R.id.about_provider:
	        startActivity(new Intent(this,About.class));
	        break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Removes pending messages from both handlers so neither runs while paused; onResume posts
		// them again.
		this.uiHandler.removeMessages(0);
		this.exportHandler.removeMessages(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// isWeixin is cleared on every resume, so an earlier WeChat choice does not steer the next
		// export's share.
		ActivityChooserView.isWeixin = false;
		// An open panel is closed and the text field loses focus before the keyboard is toggled.
		if(this.panelOpen){
			this.editText.clearFocus();
			this.hideBottomPanel();
		}
		((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
		// Posts message 0 to uiHandler after 500 ms and to exportHandler after 100 ms.
		this.uiHandler.sendEmptyMessageDelayed(0, 500);
		this.exportHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * 隐藏底部panel
	 */
	final void hideBottomPanel() {
		// Unlike toggleBottomPanel, this closes the panel unconditionally and also removes its
		// child views.
		final SlideAnimation anim = new SlideAnimation(this.bottomPanel,0, (int) (-240 * getResources().getDisplayMetrics().density));
		anim.setDuration(0);
		bottomPanel.startAnimation(anim);
		bottomPanel.removeAllViews();
		this.panelOpen = false;
	}
	
	/**
	 * Saved list position, or 0 when none has been saved.
	 */
	final int getStyle(){
		return prefs.getInt("style", 0);
	}
	
	/**
	 * commit writes synchronously on the calling thread and returns once the value is stored.
	 */
	final void saveStyle(int position){
		this.prefsEditor.putInt("style", position);
		this.prefsEditor.commit();
	}
	
	final void saveFontIndex(int fontIndex) {
		this.prefsEditor.putInt("font_index", fontIndex);
		this.prefsEditor.commit();
	}
	
	/**
	 * Only the preference is written; the styleName field is left as it is.
	 */
	final void saveStyleName(String styleName) {
		this.prefsEditor.putString("stylename", styleName);
		this.prefsEditor.commit();
	}
	
	/**
	 * Returns 0 when no font index has been saved.
	 */
	final int getFontIndex() {
		return this.prefs.getInt("font_index", 0);
	}

}
