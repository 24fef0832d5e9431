package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class ButtonTouchListener2 implements View.OnTouchListener {
	ButtonTouchListener2(VirtualKeypadController controllerRef) {
		owner = controllerRef;
	}

	private VirtualKeypadController owner;

	/**
	 * 가상키패드 버튼 터치 이벤트를 처리하는 루틴
	 * 버튼에서 손을 뗄 때 손가락이 버튼 밖으로 움직이지 않았으면 입력으로 처리한다.
	 * 
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false below leaves the event to the button's own handling, so its pressed
		// state still updates.
		int argNum = -1;
		int action = event.getAction();
		
		switch (action) {
        case MotionEvent.ACTION_DOWN:
            // 버튼을 눌렀을 때
            owner.moved = false; // To be checked when finger is lifted up
            break;
            
        case MotionEvent.ACTION_UP:
            // 버튼에서 손을 떼었을 때
            // 메시지 전송
        	if (owner.maxLength == -1 || owner.digitCount < owner.maxLength) {   // if unlimited
        		// 이벤트가 발생한 버튼 범위를 찾기 위해 터치 이벤트가 일어난 버튼만큼 루프를 돌며 버튼 객체를 찾는다.
	   			for (int i = 0; i < owner.digitButtons.length; i++) {
	   				// If v matches none of the buttons, argNum stays -1 and is still passed to
	   				// appendListByte.
	   				if (v.getId() == owner.digitButtons[i].getId()) {
	   					argNum = i;  // 넘버패드의 위치
	   		            owner.digitButtons[i].setBackgroundResource(owner.resourceHelper.getDrawableId(
	   		      	   		owner.resourceHelper.widgetBgSelector));
	   				}
	   			}   // find the button (for)
	   			
	   			// 접근성
	   			if (argNum != -1) {
	   				owner.digitButtons[argNum].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
	   			}
	   			
	   			// 사용자의 손이 터치 스크린 위로 미끄러지지 않았을 경우
	   			if (owner.moved == false) { 
	   				// 자판 정보
					owner.mainHandler.removeMessages(0);	// Clear pending messages
					// The real value never reaches the listener. Only encrypted bytes and a dummy
					// digit are passed on.
					owner.encryptedData = owner.cipher.appendListByte(argNum, owner.layoutHelper.getCurrentChars(), owner.encryptedData);
					// 임의의 더미값 보내기 위한 처리
					owner.dummyDigits += String.valueOf((int)(Math.random() * 10));
					
					owner.digitCount++;

					owner.pushResult(owner.encryptedData, owner.dummyDigits);
					owner.result.setFieldName(owner.label);
					
					// 버튼 타입 설정
					owner.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON); 
					// 콜백 리스너 호출
					owner.clickListener.onMagicVKeypadClick(owner.result);
	   			}
        	} else if (owner.maxLength != -1 && owner.digitCount >= owner.maxLength) {
    			// At the limit the press adds nothing. It is reported as type 13 after the
    			// decrypted copy is cleared.
    			byte[] enc = owner.cipher.decryptInto(owner.result.getEncryptData(), null);
    			MagicVKeypadUtil.clearBuffer(enc);
    			
    			// Handle as max length event
    			owner.result.setButtonType(MagicVKeypadType.OverClick);
    			owner.clickListener.onMagicVKeypadClick(owner.result);
    		}
        	break;
        	
        case MotionEvent.ACTION_MOVE:
            // 화면에서 미끄러졌을 때 (Moved)
            if (v.isPressed() == false) {
            	// isPressed turns false once the finger slides off the view, which cancels the
            	// pending input.
            	owner.moved = true; // To be checked when finger is lifted up
            }
            break;
		}   // switch - touch motion(action), ACTION_DOWN, UP, MOVE
		return false;
	}   // onTouch
	}
