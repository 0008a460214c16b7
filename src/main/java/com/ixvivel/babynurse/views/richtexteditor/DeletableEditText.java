/*
 * An EditText whose input connection turns a one-character backward delete from the input method
 * into a DEL key press, so key listeners on the field see backspace even when the keyboard deletes
 * text without sending key events.
 */
package com.ixvivel.babynurse.views.richtexteditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class DeletableEditText extends EditText {

	public DeletableEditText(Context context) {
		super(context);
	}

	public DeletableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeletableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 包装 InputConnection，将单字符删除转换为删除键事件，使删除键监听能收到回调
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		return new DeleteKeyInputConnection(connection, true);
	}

	private class DeleteKeyInputConnection extends InputConnectionWrapper {

		public DeleteKeyInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);

		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			boolean isSuccess = true;
			// Only the plain backspace case (one character before the caret, none after) becomes a
			// DEL down then up event, and the up is sent only if the down succeeded; larger or
			// forward deletes pass through unchanged.
			if (beforeLength == 1 && afterLength == 0) {
				boolean downRet = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				isSuccess = downRet && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			} else
				isSuccess = super.deleteSurroundingText(beforeLength, afterLength);
			return isSuccess;
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			return super.sendKeyEvent(event);
		}
	}
}
