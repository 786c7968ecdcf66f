/*
 * Builds a themed dialog with a title, a radio group of text choices and an optional row of icons,
 * and reports the picked choice by its zero-based index. The constructor inflates the layout and
 * caches the three views, so the title setters and populate calls only work after construction.
 * populateChoices gives each button the id idBase plus its index, and the check listener subtracts
 * idBase again to hand the index to an OnChoiceListener.
 */
package com.example.zzb.screenlock;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvaza.launcher3d.util.DensityUtil;
import com.jalvaza.launcher3d.util.Logger;

public class ChooseDialog extends Dialog{
	
	private TextView titleView;
	private RadioGroup choiceGroup;
	private LinearLayout iconContainer;
	/**
	 * The listener recovers an index by subtracting this same value, so it must stay unchanged
	 * between populating and a check; for example, id 1989 maps back to index 2.
	 */
	public static int idBase = 1987;
	
	public ChooseDialog(Context context) {
		this(context,R.style.DownloadAppDialog);
	}
	
	public ChooseDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_simple_choose);
		
		titleView = (TextView)findViewById(R.id.title_dialog_simple_choose);
		choiceGroup = (RadioGroup)findViewById(R.id.rg_dialog_simple_choose);
		iconContainer = (LinearLayout)findViewById(R.id.ll_icons_dialog_simpel_choose);
	}
	
	public void setTitleText(String title){
		titleView.setText(title);
	}
	
	public void setTitleRes(int resId){
		setTitleText(getContext().getResources().getString(resId));
	}
	
	public void populateTextChoices(String[] data, int currentIndex,final OnChoiceListener listener){
		populateChoices(null, data, currentIndex, listener);
	}
	
	public void populateChoices(Drawable[] drawables,String[] data, int currentIndex,final OnChoiceListener listener){
		
		// data must be non-null because its length drives the loop; drawables may be null for a
		// text-only list, but otherwise it must match data one to one.
		if(drawables != null && drawables.length != data.length){
			throw new RuntimeException("drawables' length must be same with data's length");
		}
		
		RadioButton currentButton;
		ImageView iconView;
		
		// Sizes are given in dp and converted to pixels for the current screen density: 5 dp of
		// padding, 10 dp of side padding and 50 dp for both row height and icon size.
		int padding = DensityUtil.dpToPx(getContext(), 5);
		choiceGroup.setPadding(padding, padding, padding, padding);
		int paddingLeft = DensityUtil.dpToPx(getContext(), 10);
		int iconHeight = DensityUtil.dpToPx(getContext(), 50);
		
		// Views are appended to the existing group and icon row, so each call adds to whatever an
		// earlier call already added.
		for (int i = 0; i < data.length; i++) {
			currentButton = new RadioButton(getContext());
			currentButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT,iconHeight));
			currentButton.setPadding(paddingLeft, padding, paddingLeft, padding);
			currentButton.setTextColor(0xff575757);
			currentButton.setText(data[i]);
			currentButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			currentButton.setBackgroundResource(R.drawable.selector_color_for_check_white_window_bg);
			
			// A currentIndex outside 0 to data.length - 1, such as -1, leaves no button checked.
			if(i == currentIndex){
				currentButton.setChecked(true);
			}else{
				currentButton.setChecked(false);
			}
			currentButton.setId(idBase + i);//id偏移idBase，选中时可据此还原下标
			
			if(drawables != null){
				Drawable currentDrawable = drawables[i];
				
				iconView = new ImageView(getContext());
				iconView.setLayoutParams(new LinearLayout.LayoutParams(iconHeight,iconHeight));
				iconView.setPadding(padding, padding, padding, padding);
				iconView.setImageDrawable(currentDrawable);
				iconView.setBackgroundResource(R.drawable.selector_press_transparent_light_gray);
				
				// The icon for the current choice is shown in its pressed state to mirror the
				// checked button.
				if(i == currentIndex){
					iconView.setPressed(true);
				}else{
					iconView.setPressed(false);
				}
				iconContainer.addView(iconView);
			}
			choiceGroup.addView(currentButton);
		}
		
		
		// The listener is attached after the loop, so the initial check does not trigger it; only
		// later changes are reported.
		choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				Logger.log("cur password --- > " + checkedId);
				if(listener != null){
					// The view argument is always passed as null here.
					listener.onOptionChecked(checkedId - idBase, null);
				}
			}
		});
	}
	
	
	public interface OnChoiceListener{
		public void onOptionChecked(int index,View view);
	}
}
