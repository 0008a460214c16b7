/*
 * Holds a post's body as a vertical run of text fields and image views inside this LinearLayout,
 * each child added by these methods getting an increasing Integer tag that becomes EditData.index.
 * All fields share one key, focus and text listener: backspace at a field's start merges it into
 * the text field above, focus updates lastFocusEdit, and edits are capped at 2000 characters in
 * total. insertImage splits lastFocusEdit at the caret around a new image, buildEditData turns the
 * children into EditData, and notifyDataChange matches images to an edited EditData list by tag,
 * removing or reloading them.
 */
package com.ixvivel.babynurse.views.richtexteditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.libs.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 富文本编辑器
 * 
 */
public class RichTextEditor extends LinearLayout {
	/**
	 * Cap on the characters of all text fields together, checked by the text watcher after every
	 * change.
	 */
	private static final int TEXT_MAX_LEN = 2000;

	private int viewTagIndex = 0; // 新生的view都会打一个tag，对每个view来说，这个tag是唯一的。
	private LinearLayout allLayout; // 这个是所有子view的容器，即本控件自身
	private LayoutInflater inflater;
	private OnKeyListener keyListener; // 所有EditText的软键盘监听器
	private OnFocusChangeListener focusListener; // 所有EditText的焦点监听listener
	/**
	 * Target of insertImage and of the length-cap truncation; it starts as the first field and is
	 * moved to the surviving field when onBackspacePress merges one away.
	 */
	private EditText lastFocusEdit; // 最近被聚焦的EditText
	private TextWatcher textWatcher;

	public RichTextEditor(Context context) {
		this(context, null);
	}

