/*
 * Touch handler for digit keys when multi-click mode is on. Pressing a key shades it and three
 * other keys picked at random. Lifting clears all shading and, if the finger never slid off,
 * appends the key's encrypted byte, adds one random dummy digit, raises digitCount and reports the
 * result to the listener. The shared owner.moved flag links the three actions: down clears it, a
 * move off the key sets it, and up reads it. Once digitCount has reached a set maxLength, lifting
 * reports OverClick instead.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class ButtonHighlightTouchListener2 implements View.OnTouchListener {
	ButtonHighlightTouchListener2(VirtualKeypadController controllerRef) {
		owner = controllerRef;
	}

	private VirtualKeypadController owner;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stays -1 when v matches none of the digit buttons.
		int argNum = -1;
		int action = event.getAction();
		int[] positions = new int[3];
		
		switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Pressed
        	owner.moved = false; // To be checked when finger is lifted up
        	
        	// Highlight keys
       		if (owner.maxLength == -1 || owner.digitCount < owner.maxLength) {   // 무제한 일때
       			// 미리 클릭한 버튼 위치를 기준으로 3개 버튼을 뽑음
       			for (int i = 0; i < owner.digitButtons.length; i++) {
       				if (v.getId() == owner.digitButtons[i].getId()) {
       					argNum = i;  // 넘버패드의 위치
	       				owner.digitButtons[argNum].setBackgroundResource(owner.resourceHelper.getDrawableId(
	           		      		owner.resourceHelper.widgetBtnPressedShape));
	           			// Returns three distinct indices in 0..9, none equal to argNum or to
	           			// either spacer index; e.g. with argNum 4 and spacers 1 and 7, {0, 9, 3}
	           			// is a possible result.
	           			positions = owner.pickRandomDigits(argNum);
       				}
       			}
       			
        		// 뽑은 버튼 강조
       			for (int k = 0; k < 3; k++) {
    	   			owner.digitButtons[positions[k]].setBackgroundResource(owner.resourceHelper.getDrawableId(
           		      		owner.resourceHelper.widgetBtnPressedShape));
    			 }
        	}
            break;
        case MotionEvent.ACTION_UP:
            // Released
            // Send message
        	if (owner.maxLength == -1 || owner.digitCount < owner.maxLength) {   // 무제한 일때
        		// 접근성
        		for (int i = 0; i < owner.digitButtons.length; i++) {
       				if (v.getId() == owner.digitButtons[i].getId()) {
       					argNum = i;  // 넘버패드의 위치
       				}
       			}
        		
        		if (argNum != -1) {
	   				owner.digitButtons[argNum].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
	   			}
        		
	   			// Reset highlight
	   			for (int k = 0; k < owner.digitButtons.length; k++) {
	      			owner.digitButtons[k].setBackgroundResource(owner.resourceHelper.getDrawableId(
	            		  	owner.resourceHelper.widgetBtnNormalShape));
	   			}
	   			
            	// A slide off the key during this touch leaves moved true, so the release enters
            	// nothing.
            	if (owner.moved == false) {
		   			owner.mainHandler.removeMessages(0);	// Clear pending messages 
					owner.encryptedData = owner.cipher.appendListByte(argNum, owner.layoutHelper.getCurrentChars(), owner.encryptedData);
					
					// 임의의 더미값 보내기 위한 처리
					owner.dummyDigits += String.valueOf((int)(Math.random() * 10));
					
					// Pass event to observer
					owner.digitCount++;

					owner.pushResult(owner.encryptedData, owner.dummyDigits);
					owner.result.setFieldName(owner.label);
					owner.result.setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON); 
					owner.clickListener.onMagicVKeypadClick(owner.result);
            	}
	   			
        	} else if (owner.maxLength != -1 && owner.digitCount >= owner.maxLength) {
        		// Reached when a limit is set and already met, e.g. maxLength 6 with digitCount 6.
        		// The last result is decrypted only so the plain copy can be wiped at once; the
        		// result goes out again with only its type changed.
        		byte[] enc = owner.cipher.decryptInto(owner.result.getEncryptData(), null);
    			MagicVKeypadUtil.clearBuffer(enc);    			
    			// Handle as max length event
    			owner.result.setButtonType(MagicVKeypadType.OverClick);
    			owner.clickListener.onMagicVKeypadClick(owner.result);
        		// Reset highlight
	   			for (int k = 0; k < owner.digitButtons.length; k++) {
	      			owner.digitButtons[k].setBackgroundResource(owner.resourceHelper.getDrawableId(
	            		  	owner.resourceHelper.widgetBtnNormalShape));
	   			}
        	}
            break;
        case MotionEvent.ACTION_MOVE:
            // Moved
        	// 터치 미끄러짐
            if (v.isPressed() == false) {
            	// isPressed turns false once the finger leaves the key's bounds, so all shading is
            	// cleared.
            	owner.moved = true; // To be checked when finger is lifted up
            	// Reset highlight
	   			for (int k = 0; k < owner.digitButtons.length; k++) {
	      			owner.digitButtons[k].setBackgroundResource(owner.resourceHelper.getDrawableId(
	            		  	owner.resourceHelper.widgetBtnNormalShape));
	   			}
            }
            break;
		}
		// Returning false leaves the event to the button's own handling as well.
		return false;
	}
}
