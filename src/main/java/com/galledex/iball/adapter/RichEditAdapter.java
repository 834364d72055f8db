/*
 * Renders a list of RichItem entries as image rows or text rows and tracks at most one selected
 * position. A selected image row shows its menu. A selected text row switches from a preview to an
 * edit box, and typing there is written back into the item. richItems is the same list object as
 * the base items and is handed out by getItems, so callers such as PostReplyAdapter fill it
 * directly. selectItem and clearSelection change selectedPosition and redraw, and getItemView
 * reads it on every bind.
 */
package com.galledex.iball.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galledex.iball.R;
import com.galledex.iball.entity.RichItem;
import com.galledex.iball.entity.RichItem.Type;
import com.galledex.iball.util.KeyboardUtil;
import com.galledex.iball.view.AutoFitImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class RichEditAdapter extends BaseListAdapter implements TextWatcher{
	private boolean editable = true;
	// 选中的position
	private int selectedPosition = -1;
	
	// 与items共用同一对象引用的内容列表
	private List<RichItem> richItems;
	
	/**
	 * These hold the views of whichever text row was bound most recently and are overwritten on
	 * each text bind.
	 */
	private EmojiconEditText editText = null;
	private EmojiconTextView textView = null;
	
	public RichEditAdapter(Context context) {
		super(context);
	}

	public RichEditAdapter(Context context, boolean editable) {
		super(context);
		this.editable = editable;
	}
	
	@Override
	public List<RichItem> getItems() {
		// Aliases lazily, so callers get the backing list even before any notify call.
		if(richItems == null) richItems = items;
		return richItems;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if(richItems == null) richItems = items;
	}
	
	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call instead of reusing convertView, so each row is
		// rebuilt from the item's type.
		if(richItems.get(position).getType() == Type.IMAGE) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_edit_pic, parent, false);
			final AutoFitImageView imageView = (AutoFitImageView) convertView.findViewById(R.id.iv_edit);
			
			ImageLoader.getInstance().displayImage(richItems.get(position).getData(), imageView);
			
			final View menuView = convertView.findViewById(R.id.layout_menu);
			// The menu is hidden by default and shown only for the selected position.
			menuView.setVisibility(View.GONE);
			if(selectedPosition != -1 && selectedPosition == position) {
				// 对选中的项，显示menu
				menuView.setVisibility(View.VISIBLE);
			}
			
		} else if (richItems.get(position).getType() == Type.TEXT){	
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_edit_input, parent, false);
			
			editText = (EmojiconEditText) convertView.findViewById(R.id.et_layout_input);
			textView = (EmojiconTextView) convertView.findViewById(R.id.tv_layout_input);
			
			// 选中项显示编辑框，其余项显示预览
			if(selectedPosition != -1 && selectedPosition == position) {
				editText.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				
				// The item's text is loaded and the cursor is placed at its end.
				editText.setText(richItems.get(position).getData());
				
				editText.setFocusable(true);
				editText.requestFocus();
				editText.setSelection(editText.getText().length());
				
				// The adapter itself is the watcher, so edits flow into onTextChanged and are
				// saved into the selected item.
				editText.addTextChangedListener(this);
				
				if(editText.getText().length() == 0) {
					// An emptied item goes away: nothing stays selected, the list learns the new
					// count now and fetches its rows again once this layout is over.
					richItems.remove(selectedPosition);
					selectedPosition = -1;
					notifyDataSetChanged();
					parent.post(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				} else {
					String oldContent = editText.getText().toString();
					String newContent = textView.getText().toString();
					// When the edit box text equals the preview text, that text is stored back
					// into the selected item.
					if(oldContent.equals(newContent)) {
						richItems.get(selectedPosition).setData(oldContent);
					}
				}
			} else {
				textView.setText(richItems.get(position).getData());
				
				textView.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
			}
			
			
		}
		
		return convertView;
	}
	
	/**
	 * 点击某项，代表选中该项
	 * @param position
	 */
	public void selectItem(int position) {
		// Selecting a new position replaces the old one; tapping the selected position again
		// clears it instead.
		if(selectedPosition != position) {
			selectedPosition = position;
			
			// 弹出输入法
			if(richItems.get(position).getType() == Type.TEXT) {
				// The keyboard is requested only for text items. Images just show their menu.
				KeyboardUtil.showSoftInput(context);
			}
		} else {
			// 点击两次同一项，为取消选中
			clearSelection();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 当某项被选中，点击空白处，取消选中项
	 */
	public void clearSelection() {
		// All guards must pass. Example: selectedPosition 3 in a 3-item list fails the range
		// check, leaving the selection unchanged and not redrawing.
		if(selectedPosition != -1 && richItems!=null && richItems.size()!=0 && selectedPosition<richItems.size()) {
			if(RichItem.Type.TEXT == richItems.get(selectedPosition).getType()) {
				if(editText != null) {
					notifyDataSetChanged();
				}
			} else if(RichItem.Type.IMAGE == richItems.get(selectedPosition).getType()) {
			}
			selectedPosition = -1;
			notifyDataSetChanged();
			
			

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 文本变化时，保存到当前选中项
		richItems.get(selectedPosition).setData(s.toString());
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
}