	public RichTextEditor(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflater = LayoutInflater.from(context);

		// 1. 初始化allLayout
		allLayout = this;

		// 2. 初始化键盘退格监听
		// 主要用来处理点击回删按钮时，view的一些列合并操作
		keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 判断是否按下删除键
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					// Acts on the down event, before the field deletes a character, so a press that
					// deletes the first character doesn't merge as well.
					onBackspacePress((EditText) v);
				}
				return false;
			}
		};

		// 3. 初始化焦点改变监听
		focusListener = new OnFocusChangeListener() {
			// 记录最近获得焦点的editText
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lastFocusEdit = (EditText) v;
				}
			}
		};
		
		// 4. 初始化文本输入监听
		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When an edit pushes the total over the limit, the excess is cut from just before
				// the caret of the last focused field. Example: total 2005 with the caret at 100
				// gives newSelectionIndex 95, so characters 95 to 99 are dropped and the caret
				// lands at 95; setText runs this watcher again, but the total is then 2000 so
				// nothing more happens.
				if (getTextSize() > TEXT_MAX_LEN) {
					ToastUtils.showToastShort(getContext(), "内容字数不能超过" + TEXT_MAX_LEN + "个字");
					EditText editText = lastFocusEdit;
					Editable editable = editText.getText();
					int selectionIndex = Selection.getSelectionEnd(editable);
					int newSelectionIndex = selectionIndex - (getTextSize() - TEXT_MAX_LEN);
					String content = editable.toString();
					String newStr = content.substring(0, newSelectionIndex);
					newStr += content.substring(selectionIndex, content.length());
					editText.setText(newStr);
					editText.setSelection(newSelectionIndex);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};

		// 5. 设置基本属性并设置第一个默认的editText
		LinearLayout.LayoutParams firstEditParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The first field fills the layout height with 4dp above and below, so the editor starts
		// with one field to type in.
		firstEditParam.bottomMargin = firstEditParam.topMargin = dip2px(context, 4);
		EditText firstEditText = createEditText("正文，好的内容会成为热门哦");
		allLayout.addView(firstEditText, firstEditParam);
		lastFocusEdit = firstEditText;
	}

	/**
	 * 新增图片
	 * 
	 * @return 新建的图片控件
	 */
	private DataImageView createImageLayout() {
		final DataImageView imageView = (DataImageView) inflater.inflate(R.layout.view_edit_imageview, null);
		imageView.setTag(Integer.valueOf(viewTagIndex++)); // 将新插入的图片这只一个tag
		// 点击图片预览
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<EditData> editDataList = getAllImage();
				// The tapped image's position is found among the image views only, by matching its
				// tag; pos stays -1 if nothing matches, and the whole image list goes to the
				// preview with the value 100.
				int startPos = (Integer) v.getTag();
				int pos = -1;
				for (int i = 0; i < editDataList.size(); i++) {
					EditData ed = editDataList.get(i);
					if (ed.index == startPos) {
						pos = i;
						break;
					}
				}
				if (getContext() instanceof Activity) {
					ActivityNavigator.toImagePreview((Activity) getContext(), editDataList, pos, 100);
				}
			}
		});
		return imageView;
	}

	/**
	 * 删除图片
	 * 
	 * @param view
	 */
	private void deleteImageView(View view) {
		// 如果图片的上一个和下一个都是EditText，且下一个为空，则删除下一个
		int index = allLayout.indexOfChild(view);
		// getChildAt returns null outside the child range, so a first or last image skips the
		// check; removing the empty field after it keeps a blank field from being left next to the
		// one above.
		View preChild = allLayout.getChildAt(index - 1);
		View nextChild = allLayout.getChildAt(index + 1);
		if (preChild != null && preChild instanceof EditText && nextChild != null && nextChild instanceof EditText) {
			EditText nextEdit = (EditText) nextChild;
			String nextStr = nextEdit.getText().toString();
			if (nextStr.length() == 0) {
				allLayout.removeView(nextEdit);
			}
		}
		allLayout.removeView(view);
	}

	/**
	 * 获取最后一个EditText
	 * 
	 * @return EditText
	 */
	private EditText getLastEditText() {
		// Scans from the end so the bottom-most text field wins; returns null only when no
		// EditText child exists, e.g. after clearAllLayout.
		for (int i = allLayout.getChildCount() - 1; i >= 0; i--) {
			View childAt = allLayout.getChildAt(i);
			if (childAt instanceof EditText) {
				return (EditText) childAt;
			}
		}
		return null;
	}

	/**
	 * 获取文本长度
	 * 
	 * @return 所有EditText的文字总数
	 */
	private int getTextSize() {
		int count = 0;
		for (int i = 0; i < allLayout.getChildCount(); i++) {
			View childAt = allLayout.getChildAt(i);
			if (childAt instanceof EditText) {
				count += ((EditText) childAt).getText().length();
			}
		}
		return count;
	}

	/**
	 * 处理软键盘backSpace回退事件
	 * 
	 * @param editTxt 监听此事件的editText
	 */
	private void onBackspacePress(EditText editTxt) {
		// Merging needs the caret at position 0 and a text field directly above; with an image
		// above nothing happens here, and since the listener returns false the key still reaches
		// the field.
		if (editTxt.getSelectionStart() == 0) {
			int childIndex = allLayout.indexOfChild(editTxt);
			// 如果它不是第一个子元素
			View preChild = allLayout.getChildAt(childIndex - 1);
			// 上一个EditText
			if (preChild != null && preChild instanceof EditText) {
				String text = editTxt.getText().toString();
				// 将当前EditText的内容合并到上一个EditText
				EditText preEdit = (EditText) preChild;
				String preText = preEdit.getText().toString();
				// 删除当前EditText,合并文本
				allLayout.removeView(editTxt);
				preEdit.setText(preText + text);
				preEdit.requestFocus();
				preEdit.setSelection(preText.length(), preText.length());
				this.lastFocusEdit = preEdit;
			}
		}
	}

	/**
	 * 在给定的位置 插入EditText
	 * 
	 * @param index 位置
	 * @param editStr editText的显示文字
	 */
	public void addEditTextAtIndex(final int index, CharSequence editStr) {
		EditText editText = createEditText("正文，好的内容会成为热门哦");
		editText.setText(editStr);
		editText.requestFocus();
		editText.setSelection(editStr.length());
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		editParams.topMargin = dip2px(getContext(), 4);
		editParams.bottomMargin = dip2px(getContext(), 4);
		allLayout.addView(editText, index, editParams);
	}

	/**
	 * 在给定的位置 插入图片
	 * 
	 * @param index 位置
	 * @param imagePath 图片地址
	 * @param aspectRatio 宽高比例
	 */
	public void addImageViewAtIndex(final int index, String imagePath, float aspectRatio) {
		DataImageView imageView = createImageLayout(); // 创建图层
		// The ratio is applied as given: the width is fixed at 180dp and the height follows from
		// the ratio, while the path string is stored so buildEditData and getAllImage can report
		// it.
		imageView.setImageURI(Uri.parse(imagePath));
		imageView.setAspectRatio(aspectRatio);
		imageView.setAbsolutePath(imagePath);
		LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(dip2px(getContext(), 180),
				LayoutParams.WRAP_CONTENT);
		imageParam.topMargin = dip2px(getContext(), 4);
		imageParam.bottomMargin = dip2px(getContext(), 4);
		imageParam.gravity = Gravity.CENTER_HORIZONTAL;
		allLayout.addView(imageView, index, imageParam);
	}

	/**
	 * 组装所有item内容
	 * 
	 * @return 非空文本及图片的数据列表
	 */
	public List<EditData> buildEditData() {
		List<EditData> dataList = new ArrayList<EditData>();
		int num = allLayout.getChildCount();
		for (int index = 0; index < num; index++) {
			View itemView = allLayout.getChildAt(index);
			EditData itemData = new EditData();
			// Every child's tag is read as an Integer before its type is checked; empty text
			// fields are skipped, so the list holds non-empty text and images in screen order.
			itemData.index = (Integer) itemView.getTag();
			if (itemView instanceof EditText) {
				EditText item = (EditText) itemView;
				String inputStr = item.getText().toString();
				if (TextUtils.isEmpty(inputStr)) {
					continue;
				}
				itemData.inputStr = inputStr;
			} else if (itemView instanceof DataImageView) {
				DataImageView imageView = (DataImageView) itemView;
				itemData.imagePath = imageView.getAbsolutePath();
			}
			dataList.add(itemData);
		}

		return dataList;
	}

	public void clearAllLayout() {
		// Removes every child, including the first field; lastFocusEdit is left unchanged.
		allLayout.removeAllViews();
	}

	/**
	 * 生成文本输入框，从xml获取初始化完成的EditText
	 * 
	 * @param hint 提示文字
	 * @return 新建的EditText
	 */
	public EditText createEditText(String hint) {
		EditText editText = (EditText) inflater.inflate(R.layout.view_rich_edittext, null);
		editText.setOnKeyListener(keyListener);
		editText.setTag(Integer.valueOf(viewTagIndex++));
		editText.setLineSpacing(dip2px(getContext(), 8), 1f);
		editText.setHint(hint);
		editText.setOnFocusChangeListener(focusListener);
		editText.addTextChangedListener(textWatcher);
		return editText;
	}

	/**
	 * dp 转换为 px
	 * 
	 * @param context
	 * @param dpValue dp值
	 * @return px值
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel before the cast, e.g. 4dp at density 2.75 is 11.0
		// + 0.5, giving 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获取所有子元素中所有图片相关信息
	 * 
	 * @return 图片数据列表
	 */
	public ArrayList<EditData> getAllImage() {
		ArrayList<EditData> editDataList = new ArrayList<EditData>();
		int num = allLayout.getChildCount();
		for (int index = 0; index < num; index++) {
			View itemView = allLayout.getChildAt(index);
			// Only image children are collected, in screen order, with their tags as index; the
			// image click handler searches this list for the tapped image.
			if (itemView instanceof DataImageView) {
				EditData itemData = new EditData();
				itemData.index = (Integer) itemView.getTag();
				DataImageView imageView = (DataImageView) itemView;
				itemData.imagePath = imageView.getAbsolutePath();
				editDataList.add(itemData);
			}
		}
		return editDataList;
	}

	/**
	 * 获取子元素的个数，即追加到末尾时的index
	 * 
	 * @return 子元素个数
	 */
	public int getLastIndex() {
		return allLayout.getChildCount();
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(lastFocusEdit.getWindowToken(), 0);
	}

	/**
	 * 在最近聚焦的EditText的光标位置插入图片
	 * 
	 * @param imagePath 图片地址
	 * @param aspectRatio 宽高比例
	 */
	public void insertImage(String imagePath, float aspectRatio) {
		// The text is split at the caret, both halves are trimmed, and the first half stays in the
		// focused field. Example: "hello world" with the caret at 5 leaves "hello" and carries
		// "world" into a new field after the image.
		String lastEditStr = lastFocusEdit.getText().toString();
		int cursorIndex = lastFocusEdit.getSelectionStart();
		String editStr1 = lastEditStr.substring(0, cursorIndex).trim();
		int lastEditIndex = allLayout.indexOfChild(lastFocusEdit);
		lastFocusEdit.setText(editStr1);
		String editStr2 = lastEditStr.substring(cursorIndex).trim();
		if (editStr2.length() == 0) {
			editStr2 = "";
		}
		// When nothing follows the caret and a text field already comes next, the image goes
		// between the two fields and no new field is made.
		if (editStr2.length() == 0 && allLayout.getChildAt(lastEditIndex + 1) instanceof EditText) {
			// 图片后面是EditText
			addImageViewAtIndex(lastEditIndex + 1, imagePath, aspectRatio);
		} else {
			// Both inserts use the same index, so the image lands before the new field: text,
			// image, then the text after the caret, in a field of its own even when another
			// field follows.
			addEditTextAtIndex(lastEditIndex + 1, editStr2);
			addImageViewAtIndex(lastEditIndex + 1, imagePath, aspectRatio);
		}
		hideKeyBoard();
	}

	/**
	 * 根据给的的数据，更新所有item的内容
	 * 
	 * @param dataList
	 */
	public void notifyDataChange(ArrayList<EditData> dataList) {
		// After a removal the count is re-read and i is stepped back, because deleteImageView can
		// take out both the image and an empty field after it, and the same slot must be checked
		// again.
		int childCount = allLayout.getChildCount();
		// 遍历每一个子item，如果它跟原始数据没有比较到相同的则删除
		for (int i = 0; i < childCount; i++) {
			boolean isRemove = true;
			View itemView = allLayout.getChildAt(i);
			if (itemView instanceof DataImageView) {
				final DataImageView imageView = (DataImageView) itemView;
				for (EditData itemData : dataList) {
					// An image whose tag is missing from dataList is removed; one whose tag
					// matches but whose path differs is reloaded from the new path.
					if (itemData.index == (Integer) imageView.getTag()) {
						isRemove = false; // 数据匹配到了，则不删除
						// 数据匹配后，需要判断是否更新过 图片信息。
						if (!itemData.imagePath.equals(imageView.getAbsolutePath())) {
							// 如果是图片item 并且路径不匹配说明图片更新过 需要重新设置图片并设置比例
							BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
								@Override
								public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
									if (imageInfo != null) {
										// The new ratio comes from the loaded image's own size,
										// e.g. 800x600 gives about 1.33, and is set only once the
										// final image arrives.
										float aspectRatio = imageInfo.getWidth() * 1.f / imageInfo.getHeight();
										imageView.setAspectRatio(aspectRatio);
									}
								}
							};
							DraweeController controller = Fresco.newDraweeControllerBuilder()
									.setUri(itemData.imagePath)// 加载图片路径
									.setTapToRetryEnabled(true)// 加载失败后点击重试
									.setOldController(imageView.getController())// 控制器对象
									.setControllerListener(controllerListener)// 加载图片监听
									.build();
							imageView.setController(controller);
							imageView.setAbsolutePath(itemData.imagePath); // 更新最后的路径
						}
						break;
					}
				}
				// 如果数据匹配不到 则删除。
				if (isRemove) {
					deleteImageView(itemView);
					childCount = allLayout.getChildCount();
					i--; // 因为删掉了一个，所以循环次数要减一
				}
			}
		}
	}

	/**
	 * 显示键盘
	 */
	public void showKeyBoard() {
		// Focuses the bottom-most text field, moves its caret to the end and asks for the soft
		// keyboard; does nothing when no text field exists.
		EditText editText = getLastEditText();
		if (editText != null) {
			editText.requestFocus();
			editText.setSelection(editText.length());
			InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
					Activity.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				inputManager.showSoftInput(editText, 0);
			}
		}
	}

	/**
	 * 富文本内容结构，index为对应view的tag
	 * 
	 */
	public static class EditData implements Serializable {
		/**
		 * buildEditData fills inputStr for text fields and imagePath for images; index holds the
		 * source view's tag, which notifyDataChange uses to match images back.
		 */
		public String inputStr;
		public String imagePath;
		public int index;
	}
}
