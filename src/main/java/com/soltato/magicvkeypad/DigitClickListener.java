package com.soltato.magicvkeypad;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Digit click implementor
 * 사용자의 자판 입력을 감지하고 처리하는 루틴
 * 
 *
 * Class for digit click
 * 
 */
final class DigitClickListener implements View.OnClickListener{
	private VirtualKeypadController owner;
	DigitClickListener(VirtualKeypadController controllerRef) {
		owner = controllerRef;
	}

	@Override
	public void onClick(View v) {
		int argNum = -1;
		// A maxLength of -1 means unlimited. Otherwise a press counts only while digitCount is
		// below the limit.
		if (owner.maxLength == -1 || owner.digitCount < owner.maxLength) {   // 무제한
			for (int i = 0; i < owner.digitButtons.length; i++) {
				if (v.getId() == owner.digitButtons[i].getId()) {
					argNum = i;  // 넘버패드의 위치
				}
			}
			
			// 접근성
			if (argNum != -1) {
				owner.digitButtons[argNum].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
			}
			
			owner.mainHandler.removeMessages(0);	// Clear pending messages
			// Only the button position and the current key layout are passed in. appendListByte
			// works out the real value and returns the updated encrypted buffer.
			owner.encryptedData = owner.cipher.appendListByte(argNum, owner.layoutHelper.getCurrentChars(), owner.encryptedData);
			// 임의의 더미값 보내기 위한 처리
			// A random digit goes to the listener instead of the real one, while still showing how
			// many keys were pressed.
			owner.dummyDigits += String.valueOf((int)(Math.random() * 10));
			owner.digitCount++;  // 읽어들인 수 증가시키기

			// 사용자 입력정보를 콜백 리스너에 전달한다. 일부 데이터는 임의 생성된 값이 전달되도록 한다.
			owner.pushResult(owner.encryptedData, owner.dummyDigits);
			owner.result.setFieldName(owner.label);
			
			// 버튼 타입 설정
			owner.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
			// 콜백 리스너 호출
			owner.clickListener.onMagicVKeypadClick(owner.result);
		} else if (owner.maxLength != -1 && owner.digitCount >= owner.maxLength) {
			// At the limit, the stored data is decrypted and the buffer is cleared right away. The
			// press is reported as type 13, max length reached.
			byte[] enc = owner.cipher.decryptInto(owner.result.getEncryptData(), null);
			MagicVKeypadUtil.clearBuffer(enc);
			
			// Handle as max length event
			owner.result.setButtonType(MagicVKeypadType.OverClick);
			owner.clickListener.onMagicVKeypadClick(owner.result);
		}
	}
}
