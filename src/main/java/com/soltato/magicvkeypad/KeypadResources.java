/*
 * Resolves resource names to ids at runtime through Resources.getIdentifier. Each field holds a
 * bare entry name; each getter adds a type prefix and searches the app's package, or the
 * framework's package for colors. Lookup is by string, so a name missing from the app gives 0 at
 * runtime rather than a compile error. Renaming a resource therefore means changing the matching
 * string here.
 */
package com.soltato.magicvkeypad;

import android.content.Context;

public final class KeypadResources {
    /**
     * Supplies getResources() and getPackageName() to every lookup; with a null context every
     * getter throws NullPointerException.
     */
    private Context context = null;
    /**
     * Names carry no type. The getter that is called decides whether "ds_no_0" is searched as a
     * drawable, an id or a layout.
     */
    protected String noZeroRes = "ds_no_0";
    /**
     * Ends in an underscore, as do textBigPrefix and keyCpPrefix, so on its own it is only the
     * leading part of an entry name.
     */
    protected String textSmallPrefix = "ds_txt_s_";
    protected String textSmallRes = "ds_txt_s";
    protected String textBigPrefix = "ds_txt_big_";
    protected String noCRes = "ds_no_c";
    /**
     * These are public and non-final, so a caller can assign another name before calling a getter
     * and make that lookup resolve a different resource.
     */
    public String noBgNormal = "ds_no_bg_nor";
    public String textBgNormal = "ds_txt_bg_nor";
    protected String topBtnBgSelector = "ds_btn_top_bg_selector";
    protected String keyBtnBgSelector = "ds_btn_key_bg_selector";
    protected String btnNo0 = "ds_btn_no_0";
    private String numWhite0 = "num_white_0";
    public String btnNoReplace = "ds_btn_no_replace";
    public String charActivityLayout = "ds_charactivity";
    public String charActivityName = "char_activity";
    public String insertBoxLayout = "insertbox";
    private String charOkCancelLayout = "char_okcancel_layout";
    public String charInsertPinLayout = "char_insertPin";
    public String charKeyInsertPin = "char_key_insertPin";
    public String keyCpShift = "key_cp_shift";
    public String charInsertBoxDelete = "char_insert_box_delete";
    public String keyCpClose = "key_cp_close";
    public String keyCpChange = "key_cp_change";
    public String keyCpReplace = "key_cp_replace";
    public String keyCpDelete = "key_cp_delete";
    public String keyCpSpace = "key_cp_space";
    public String charOkButton = "char_ok";
    public String charCancelButton = "char_cancel";
    public String charKeyOk = "char_key_ok";
    public String charKeyCancel = "char_key_cancel";
    public String charKeypadWidget = "charKeypad";
    public String charKeypadLayout = "char_keypad";
    /**
     * The leading part shared by keyCpShift, keyCpClose, keyCpChange and the other key_cp_ names.
     */
    public String keyCpPrefix = "key_cp_";
    protected String charFirstLine = "char_first_line";
    protected String charSecondLine = "char_second_line";
    protected String charThirdLine = "char_third_line";
    protected String charFourthLine = "char_forth_line";
    public String numKeypadRes = "numkeypad";
    public String numWidgetKeypadRes = "numwidgetkeypad";
    public String numTranslucentKeypadRes = "numtranslucentkeypad";
    public String numActivityLayout = "ds_numactivity";
    public String numEditView = "num_editView";
    public String numRowKeyInsertPin = "num_rowkey_insertPin";
    public String numKeypadLayout = "num_keypad";
    public String numKeypadWidgetLayout = "num_keypad_widget";
    public String numKeypadTranslucentLayout = "num_keypad_translucent";
    public String numKeypadFourLines = "num_keypad_fourlines";
    public String numKeyboardRow = "num_Keyboard_row";
    public String numKeyboardRowRight = "num_Keyboard_row_right";
    public String activityView = "activity_view";
    public String keyDelete = "key_delete";
    public String keyWidgetDelete = "key_widget_delete";
    /**
     * The char keypad's click and long-click listeners resolve this with getIdId to recognise the
     * delete key by its view id.
     */
    public String keyTranslucentDelete = "key_translucent_delete";
    public String numOk = "num_ok";
    public String numCancel = "num_cancel";
    public String keyReplace = "key_replace";
    public String numFourLinesKeypad = "numFourLinesKeypad";
    public String keyFourLinesOk = "key_four_lines_ok";
    public String keyFourLinesDelete = "key_four_lines_delete";
    public String keyFourLinesReplace = "key_four_lines_replace";
    public String logoKeypadBlank = "logo_keypad_blank";
    public String noTxtBgSelector = "ds_no_txt_bg_selector";
    public String widgetBgSelector = "ds_widget_bg_selector";
    /**
     * Resolved with getDrawableId and set as a char key's background when a touch on that key is
     * released.
     */
    public String translucentBgSelector = "ds_translucent_bg_selector";
    /**
     * Overlay drawable put on the pressed number key and three other keys on touch down;
     * num01Normal below restores every key.
     */
    public String num01Overlay = "num01_ovr";
    public String num01Normal = "num01_nor";
    /**
     * Package-private, unlike the public names around it.
     */
    String numOverlay = "num_ovr";
    String numNormal = "num_nor";
    public String numRowKeyOk = "num_rowkey_ok";
    public String numRowKeyCancel = "num_rowkey_cancel";
    public String keyRowReplace = "key_row_replace";
    public String rightNumRowKeyOk = "right_num_rowkey_ok";
    public String rightNumRowKeyCancel = "right_num_rowkey_cancel";
    public String rightKeyRowReplace = "right_key_row_replace";
    public String rightNumRowKeyInsertPin = "right_num_rowkey_insertPin";
    protected String keyRowNp1 = "key_row_np1";
    protected String keyRowNp0 = "key_row_np0";
    protected String rightKeyRowNp1 = "right_key_row_np1";
    protected String rightKeyRowNp0 = "right_key_row_np0";
    protected String keyNp1 = "key_np1";
    protected String keyNp0 = "key_np0";
    /**
     * The widget keys run from np0 to np11, twelve names, while the translucent set below stops at
     * np9.
     */
    protected String keyWidgetNp0 = "key_widget_np0";
    protected String keyWidgetNp1 = "key_widget_np1";
    protected String keyWidgetNp2 = "key_widget_np2";
    protected String keyWidgetNp3 = "key_widget_np3";
    protected String keyWidgetNp4 = "key_widget_np4";
    protected String keyWidgetNp5 = "key_widget_np5";
    protected String keyWidgetNp6 = "key_widget_np6";
    protected String keyWidgetNp7 = "key_widget_np7";
    protected String keyWidgetNp8 = "key_widget_np8";
    protected String keyWidgetNp9 = "key_widget_np9";
    protected String keyWidgetNp10 = "key_widget_np10";
    protected String keyWidgetNp11 = "key_widget_np11";
    public String widgetBtnNormalShape = "ds_widget_btn_normal_shape";
    public String widgetBtnPressedShape = "ds_widget_btn_pressed_shape";
    protected String keyTranslucentNp0 = "key_translucent_np0";
    protected String keyTranslucentNp1 = "key_translucent_np1";
    protected String keyTranslucentNp2 = "key_translucent_np2";
    protected String keyTranslucentNp3 = "key_translucent_np3";
    protected String keyTranslucentNp4 = "key_translucent_np4";
    protected String keyTranslucentNp5 = "key_translucent_np5";
    protected String keyTranslucentNp6 = "key_translucent_np6";
    protected String keyTranslucentNp7 = "key_translucent_np7";
    protected String keyTranslucentNp8 = "key_translucent_np8";
    protected String keyTranslucentNp9 = "key_translucent_np9";
    /**
     * Twelve names, np0 to np11, as in the widget set.
     */
    protected String keyFourLinesNp0 = "key_four_lines_np0";
    protected String keyFourLinesNp1 = "key_four_lines_np1";
    protected String keyFourLinesNp2 = "key_four_lines_np2";
    protected String keyFourLinesNp3 = "key_four_lines_np3";
    protected String keyFourLinesNp4 = "key_four_lines_np4";
    protected String keyFourLinesNp5 = "key_four_lines_np5";
    protected String keyFourLinesNp6 = "key_four_lines_np6";
    protected String keyFourLinesNp7 = "key_four_lines_np7";
    protected String keyFourLinesNp8 = "key_four_lines_np8";
    protected String keyFourLinesNp9 = "key_four_lines_np9";
    protected String keyFourLinesNp10 = "key_four_lines_np10";
    protected String keyFourLinesNp11 = "key_four_lines_np11";
    public String rowInsertBoxDelete = "row_insert_box_delete";
    public String numKeyOk = "num_key_ok";
    public String numWidgetKeyOk = "num_widget_key_ok";
    /**
     * Resolved with getIdId to recognise the OK key of the translucent char keypad.
     */
    public String numTranslucentKeyOk = "num_translucent_key_ok";
    public String numKeyCancel = "num_key_cancel";
    public String numInsertBoxDelete = "num_insert_box_delete";
    public String numKeyInsertPin = "num_key_insertPin";
    public String numInsertBox = "num_insertbox";
    public String numRowInsertBox = "num_row_insertbox";
    /**
     * Same string as numRowInsertBox, so both resolve to the same id.
     */
    public String numRowInsertBox2 = "num_row_insertbox";
    public String insertBoxDelete = "insert_box_delete";
    public String keyRowDelete = "key_row_delete";
    public String rightKeyRowDelete = "right_key_row_delete";
    public String rightNumRowInsertBox = "right_num_row_insertbox";
    public String rightRowInsertBoxDelete = "right_row_insert_box_delete";
    public String txtBgPress = "ds_txt_bg_press";
    /**
     * Same string as textBgNormal, so both resolve to the same drawable.
     */
    public String txtBgNormalAlt = "ds_txt_bg_nor";

    public KeypadResources(Context context) {
        this.context = context;
    }

    /**
     * For example, "num01_nor" becomes "drawable/num01_nor" and is searched in the app's package.
     */
    public final int getDrawableId(String name) {
        return lookupResourceId("drawable/" + name);
    }

    public final int getIdId(String name) {
        return lookupResourceId("id/" + name);
    }

    public final int getLayoutId(String name) {
        return lookupResourceId("layout/" + name);
    }

    // Looks up a color in the framework's package, not the app's
    public final int getColorId(String name) {
        // Returns 0 when the framework has no color of that name; the app's own colors are never
        // searched.
        return context.getResources().getIdentifier("color/" + name, null, "android");
    }

    private int lookupResourceId(String name) {
        // Given a "type/name" string and a null default type, getIdentifier returns the id, or 0
        // when no such resource exists.
        return context.getResources().getIdentifier(name, null, context.getPackageName());
    }
}
