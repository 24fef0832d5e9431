/*
 * Lays out and relabels an on-screen keypad built from ImageButtons. It looks buttons up by
 * resource name through KeypadResources, adds extra MagicVKeypadButton cells to four LinearLayout
 * rows, and picks random positions in those rows where hidden blank keys go. populateKeyboard
 * drives fillButtonRow to set each button's drawable and visibility while it builds displayChars
 * and currentChars, whose entries line up with button positions, with 0 marking a blank;
 * resolveButtonResource and the content descriptions read the same lists. The expected order is
 * createButtonGrid, then regenerateSlots or loadSlots, then a show method, and redrawKeyboard
 * repeats the last shown mode with fresh slots.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class KeypadSetting
{
    // Context
    private Context context = null;

    // Resources
    KeypadResources resourceIds = null;

    // Buttons
    private MagicVKeypadButton[][] buttonGrid = null;

    // Layout
    private LayoutParams layoutParams = null;

    // Key positions
    ArrayList digitOrder = null;
    /**
     * Sorted, distinct positions within the top row that become hidden blank keys. The other three
     * slot lists play the same role for the lower rows.
     */
    private ArrayList topRowSlots = null;
    private ArrayList secondRowSlots = new ArrayList();
    /**
     * Holds twice as many positions as the other slot lists, matching the doubled row 2 of
     * buttonGrid.
     */
    private ArrayList thirdRowSlots = new ArrayList();
    private ArrayList fourthRowSlots = new ArrayList();

    // Label counter
    private int labelCounter;
    /**
     * Stays 2 until createButtonGrid runs; after that it equals extraKeysPerRow. It sets how many
     * slots regenerateSlots draws, the weight of real keys, and the array sizes in getMainButtons.
     */
    private int extraButtonCount = 2;

    // Character lists
    private ArrayList lowercaseKeys = null;
    /**
     * 36 entries, and some values occur twice, which is why resolveButtonResource uses indexOf for
     * some positions and lastIndexOf for others.
     */
    private ArrayList symbolKeys = null;
    /**
     * Static, so every instance and the static random methods share it. Each constructor replaces
     * it, and randomDigitOrder or randomizeKeySequence throw NullPointerException if called before
     * any instance exists.
     */
    private static ArrayList digitKeys = null;
    /**
     * In symbol mode this covers every row. In letter mode it covers the lower rows. A 0 entry
     * marks a blank slot, and entries line up one-to-one with button positions.
     */
    private ArrayList displayChars = null;
    /**
     * Top-row values. They start as a copy of digitKeys, and in letter modes they gain 0 entries
     * at the top-row slot positions.
     */
    private ArrayList currentChars = null;
    
    // State
    private int keyboardMode = -1;
    
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;

    /**
     * When non-null, createButtonGrid, getMainButtons and getAllButtons search this View instead
     * of the Activity. The find methods without the In suffix ignore it.
     */
    private View view = null;


    // ========================================================================
    // Constructor
    // ========================================================================

    public KeypadSetting(Context paramContext)
    {
        // Boxes each table into a mutable ArrayList of Byte, so later contains and indexOf calls
        // must pass Byte values, as they do through Byte.valueOf.
        this.context = paramContext;
        this.resourceIds = new KeypadResources(paramContext);
        this.lowercaseKeys = new ArrayList(Arrays.asList(new Byte[] { (byte) 113, (byte) 119, (byte) 101, (byte) 114, (byte) 116, (byte) 121, (byte) 117, (byte) 105, (byte) 111, (byte) 112, (byte) 97, (byte) 115, (byte) 100, (byte) 102, (byte) 103, (byte) 104, (byte) 106, (byte) 107, (byte) 108, (byte) 122, (byte) 120, (byte) 99, (byte) 118, (byte) 98, (byte) 110, (byte) 109 }));
        this.symbolKeys = new ArrayList(Arrays.asList(new Byte[] { (byte) 33, (byte) 64, (byte) 35, (byte) 36, (byte) 37, (byte) 94, (byte) 38, (byte) 42, (byte) 40, (byte) 41, (byte) 45, (byte) 61, (byte) 43, (byte) 123, (byte) 125, (byte) 91, (byte) 93, (byte) 92, (byte) 58, (byte) 59, (byte) 34, (byte) 39, (byte) 60, (byte) 62, (byte) 44, (byte) 46, (byte) 47, (byte) 63, (byte) 124, (byte) 126, (byte) 96, (byte) 95, (byte) 36, (byte) 35, (byte) 64, (byte) 33 }));
        digitKeys = new ArrayList(Arrays.asList(new Byte[] { (byte) 49, (byte) 50, (byte) 51, (byte) 52, (byte) 53, (byte) 54, (byte) 55, (byte) 56, (byte) 57, (byte) 48 }));
        this.digitOrder = new ArrayList();
        this.topRowSlots = new ArrayList();
        this.displayChars = new ArrayList();
        this.currentChars = new ArrayList();
    }

    /**
     * Same setup as the Context-only constructor, plus the View that the grid and button lookups
     * search.
     */
    public KeypadSetting(Context paramContext, View paramView)
    {
        this.context = paramContext;
        this.resourceIds = new KeypadResources(paramContext);
        this.lowercaseKeys = new ArrayList(Arrays.asList(new Byte[] { (byte) 113, (byte) 119, (byte) 101, (byte) 114, (byte) 116, (byte) 121, (byte) 117, (byte) 105, (byte) 111, (byte) 112, (byte) 97, (byte) 115, (byte) 100, (byte) 102, (byte) 103, (byte) 104, (byte) 106, (byte) 107, (byte) 108, (byte) 122, (byte) 120, (byte) 99, (byte) 118, (byte) 98, (byte) 110, (byte) 109 }));
        this.symbolKeys = new ArrayList(Arrays.asList(new Byte[] { (byte) 33, (byte) 64, (byte) 35, (byte) 36, (byte) 37, (byte) 94, (byte) 38, (byte) 42, (byte) 40, (byte) 41, (byte) 45, (byte) 61, (byte) 43, (byte) 123, (byte) 125, (byte) 91, (byte) 93, (byte) 92, (byte) 58, (byte) 59, (byte) 34, (byte) 39, (byte) 60, (byte) 62, (byte) 44, (byte) 46, (byte) 47, (byte) 63, (byte) 124, (byte) 126, (byte) 96, (byte) 95, (byte) 36, (byte) 35, (byte) 64, (byte) 33 }));
        digitKeys = new ArrayList(Arrays.asList(new Byte[] { (byte) 49, (byte) 50, (byte) 51, (byte) 52, (byte) 53, (byte) 54, (byte) 55, (byte) 56, (byte) 57, (byte) 48 }));
        this.digitOrder = new ArrayList();
        this.topRowSlots = new ArrayList();
        this.displayChars = new ArrayList();
        this.currentChars = new ArrayList();
        this.view = paramView;
    }

    // ========================================================================
    // Find buttons by resource ID
    // ========================================================================

    public final ImageButton[] findFirstRowButtons(ImageButton[] paramArrayOfImageButton)
    {
        // Reads consecutive resource IDs starting at keyRowNp1, so it depends on the generated IDs
        // of this row being numbered one after another.
        int i = this.resourceIds.getIdId(this.resourceIds.keyRowNp1);
        int offset = 0;
        for (int j = 0; j < paramArrayOfImageButton.length; ++j)
        {
            int k = i + offset;
            // When the ID matches Delete or Np0, j is decremented so the same slot is retried with
            // the next ID, while offset keeps growing. For example, if Delete sits at offset 3,
            // slot 3 receives the button at offset 4.
            if ((k != this.resourceIds.getIdId(this.resourceIds.keyRowDelete)) && (k != this.resourceIds.getIdId(this.resourceIds.keyRowNp0)))
                paramArrayOfImageButton[j] = ((ImageButton)((Activity)this.context).findViewById(k));
            else
                --j;
            ++offset;
        }
        // The final slot ends up holding the Np0 button, whatever the loop stored there.
        paramArrayOfImageButton[(paramArrayOfImageButton.length - 1)] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyRowNp0)));
        return paramArrayOfImageButton;
    }

    public final ImageButton[] findSecondRowButtons(ImageButton[] paramArrayOfImageButton)
    {
        // Same walk as findFirstRowButtons over the right-hand row's IDs, skipping its own Delete
        // and Np0 IDs.
        int i = this.resourceIds.getIdId(this.resourceIds.rightKeyRowNp1);
        int offset = 0;
        for (int j = 0; j < paramArrayOfImageButton.length; ++j)
        {
            int k = i + offset;
            if ((k != this.resourceIds.getIdId(this.resourceIds.rightKeyRowDelete)) && (k != this.resourceIds.getIdId(this.resourceIds.rightKeyRowNp0)))
                paramArrayOfImageButton[j] = ((ImageButton)((Activity)this.context).findViewById(k));
            else
                --j;
            ++offset;
        }
        paramArrayOfImageButton[(paramArrayOfImageButton.length - 1)] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.rightKeyRowNp0)));
        return paramArrayOfImageButton;
    }

    public final ImageButton[] findThirdRowButtons(ImageButton[] paramArrayOfImageButton)
    {
        // No IDs are skipped here. The first length-1 slots take consecutive IDs from keyNp1, and
        // Np0 fills the last slot.
        int i = this.resourceIds.getIdId(this.resourceIds.keyNp1);
        for (int j = 0; j < paramArrayOfImageButton.length - 1; ++j)
            paramArrayOfImageButton[j] = ((ImageButton)((Activity)this.context).findViewById(i + j));
        paramArrayOfImageButton[(paramArrayOfImageButton.length - 1)] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyNp0)));
        return paramArrayOfImageButton;
    }

    public final ImageButton[] findTopRowButtons(ImageButton[] paramArrayOfImageButton)
    {
        // Fixed twelve lookups, so the array must have at least 12 elements or an
        // ArrayIndexOutOfBoundsException is thrown.
        paramArrayOfImageButton[0] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp0)));
        paramArrayOfImageButton[1] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp1)));
        paramArrayOfImageButton[2] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp2)));
        paramArrayOfImageButton[3] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp3)));
        paramArrayOfImageButton[4] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp4)));
        paramArrayOfImageButton[5] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp5)));
        paramArrayOfImageButton[6] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp6)));
        paramArrayOfImageButton[7] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp7)));
        paramArrayOfImageButton[8] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp8)));
        paramArrayOfImageButton[9] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp9)));
        paramArrayOfImageButton[10] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp10)));
        paramArrayOfImageButton[11] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp11)));
        return paramArrayOfImageButton;
    }

    public final ImageButton[] findTopRowButtonsIn(ImageButton[] paramArrayOfImageButton, View paramView)
    {
        // Same twelve buttons as findTopRowButtons, searched inside the given View instead of the
        // Activity.
        paramArrayOfImageButton[0] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp0)));
        paramArrayOfImageButton[1] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp1)));
        paramArrayOfImageButton[2] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp2)));
        paramArrayOfImageButton[3] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp3)));
        paramArrayOfImageButton[4] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp4)));
        paramArrayOfImageButton[5] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp5)));
        paramArrayOfImageButton[6] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp6)));
        paramArrayOfImageButton[7] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp7)));
        paramArrayOfImageButton[8] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp8)));
        paramArrayOfImageButton[9] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp9)));
        paramArrayOfImageButton[10] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp10)));
        paramArrayOfImageButton[11] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyWidgetNp11)));
        return paramArrayOfImageButton;
    }

    public final ImageButton[] findBottomRowButtons(ImageButton[] paramArrayOfImageButton)
    {
        // Ten fixed lookups with Np1 to Np9 in slots 0 to 8 and Np0 in slot 9; the array needs at
        // least 10 elements.
        paramArrayOfImageButton[0] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp1)));
        paramArrayOfImageButton[1] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp2)));
        paramArrayOfImageButton[2] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp3)));
        paramArrayOfImageButton[3] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp4)));
        paramArrayOfImageButton[4] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp5)));
        paramArrayOfImageButton[5] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp6)));
        paramArrayOfImageButton[6] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp7)));
        paramArrayOfImageButton[7] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp8)));
        paramArrayOfImageButton[8] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp9)));
        paramArrayOfImageButton[9] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp0)));
        return paramArrayOfImageButton;
    }

    public final ImageButton[] findBottomRowButtonsIn(ImageButton[] paramArrayOfImageButton, View paramView)
    {
        // Same ten buttons and order as findBottomRowButtons, searched inside the given View.
        paramArrayOfImageButton[0] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp1)));
        paramArrayOfImageButton[1] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp2)));
        paramArrayOfImageButton[2] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp3)));
        paramArrayOfImageButton[3] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp4)));
        paramArrayOfImageButton[4] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp5)));
        paramArrayOfImageButton[5] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp6)));
        paramArrayOfImageButton[6] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp7)));
        paramArrayOfImageButton[7] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp8)));
        paramArrayOfImageButton[8] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp9)));
        paramArrayOfImageButton[9] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyTranslucentNp0)));
        return paramArrayOfImageButton;
    }

    public final ImageButton[] findLetterButtonsIn(ImageButton[] paramArrayOfImageButton, View paramView)
    {
        // Twelve fixed lookups of the keyFourLines buttons in the given View.
        paramArrayOfImageButton[0] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp0)));
        paramArrayOfImageButton[1] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp1)));
        paramArrayOfImageButton[2] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp2)));
        paramArrayOfImageButton[3] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp3)));
        paramArrayOfImageButton[4] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp4)));
        paramArrayOfImageButton[5] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp5)));
        paramArrayOfImageButton[6] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp6)));
        paramArrayOfImageButton[7] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp7)));
        paramArrayOfImageButton[8] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp8)));
        paramArrayOfImageButton[9] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp9)));
        paramArrayOfImageButton[10] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp10)));
        paramArrayOfImageButton[11] = ((ImageButton)paramView.findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp11)));
        return paramArrayOfImageButton;
    }

    public final ImageButton[] findLetterButtons(ImageButton[] paramArrayOfImageButton)
    {
        // Activity-based version of findLetterButtonsIn, with the same twelve buttons and order.
        paramArrayOfImageButton[0] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp0)));
        paramArrayOfImageButton[1] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp1)));
        paramArrayOfImageButton[2] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp2)));
        paramArrayOfImageButton[3] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp3)));
        paramArrayOfImageButton[4] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp4)));
        paramArrayOfImageButton[5] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp5)));
        paramArrayOfImageButton[6] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp6)));
        paramArrayOfImageButton[7] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp7)));
        paramArrayOfImageButton[8] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp8)));
        paramArrayOfImageButton[9] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp9)));
        paramArrayOfImageButton[10] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp10)));
        paramArrayOfImageButton[11] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.keyFourLinesNp11)));
        return paramArrayOfImageButton;
    }

    // ========================================================================
    // Show keyboard modes
    // ========================================================================

    public final void showSymbolKeyboard(ImageButton[] topRow, ImageButton[] bottomRow)
    {
        // The mode is stored before drawing so redrawKeyboard can repeat it. Passing noCRes as the
        // first prefix sends populateKeyboard down the branch that fills every row through
        // fillButtonRow.
        this.keyboardMode = MagicVKeypadType.specialButton;
        populateKeyboard(topRow, bottomRow, resourceIds.noCRes, resourceIds.noCRes);
    }

    public final void showLowercaseKeyboard(ImageButton[] topRow, ImageButton[] bottomRow)
    {
        this.keyboardMode = MagicVKeypadType.SmallCharButton;
        // noZeroRes names the top-row images, and textSmallPrefix makes populateKeyboard use the
        // lowercase list for the lower rows.
        populateKeyboard(topRow, bottomRow, resourceIds.noZeroRes, resourceIds.textSmallPrefix);
    }

    public final void showUppercaseKeyboard(ImageButton[] topRow, ImageButton[] bottomRow)
    {
        this.keyboardMode = MagicVKeypadType.BigCharButton;
        // Same path as the lowercase mode; textBigPrefix makes populateKeyboard build the shifted
        // uppercase list.
        populateKeyboard(topRow, bottomRow, resourceIds.noZeroRes, resourceIds.textBigPrefix);
    }
    
    // ========================================================================
    // Create button grid
    // ========================================================================
    
    public final void createButtonGrid(int extraKeysPerRow)
    {
        LinearLayout row0, row1, row2, row3;

        // All four row layouts must exist in the searched tree, or addView below throws
        // NullPointerException.
        if (this.view != null) {
        	row0 = (LinearLayout)(this.view.findViewById(this.resourceIds.getIdId(this.resourceIds.charFirstLine)));
        	row1 = (LinearLayout)(this.view.findViewById(this.resourceIds.getIdId(this.resourceIds.charSecondLine)));
        	row2 = (LinearLayout)(this.view.findViewById(this.resourceIds.getIdId(this.resourceIds.charThirdLine)));
        	row3 = (LinearLayout)(this.view.findViewById(this.resourceIds.getIdId(this.resourceIds.charFourthLine)));
        } else {
        	row0 = (LinearLayout)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.charFirstLine));
        	row1 = (LinearLayout)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.charSecondLine));
        	row2 = (LinearLayout)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.charThirdLine));
        	row3 = (LinearLayout)((Activity)this.context).findViewById(this.resourceIds.getIdId(this.resourceIds.charFourthLine));
        }

        // Row 3 is the last row built and resets the field to extraKeysPerRow, so after the method
        // it holds the per-row count, not row 2's doubled count.
        this.extraButtonCount = extraKeysPerRow;
        this.buttonGrid = new MagicVKeypadButton[4][];

        for (int i = 0; i < 4; ++i)
        {
            // One params object per row is shared by that row's new buttons. Width 0 with weight 1
            // splits the row by weight, and populateKeyboard later replaces each button's params
            // through setButtonWeight.
            final LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F);
            params.rightMargin = (int)dpToPx(2);

            // Row 2 gets twice the extra buttons; a shift by 1 doubles, so 2 becomes 4.
            if (i == 2)
                this.extraButtonCount = (extraKeysPerRow << 1);
            else
                this.extraButtonCount = extraKeysPerRow;

            this.buttonGrid[i] = new MagicVKeypadButton[this.extraButtonCount];

            for (int j = 0; j < this.extraButtonCount; ++j)
            {
                this.buttonGrid[i][j] = new MagicVKeypadButton(this.context);

                // Only the top row uses its own background selector.
                if (i == 0)
                    this.buttonGrid[i][j].setBackgroundResource(this.resourceIds.getDrawableId(this.resourceIds.topBtnBgSelector));
                else
                    this.buttonGrid[i][j].setBackgroundResource(this.resourceIds.getDrawableId(this.resourceIds.keyBtnBgSelector));

                this.buttonGrid[i][j].setLayoutParams(params);
                this.buttonGrid[i][j].setScaleType(ScaleType.CENTER_INSIDE);
                this.buttonGrid[i][j].setPadding(0, 0, 0, 0);
                // The ID encodes row and column, e.g. row 2, column 3 gives 23. getMainButtons and
                // getAllButtons find the buttons by these IDs. They stay distinct only while no
                // row exceeds ten buttons, that is extraKeysPerRow of at most 5.
                this.buttonGrid[i][j].setId(i * 10 + j);

                switch (i)
                {
                    case 0:
                        row0.addView(this.buttonGrid[i][j]);
                        break;
                    case 1:
                        row1.addView(this.buttonGrid[i][j]);
                        break;
                    case 2:
                        row2.addView(this.buttonGrid[i][j]);
                        break;
                    case 3:
                        row3.addView(this.buttonGrid[i][j]);
                        break;
                }

                this.buttonGrid[i][j].setVisibility(View.VISIBLE);
            }
        }
    }

    // ========================================================================
    // Randomization
    // ========================================================================
    
    // Draws until the value is at least paramInt1
    public static int randomBelow(int paramInt1, int paramInt2)
    {
        // Each draw is uniform in [0, paramInt2), and draws below paramInt1 are rejected, so the
        // result lies in [paramInt1, paramInt2). With paramInt1 of 0 the first draw is returned.
        // paramInt2 must be positive, and if paramInt1 is not below paramInt2 the loop never ends.
        SecureRandom localRnd;
        int nextInt;
        while ((nextInt = (localRnd = new SecureRandom()).nextInt(paramInt2)) < paramInt1);
    
        return nextInt;
    }
    
    public static ArrayList randomDigitOrder()
    {
        // Rejection shuffle: a drawn index whose value is already taken undoes the increment, so
        // the loop runs until all ten digitKeys values appear once. Duplicate values in digitKeys
        // would make this loop never end.
        ArrayList localArrayList = new ArrayList();
        int i = 0;
        while (i < 10)
        {
            int j = randomBelow(0, 10);
            if (!localArrayList.contains(digitKeys.get(j)))
                localArrayList.add(digitKeys.get(j));
            else
                --i;
            ++i;
        }

        return localArrayList;
    }
    
    public static ArrayList randomizeKeySequence()
    {
        // Starts from the ten digitKeys values in their fixed order, then inserts two marker bytes
        // at random positions.
        ArrayList localArrayList = new ArrayList();
        for (int i = 0; i < 10; ++i)
            localArrayList.add(digitKeys.get(i));

        // firstRand lies in 0 to 10, so the first marker can go anywhere in the 10-element list,
        // including the end, giving 11 elements.
        int firstRand = randomBelow(0, 11);
        localArrayList.add(firstRand, Byte.valueOf((byte) 10));
        Logger.debug("MagicVKeypad", "first rand : " + firstRand);

        // Splits positions into groups of four (0-3, 4-7, 8-11). The second marker is forced into
        // a different group than the first.
        int layerIdx = firstRand / 4;
        Logger.debug("MagicVKeypad", "layer : " + layerIdx);
 
        int secondRand;
        // Example: firstRand 5 gives group 1, so secondRand must come from 0-3 or 8-11. Groups
        // other than the first's always remain, so the loop ends.
        do
            secondRand = randomBelow(0, 12);
        while (layerIdx == secondRand / 4);
        
        // Inserting at secondRand shifts the first marker right by one when secondRand is at or
        // before it. For example, with firstRand 9 and secondRand 2, the first marker ends at
        // index 10. The result has 12 elements.
        localArrayList.add(secondRand, Byte.valueOf((byte) 59));
        Logger.debug("MagicVKeypad", "second rand : " + secondRand);
        return localArrayList;
    }

    private static ArrayList randomSortedIndices(int count, int bound, int offset)
    {
        // Collects count distinct values from [0, bound) by redrawing duplicates. count must not
        // exceed bound, or the loop never ends. The offset parameter is not read.
        ArrayList list = new ArrayList();
        for (int i = 0; i < count; ++i)
        {
            int randVal = randomBelow(0, bound);
            if (!list.contains(Integer.valueOf(randVal)))

                list.add(Integer.valueOf(randVal));
            else
                --i;
        }
        // fillButtonRow walks each list with a single forward pointer, and populateKeyboard
        // inserts blanks in list order, so both need the positions ascending.
        Collections.sort(list);
        return list;
    }

    public final void regenerateSlots()
    {
        // Clearing first empties the old list object, which a caller may still hold from
        // getSlotList, before the field is replaced with a new list.
        this.topRowSlots.clear();
        // With extraButtonCount 2, the top and second rows each get 2 positions from 0-11, the
        // third row 4 from 0-12, and the fourth row 2 from 0-8. Each bound is the row's fixed key
        // count plus its blanks.
        this.topRowSlots = randomSortedIndices(this.extraButtonCount, 10 + this.extraButtonCount, 0);
        this.secondRowSlots = randomSortedIndices(this.extraButtonCount, 10 + this.extraButtonCount, 0);
        this.thirdRowSlots = randomSortedIndices(this.extraButtonCount << 1, 9 + (this.extraButtonCount << 1), 0);
        this.fourthRowSlots = randomSortedIndices(this.extraButtonCount, 7 + this.extraButtonCount, 0);
    }

    public final void redrawKeyboard(ImageButton[] paramArrayOfImageButton1, ImageButton[] paramArrayOfImageButton2)
    {
        // New slots are drawn first so the repeated show method lays out the blanks in new places.
        regenerateSlots();
        switch (this.keyboardMode)
        {
            case MagicVKeypadType.SmallCharButton:
                showLowercaseKeyboard(paramArrayOfImageButton1, paramArrayOfImageButton2);
                break;
            case MagicVKeypadType.BigCharButton:
                showUppercaseKeyboard(paramArrayOfImageButton1, paramArrayOfImageButton2);
                break;
            case MagicVKeypadType.specialButton:
                showSymbolKeyboard(paramArrayOfImageButton1, paramArrayOfImageButton2);
        }
    }
    
    public final ArrayList getSlotList(int paramInt)
    {
        // Rows are numbered from 1. Any other value logs and returns null, and the list returned
        // is the live field, not a copy.
        ArrayList localArrayList = null;
        switch (paramInt)
        {
            case 1:
                localArrayList = this.topRowSlots;
                break;
            case 2:
                localArrayList = this.secondRowSlots;
                break;
            case 3:
                localArrayList = this.thirdRowSlots;
                break;
            case 4:
                localArrayList = this.fourthRowSlots;
                break;
            default:
            	Logger.debug("MagicVKeypad", " getRandomList Error");
        }

        return localArrayList;
    }
    
    public final void loadSlots(Integer[][] paramArrayOfInteger)
    {
        // Appends to the current lists without clearing them. Rows 0, 1 and 3 of the array need at
        // least 2 entries and row 2 needs 4, matching a per-row extra count of 2; the values
        // should be sorted for fillButtonRow.
        for (int i = 0; i < 2; ++i)
        {
            this.topRowSlots.add(paramArrayOfInteger[0][i]);
            this.secondRowSlots.add(paramArrayOfInteger[1][i]);
            this.thirdRowSlots.add(paramArrayOfInteger[2][i]);
            this.fourthRowSlots.add(paramArrayOfInteger[3][i]);
        }

        for (int i = 2; i < 4; ++i)
            this.thirdRowSlots.add(paramArrayOfInteger[2][i]);
    }

    
    public final ImageButton[] getMainButtons()
    {
        // The first ten buttons come from keyCpPrefix names numbered 1 to 10. The remaining
        // extraButtonCount come from buttonGrid row 0, so createButtonGrid must have run.
        ImageButton[] localObject = new ImageButton[10 + this.extraButtonCount];
        int j = 1;
        for (int i = 0; i < localObject.length; ++i)
            if (i < localObject.length - this.extraButtonCount)
            {
                String localObject2 = this.resourceIds.keyCpPrefix + j++;
                if (view != null)
                	localObject[i] = ((ImageButton)view.findViewById(this.resourceIds.getIdId(localObject2)));
                else
                	localObject[i] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(localObject2)));

            }
            else if (view != null)
            	localObject[i] = ((ImageButton)view.findViewById(this.buttonGrid[0][(i - 10)].getId()));
            else
            	localObject[i] = ((ImageButton)((Activity)this.context).findViewById(this.buttonGrid[0][(i - 10)].getId()));

        // Example with extraButtonCount 2: 12 buttons, where index 10 uses grid ID 0 and index 11
        // uses grid ID 1.
        return localObject;
    }

    
    public final ImageButton[] getAllButtons()
    {
        // Extra buttons count only when extraButtonCount is nonzero. In that case the array length
        // is 26 plus the sizes of the three lower slot lists, e.g. 26 + 2 + 4 + 2 = 34.
        int i = 0;
        if (this.extraButtonCount != 0)
            i = this.secondRowSlots.size() + this.thirdRowSlots.size() + this.fourthRowSlots.size();

        ImageButton[] localObject = new ImageButton[26 + i];
        // j starts at -1 and is pre-incremented at each store, so the rows fill the array back to
        // back with no gaps.
        int j = -1;

        for (int k = 0; k < 10; ++k)
        {
        	
            // Fixed keys for the second row are numbered 11 to 20 and come before that row's grid
            // buttons.
            String localObject3 = this.resourceIds.keyCpPrefix + (11 + k);
            
            if (view != null)
            	localObject[++j] = ((ImageButton)view.findViewById(this.resourceIds.getIdId(localObject3)));
            else
            	localObject[++j] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(localObject3)));
            

        }

        // The number of grid buttons taken per row follows that row's slot list size, not the
        // length of the buttonGrid row.
        for (int k = 0; k < this.secondRowSlots.size(); ++k)
        {
            if (view != null)
            	localObject[++j] = ((ImageButton)view.findViewById(this.buttonGrid[1][k].getId()));
            else
            	localObject[++j] = ((ImageButton)((Activity)this.context).findViewById(this.buttonGrid[1][k].getId()));
        
        }

        for (int k = 0; k < 9; ++k)
        {
            // Third-row fixed keys are numbered 21 to 29, nine in all.
            String localObject4 = this.resourceIds.keyCpPrefix + (21 + k);
            if (view != null)
            	localObject[++j] = ((ImageButton)view.findViewById(this.resourceIds.getIdId(localObject4)));
            else
            	localObject[++j] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(localObject4)));
          
        }

        for (int k = 0; k < this.thirdRowSlots.size(); ++k)
        {
            if (view != null)
            	localObject[++j] = ((ImageButton)view.findViewById(this.buttonGrid[2][k].getId()));
            else
            	localObject[++j] = ((ImageButton)((Activity)this.context).findViewById(this.buttonGrid[2][k].getId()));
        
        }

        for (int k = 0; k < 7; ++k)
        {
            // Fourth-row fixed keys are numbered 30 to 36, seven in all.
            String localObject5 = this.resourceIds.keyCpPrefix + (30 + k);
            if (view != null)
            	localObject[++j] = ((ImageButton)view.findViewById(this.resourceIds.getIdId(localObject5)));
            else
            	localObject[++j] = ((ImageButton)((Activity)this.context).findViewById(this.resourceIds.getIdId(localObject5)));
            
        }

        for (int k = 0; k < this.fourthRowSlots.size(); ++k)
        {
            if (view != null)
            	localObject[++j] = ((ImageButton)view.findViewById(this.buttonGrid[3][k].getId()));
            else
            	localObject[++j] = ((ImageButton)((Activity)this.context).findViewById(this.buttonGrid[3][k].getId()));
            
        }

        return localObject;
    }

    
    /**
     * Sets the top-row order, then hands image updates to the main thread.
     */
    public final void applyKeyLayout(ImageButton[] topRow, ImageButton[] bottomRow, Boolean randomize, ArrayList customOrder)
    {
        // 랜덤/초기화 플래그에 따라 순서 결정
        if (randomize.booleanValue())
        {
            // The caller's list is stored as-is, not copied.
            this.digitOrder = customOrder;
        }
        else
        {
            // A clone keeps later edits to digitOrder from touching the shared static digitKeys.
            this.digitOrder = (ArrayList)digitKeys.clone();
        }
        // 현재 순서 복사
        this.currentChars = (ArrayList)this.digitOrder.clone();

        // 이미지와 설명 업데이트
        final Handler handler = new Handler(Looper.getMainLooper());
        // The runnable runs later on the main thread, while the descriptions below are set right
        // away on the calling thread, so images can lag behind the descriptions.
        Runnable runnable = new KeyImageUpdater(this, topRow, bottomRow);
        boolean posted = handler.post(runnable);
        // Uses topRow.length for both rows, so bottomRow and currentChars need at least that many
        // elements.
        setDescriptionsBoth(topRow, bottomRow);
        return;
    }
    
    public final void applyShuffledKeys(ImageButton[] topRow, ArrayList customOrder)
    {
        // Same flow as the randomize path of applyKeyLayout, but only one row: a KeyImageRefresher
        // is posted and descriptions are set here.
        this.digitOrder = customOrder;
        this.currentChars = (ArrayList)this.digitOrder.clone();
        final Handler localHandler = new Handler(Looper.getMainLooper());
        Runnable localRunnable = new KeyImageRefresher(this, topRow);
        boolean j = localHandler.post(localRunnable);
        setDescriptions(topRow);
        return;
    }
    
    public final void applyShuffledLetters(ImageButton[] topRow, ArrayList customOrder)
    {
        // Same as applyShuffledKeys except that the posted runnable is a KeyBackgroundRefresher.
        this.digitOrder = customOrder;

        this.currentChars = (ArrayList)this.digitOrder.clone();
        final Handler localHandler = new Handler(Looper.getMainLooper());
        Runnable localRunnable = new KeyBackgroundRefresher(this, topRow);
        boolean j = localHandler.post(localRunnable);
        setDescriptions(topRow);
        return;
    }
    
    public final void updateDescriptionsFromChars(ImageButton[] topRow)
    {
        // Resets both lists to the fixed digitKeys order. topRow may hold at most 10 buttons, or
        // get throws IndexOutOfBoundsException.
        this.digitOrder = ((ArrayList)digitKeys.clone());
        this.currentChars = ((ArrayList)this.digitOrder.clone());
        int i = topRow.length;
        for (int j = 0; j < i; ++j)
        {
            int k = ((Byte)this.currentChars.get(j)).byteValue();
            String localObject = Character.toString((char)k);
            topRow[j].setContentDescription((CharSequence)localObject);
        }
    }

    private void populateKeyboard(ImageButton[] mainRow, ImageButton[] secondRow, String primaryPrefix, String secondaryPrefix)
    {
        // The label counter restarts at 1 for each layout, so labels number from the top row on
        // down.
        this.labelCounter = 1;
        int mode = 0;
        // noCRes as the primary prefix selects symbol mode. symbolKeys is cloned so the blanks
        // inserted later do not change the table.
        if (primaryPrefix.equals(resourceIds.noCRes))
        {
            this.displayChars = ((ArrayList)this.symbolKeys.clone());
            mode = MagicVKeypadType.specialButton;
        }
        // In every mode the top row's values restart from digitKeys order; letter modes insert
        // blanks into this copy.
        this.currentChars = ((ArrayList)digitKeys.clone());
        // The top row always has 10 real keys plus its slot blanks, and it starts at array index
        // 0.
        fillButtonRow(mainRow, this.topRowSlots, 10, 0, primaryPrefix);
        if (primaryPrefix.equals(this.resourceIds.noCRes))
        {
            // Each call returns the next free index in secondRow, so the three lower rows fill one
            // array in sequence: 10, then 9, then 7 real keys, each plus its blanks.
            int idx = fillButtonRow(secondRow, this.secondRowSlots, 10, 0, secondaryPrefix);
            idx = fillButtonRow(secondRow, this.thirdRowSlots, 9, idx, secondaryPrefix);
            idx = fillButtonRow(secondRow, this.fourthRowSlots, 7, idx, secondaryPrefix);
        }
        else
        {
            // Empties the list displayChars points to before it is rebuilt. Callers holding it
            // from getDisplayChars see it emptied.
            this.displayChars.clear();
            if (secondaryPrefix.equals(resourceIds.textSmallPrefix))
            {
                this.displayChars = ((ArrayList)this.lowercaseKeys.clone());
                mode = MagicVKeypadType.SmallCharButton;
            }
            else
            {
                mode = MagicVKeypadType.BigCharButton;
                // Builds the uppercase list by subtracting 32 from each lowercaseKeys value. The
                // list was just cleared, so add(counter, ...) appends, and the loop stops at 26
                // entries.
                int counter = 0;
                do
                {
                    byte oldVal = ((Byte)this.lowercaseKeys.get(counter)).byteValue();
                    this.displayChars.add(counter, Byte.valueOf((byte)(oldVal - 32)));
                    counter++;
                }
                while (this.displayChars.size() != this.lowercaseKeys.size());
            }
            // Inserting at ascending positions puts each 0 at its final index. For example, slots
            // 3 and 7 on ten letters leave blanks at indexes 3 and 7 of 12 entries.
            for (int k = 0; k < this.secondRowSlots.size(); ++k)
            {
                this.displayChars.add(((Integer)this.secondRowSlots.get(k)).intValue(), Byte.valueOf((byte)0));
            }
            // Third-row positions are offset by the second row's length: 10 letters plus its
            // blanks, i.e. 12 with two blanks.
            int baseOffset1 = 10 + this.secondRowSlots.size();
            for (int k = 0; k < this.thirdRowSlots.size(); ++k)
            {
                this.displayChars.add(baseOffset1 + ((Integer)this.thirdRowSlots.get(k)).intValue(), Byte.valueOf((byte)0));
            }
            // Fourth-row offset adds the third row's 9 letters and blanks; with 2 and 4 blanks it
            // is 12 + 13 = 25.
            int baseOffset2 = baseOffset1 + (9 + this.thirdRowSlots.size());
            for (int k = 0; k < this.fourthRowSlots.size(); ++k)
            {
                this.displayChars.add(baseOffset2 + ((Integer)this.fourthRowSlots.get(k)).intValue(), Byte.valueOf((byte)0));
            }

            // Walks displayChars in step with secondRow, so the list must hold at least as many
            // entries as there are buttons.
            for (int k = 0; k < secondRow.length; ++k)
            {
                byte current = ((Byte)this.displayChars.get(k)).byteValue();
                String keyLabel = Character.toString((char)current);
                String drawablePrefix = secondaryPrefix;
                // Uppercase images are named with the lowercased label, so both letter modes share
                // the same label part and differ only by prefix.
                if (drawablePrefix.equals(this.resourceIds.textBigPrefix))
                {
                    keyLabel = keyLabel.toLowerCase();
                }
                String drawableName = drawablePrefix + keyLabel;
                secondRow[k].setImageResource(this.resourceIds.getDrawableId(drawableName));
                secondRow[k].setVisibility(View.VISIBLE);
                // A 0 entry hides the button. That case then falls through to weight 1, because
                // only the visible weight-2 path uses continue.
                if (((Byte)this.displayChars.get(k)).byteValue() == 0)
                {
                    secondRow[k].setVisibility(View.INVISIBLE);
                }
                else if (this.extraButtonCount >= 2)
                {
                    setButtonWeight(secondRow[k], 2);
                    continue;
                }
                setButtonWeight(secondRow[k], 1);
            }
        }

        // Descriptions are set after the images, from the lists this method just built.
        updateKeyDescriptions(mainRow, secondRow, mode);
    }

    private int fillButtonRow(ImageButton[] targetRow, ArrayList slotPositions, int totalKeys, int startIndex, String displayPrefix)
    {
        int k = 0;
        // With no extra buttons, the slot list is swapped for an empty one, so the row has exactly
        // totalKeys visible keys. The reference check against topRowSlots then never matches.
        if (this.extraButtonCount == 0)
        {
            slotPositions = new ArrayList();
        }
        // The row covers the real keys plus one position per blank. i is the position within this
        // row, while startIndex is the position in the target array.
        for (int i = 0; i < totalKeys + slotPositions.size(); ++i)
        {
            String drawableName;
            // Symbol names depend only on labelCounter, which keeps growing across the three
            // lower-row calls.
            if (displayPrefix.contains(this.resourceIds.noCRes))
            {
                // Labels 1 to 10 use noCRes plus the number, e.g. label 7 gives noCRes7.
                if (this.labelCounter <= 10)
                {
                    drawableName = this.resourceIds.noCRes + this.labelCounter;
                }
                else if (this.labelCounter < 20)
                {
                    // Labels 11 to 19 use textSmallRes plus a zero-padded value, e.g. label 13
                    // gives textSmallRes03.
                    drawableName = this.resourceIds.textSmallRes + "0" + (this.labelCounter - 10);
                }
                else
                {
                    // From label 20 the value has two digits, e.g. 20 gives textSmallRes10 and 24
                    // gives textSmallRes14.
                    drawableName = this.resourceIds.textSmallRes + (this.labelCounter - 10);
                }

            }
            else
            {
                // Letter-mode top row: label 10 wraps to 0, so labels 1 to 10 give suffixes 1 to 9
                // and then 0.
                drawableName = displayPrefix + this.labelCounter % 10;
            }

            // The image is set before the blank check. A blank button therefore carries the next
            // label's image while hidden, and the next visible key receives that same image.
            targetRow[startIndex].setImageResource(this.resourceIds.getDrawableId(drawableName));
            targetRow[startIndex].setVisibility(View.VISIBLE);
            // k moves only when a blank is matched, so the slot positions must be ascending and
            // unique within this row.
            if (k < slotPositions.size() && i == ((Integer)slotPositions.get(k)).intValue())
            {
                targetRow[startIndex].setVisibility(View.INVISIBLE);
                if (displayPrefix.equals(this.resourceIds.noCRes))
                {
                    // Reference comparison: only the actual topRowSlots list counts as the top
                    // row, so blanks from a copy of it would be treated as lower-row blanks.
                    if (slotPositions == this.topRowSlots)
                    {
                        this.displayChars.add(startIndex, Byte.valueOf((byte)0));
                    }
                    else
                    {
                        // Lower-row blanks go after the top row's 10 + extraButtonCount entries,
                        // since startIndex restarts at 0 for the lower rows.
                        this.displayChars.add(startIndex + 10 + this.extraButtonCount, Byte.valueOf((byte)0));
                    }
                }
                else if (slotPositions == this.topRowSlots)
                {
                    // In letter modes only the top row records its blanks here; the lower rows'
                    // blanks are inserted by populateKeyboard.
                    this.currentChars.add(startIndex, Byte.valueOf((byte)0));
                }
                ++k;
                setButtonWeight(targetRow[startIndex], 1);
            }
            else
            {
                // 빈 슬롯 아닌 경우 (= 실제 글자 키인 경우)
                if (this.extraButtonCount >= 2)
                {
                    // 버튼 2개씩 차지
                    setButtonWeight(targetRow[startIndex], 2);
                }
                else
                {
                    // 버튼 1개만 차지
                    setButtonWeight(targetRow[startIndex], 1);
                }
                // Only visible keys advance the label, so the blanks do not use up label numbers.
                ++this.labelCounter;
            }
            ++startIndex;
        }

        // Returns one past the last index written, which the next row's call uses as its start.
        return startIndex;
    }

    private void setButtonWeight(ImageButton button, int weight)
    {
        // A new params object per call keeps buttons from sharing one object. Width 0 lets the
        // weight alone set the share, and the 2dp right margin matches createButtonGrid.
        this.layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
        this.layoutParams.rightMargin = (int)dpToPx(2);
        button.setLayoutParams(this.layoutParams);
    }

    public final ArrayList getCurrentChars()
    {
        return this.currentChars;
    }

    public final ArrayList getDisplayChars()
    {
        return this.displayChars;
    }

    public final double dpToPx(int paramInt)
    {
        // Scales by the display density, e.g. 2dp becomes 6px at density 3. Callers cast the
        // result to int, dropping any fraction.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paramInt, this.context.getResources().getDisplayMetrics());
    }

    public final int resolveButtonResource(int mode, int index)
    {
        String prefix = null;
        // Number keys name their image by appending the currentChars value at the index to
        // noZeroRes.
        if (mode == MagicVKeypadType.numButton)
        {
            byte c;
            c = ((Byte)this.currentChars.get(index)).byteValue();
            String s = Character.toString((char)c);
            s = this.resourceIds.noZeroRes + s;
            prefix = s;
        }
        else if (mode == MagicVKeypadType.SmallCharButton)
        {
            // Lowercase images come from the displayChars entry at the same index as the button.
            prefix = this.resourceIds.textSmallPrefix + byteToString(((Byte)this.displayChars.get(index)).byteValue());
        }
        else if (mode == MagicVKeypadType.BigCharButton)
        {
            byte c = ((Byte)this.displayChars.get(index)).byteValue();
            String tmp = Character.toString((char)c);

            // Lowercased for the name, as populateKeyboard does when it draws the uppercase keys.
            String s = resourceIds.textBigPrefix + tmp.toLowerCase();
            prefix = s;
        }
        else if (mode == MagicVKeypadType.specialButton)
        {
            byte b;
            // Index ranges 0-11, 12-23 and 24 and up follow the naming bands of fillButtonRow. A
            // value at symbolKeys position p gets noCRes(p+1) here, matching label p+1.
            if (index < 12)
            {
                b = ((Byte)this.displayChars.get(index)).byteValue();
                int i = symbolKeys.indexOf(Byte.valueOf(b));
                prefix = this.resourceIds.noCRes + String.valueOf(i + 1);
            }
            else if (index >= 12 && index < 24)
            {
                b = ((Byte)this.displayChars.get(index)).byteValue();
                // Subtracting 9 from the position gives the same number fillButtonRow derives from
                // its label. For example, position 12 gives 3, which becomes textSmallRes03.
                String tmp3 = String.valueOf(symbolKeys.indexOf(Byte.valueOf(b)) - 9);
                // Position 19 gives 10, which must not get a leading zero, so it is named
                // textSmallRes10, as label 20 is in fillButtonRow.
                if(tmp3.equals("10"))
                	prefix = this.resourceIds.textSmallRes+"10";
                else 
                	prefix = this.resourceIds.textSmallRes + "0" + String.valueOf(symbolKeys.
                                 indexOf(Byte.valueOf(b)) - 9);
            }
            else
            {
                // lastIndexOf picks the later of a repeated value's two positions, e.g. position
                // 35 gives textSmallRes26. A value that is not in the list gives -1 from both
                // lookups.
                b = ((Byte)this.displayChars.get(index)).byteValue();
                String s = this.resourceIds.textSmallRes + 
                    String.valueOf(symbolKeys.
                                 lastIndexOf(Byte.valueOf(b)) - 9);
                prefix = s;
            }
        }
        return resourceIds.getDrawableId(prefix);
    }

    private static Byte shiftToUpper(Byte b)
    {
        return (byte)(b.byteValue() - 32);
    }

    static String byteToString(byte b)
    {
        // Widens the byte to a char and returns a one-character string.
        return Character.toString((char)b);
    }

    private void setDescriptionsBoth(ImageButton[] topRow, ImageButton[] bottomRow)
    {
        // Gives the same description to the button at the same index in both rows.
        for (int l = 0; l < topRow.length; ++l)
        {
            char ch = (char)((Byte)this.currentChars.get(l)).byteValue();
            String desc = Character.toString(ch);
            topRow[l].setContentDescription(desc);
            bottomRow[l].setContentDescription(desc);
        }
    }

    private void setDescriptions(ImageButton[] buttons)
    {
        // One description per button, from currentChars; the list must be at least as long as the
        // array.
        for (int j = 0; j < buttons.length; ++j)
        {
            char ch = (char)((Byte)this.currentChars.get(j)).byteValue();
            String desc = Character.toString(ch);
            buttons[j].setContentDescription(desc);
        }
    }

    private void setPlainDescriptions(ImageButton[] buttons)
    {
        for (int j = 0; j < buttons.length; ++j)
        {
            char ch = (char)((Byte)this.currentChars.get(j)).byteValue();
            String desc = Character.toString(ch);
            buttons[j].setContentDescription(desc);
        }
    }

    private void updateKeyDescriptions(ImageButton[] topRow, ImageButton[] bottomRow, int mode)
    {
    	
    	// Letter keys also get their Hangul reading for screen readers
    	HangulKeyMapper hMapper = new HangulKeyMapper();
        // Symbol mode describes the top row from displayChars, where its blanks sit; letter modes
        // use currentChars, where the top-row blanks were put.
        for (int j = 0; j < topRow.length; ++j)
        {
            String desc;
            if (mode == MagicVKeypadType.specialButton)
            {
                char ch = (char)((Byte)this.displayChars.get(j)).byteValue();
                desc = Character.toString(ch);
            }
            else
            {
                char ch = (char)((Byte)this.currentChars.get(j)).byteValue();
                desc = Character.toString(ch);
                
            }
            topRow[j].setContentDescription(desc);
           
            
        }
        	
        	
        	for (int j = 0; j < bottomRow.length; ++j)
            {
                String desc;
                if (mode == MagicVKeypadType.specialButton)
                {
                    // Symbol-mode lower rows start at position 12 of displayChars, which is where
                    // fillButtonRow places them when extraButtonCount is 2.
                    char ch = (char)((Byte)this.displayChars.get(j + 12)).byteValue();
                    desc = Character.toString(ch);
                }
                else
                {
                	// In letter modes displayChars holds only the lower rows, so it is indexed
                	// from 0.
                	char ch = (char)((Byte)this.displayChars.get(j)).byteValue();
                    desc = Character.toString(ch);
                    String koDesc = null;
                    // If the translation is null, the lowercase form is tried. If both return
                    // null, concatenation appends the text null.
                    koDesc = hMapper.translate(desc);
                    if(koDesc == null) {
                    	koDesc = hMapper.translate(desc.toLowerCase());
                    }
                    desc +=" 한글 "+koDesc;
                    
                    // Uppercase keys get a leading marker so they are announced apart from the
                    // lowercase ones.
                    if (mode == MagicVKeypadType.BigCharButton) desc = "대문자 "+desc;
                    
                    
                }
                bottomRow[j].setContentDescription(desc);
            }       
    }

	
}
